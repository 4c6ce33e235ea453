package com.syridex.corenew.user.event;

/**
 * Posted when the song menu closes: the song videos watched are ready to be reported.
 */
public class SongReportEvent {
}
