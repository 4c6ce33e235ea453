/*
 * Checked exception that keeps a detail message together with the HttpRequestBuilder of the
 * request that failed.
 */
package com.syridex.c.error;

import com.syridex.download.HttpRequestBuilder;

public class ErrorResponseException extends Exception {

    public HttpRequestBuilder request;

    public ErrorResponseException(HttpRequestBuilder request, String detailMessage) {
        super(detailMessage);
        this.request = request;
    }
}
