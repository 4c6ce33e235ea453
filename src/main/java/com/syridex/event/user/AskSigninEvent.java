/*
 * An empty event type: an instance carries no data, only its class.
 */
package com.syridex.event.user;

public class AskSigninEvent {
}
