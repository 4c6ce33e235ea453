package com.syridex.corenew.event;

/**
 * Command from the server: start the game.
 */
public class CmdStartGame {
}
