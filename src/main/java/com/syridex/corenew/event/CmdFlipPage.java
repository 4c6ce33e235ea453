package com.syridex.corenew.event;

/**
 * Command from the server: turn the book to a page.
 */
public class CmdFlipPage {
    public String bookId;
    public Integer pageNum;

    public CmdFlipPage(String bookId, Integer pageNum) {
        this.bookId = bookId;
        this.pageNum = pageNum;
    }
}
