package com.syridex.corenew.user.event;

/** The picture-book shelf closed: the guided-reading report is uploaded. */
public class GuideReadingReportEvent {
}
