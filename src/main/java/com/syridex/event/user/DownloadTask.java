package com.syridex.event.user;

import com.syridex.download.HttpRequestBuilder;

/**
 * Holds a URL, its request builder and a resume flag as public fields.
 */
public class DownloadTask {
    public String url;
    public HttpRequestBuilder request;
    public boolean resume;

    public DownloadTask(String url, HttpRequestBuilder request, boolean resume) {
        this.url = url;
        this.request = request;
        this.resume = resume;
    }
}
