package com.syridex.corenew.event;

/**
 * Command from the server: stop the game.
 */
public class CmdStopGame {
}
