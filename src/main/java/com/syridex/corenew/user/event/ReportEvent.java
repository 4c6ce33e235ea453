package com.syridex.corenew.user.event;

/** Asks the textbook shelf to upload the quiz report. */
public class ReportEvent {
}
