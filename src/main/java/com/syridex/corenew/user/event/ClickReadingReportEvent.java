package com.syridex.corenew.user.event;

/** The textbook shelf closed: the click-reading report is uploaded. */
public class ClickReadingReportEvent {
}
