package com.syridex.event.user;

/** The account signed in on another device: the user signs in again here. */
public class OtherDeviceLoginEvent {
}
