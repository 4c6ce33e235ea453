package com.syridex.event.user;

/** The session has expired: the user signs in again. */
public class ExpiredLoginEvent {
}
