package com.syridex.event.user;

/**
 * The signed-in user's info (profile, stars, membership) changed: screens that show it refresh.
 */
public class UserInfoChangedEvent {
}
