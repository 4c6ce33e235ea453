package com.syridex.corenew.event;

/**
 * Command from the server: restart the game.
 */
public class CmdRestartGame {
}
