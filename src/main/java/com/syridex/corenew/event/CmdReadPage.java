package com.syridex.corenew.event;

/**
 * Command from the server: read a page of the book aloud.
 */
public class CmdReadPage {
    public String bookId;
    public Integer pageNum;

    public CmdReadPage(String bookId, Integer pageNum) {
        this.bookId = bookId;
        this.pageNum = pageNum;
    }
}
