package com.syridex.englishnew.msg;

import com.syridex.englishnew.bean.BookListData;

public class BookIndexEvent {
    public int index;
    public BookListData.BookBean book;

    public BookIndexEvent(int index, BookListData.BookBean book) {
        this.index = index;
        this.book = book;
    }
}
