/*
 * Holds a list position together with a book bean as one public-field message object.
 */
package com.syridex.englishnew.msg;

import com.syridex.englishnew.bean.BookListData;

public class BookPositionEvent {
    public int position;
    public BookListData.BookBean book;

    public BookPositionEvent(int position, BookListData.BookBean book) {
        this.position = position;
        this.book = book;
    }
}
