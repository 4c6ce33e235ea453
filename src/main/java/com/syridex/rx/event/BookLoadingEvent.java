package com.syridex.rx.event;

/** A book starts loading in the reader. */
public class BookLoadingEvent {
}
