package com.syridex.corenew.event;

/**
 * Command from the server: return to the bookshelf.
 */
public class CmdReturnShelf {
}
