package com.syridex.corenew.event;

/**
 * Command from the server: pause the game.
 */
public class CmdPauseGame {
}
