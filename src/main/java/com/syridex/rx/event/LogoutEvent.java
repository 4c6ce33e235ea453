/*
 * An empty event type: an instance carries no data, only its class.
 */
package com.syridex.rx.event;

public class LogoutEvent {
}
