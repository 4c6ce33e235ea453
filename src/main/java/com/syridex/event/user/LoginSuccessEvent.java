package com.syridex.event.user;

/**
 * An empty event type: an instance carries no data, only its class.
 */
public class LoginSuccessEvent {
}
