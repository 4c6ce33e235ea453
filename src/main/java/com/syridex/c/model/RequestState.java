package com.syridex.c.model;

/**
 * One download: its key (the URL), the local file path, the total length and the length already
 * downloaded. Both lengths start at 0, not NO_VALUE, until a setter runs.
 */
public class RequestState {

    public static final long NO_VALUE = -1;

    private String key;

    private String filePath;

    private long contentLength;

    private long downloadedLength;

    public boolean enabled=true;

    public RequestState(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public void setDownloadedLength(long downloadedLength) {
        this.downloadedLength = downloadedLength;
    }

}
