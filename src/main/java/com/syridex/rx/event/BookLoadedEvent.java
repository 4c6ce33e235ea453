package com.syridex.rx.event;

/** The reader has loaded and decrypted its book. */
public class BookLoadedEvent {
}
