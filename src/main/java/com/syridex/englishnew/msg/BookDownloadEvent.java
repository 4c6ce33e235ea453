/*
 * Carries a list position and a book; ReadBookUtils posts it on EventBus to request that book's
 * download.
 */
package com.syridex.englishnew.msg;

import com.syridex.englishnew.bean.BookListData;

public class BookDownloadEvent {
    public int position;
    public BookListData.BookBean book;

    public BookDownloadEvent(int position, BookListData.BookBean book) {
        this.position = position;
        this.book = book;
    }
}
