package com.syridex.corenew.user.event;

/** The book reader closed: the quiz report is uploaded. */
public class QuizReportEvent {
}
