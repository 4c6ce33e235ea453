package com.syridex.corenew.event;

/**
 * Command from the server: continue the game.
 */
public class CmdContinueGame {
}
