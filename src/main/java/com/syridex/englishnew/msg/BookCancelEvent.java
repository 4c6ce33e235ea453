/*
 * An event pairing an int index with a book; the constructor sets both public, still mutable,
 * fields.
 */
package com.syridex.englishnew.msg;

import com.syridex.englishnew.bean.BookListData;

public class BookCancelEvent {
    public int index;
    public BookListData.BookBean book;

    public BookCancelEvent(int index, BookListData.BookBean book) {
        this.index = index;
        this.book = book;
    }
}
