package com.syridex.picbook.event;

/** Closes the book reader. */
public class CloseEvent {
}
