package com.syridex.c.model;

/**
 * Key, token and time span of one request. Both times start at 0, not NO_VALUE, until a setter
 * runs.
 */
public class RequestState {

    public static final long NO_VALUE = -1;

    private String key;

    private String token;

    private long startTime;

    private long endTime;

    public boolean enabled=true;

    public RequestState(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
