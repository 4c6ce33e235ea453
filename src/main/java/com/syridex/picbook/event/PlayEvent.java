package com.syridex.picbook.event;

/** Asks the book reader to play: it goes back to page 0, in manual mode. */
public class PlayEvent {
}
