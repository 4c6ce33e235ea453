package com.syridex.corenew.user.event;

/** Posted when a learning screen closes: the user's state (stars, reports) may have changed. */
public class UserStateEvent {
}
