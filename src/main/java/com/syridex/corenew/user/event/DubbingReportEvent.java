package com.syridex.corenew.user.event;

/** The dubbing albums closed: the dubbing report is uploaded. */
public class DubbingReportEvent {
}
