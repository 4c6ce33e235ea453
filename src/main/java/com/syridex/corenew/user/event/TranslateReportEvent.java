package com.syridex.corenew.user.event;

/**
 * Posted when the translation chat closes: time to upload the translate report.
 */
public class TranslateReportEvent {
}
