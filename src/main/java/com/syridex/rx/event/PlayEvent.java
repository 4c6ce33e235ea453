package com.syridex.rx.event;

/**
 * Sound from a URL has really started, at startTime (ms).
 */
public class PlayEvent {
    public long startTime;

    public PlayEvent(long startTime) {
        this.startTime = startTime;
    }
}
