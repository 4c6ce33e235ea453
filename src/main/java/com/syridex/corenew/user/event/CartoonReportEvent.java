package com.syridex.corenew.user.event;

/**
 * Posted when the cartoon menu closes: the cartoons watched are ready to be reported.
 */
public class CartoonReportEvent {
}
