package com.syridex.event.user;

import com.syridex.download.HttpRequestBuilder;

/**
 * A request failed: its error message, the request to run again, and whether only a retry may close
 * the dialog that offers it.
 */
public class RequestErrorEvent {
    public String message;
    public HttpRequestBuilder request;
    public boolean forceRetry;

    public RequestErrorEvent(String message, HttpRequestBuilder request, boolean forceRetry) {
        this.message = message;
        this.request = request;
        this.forceRetry = forceRetry;
    }
}
