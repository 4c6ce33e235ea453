package com.syridex.corenew.event;

/**
 * Two strings; the server's open-book command comes as (book id, book level).
 */
public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
