/*
 * A single downloader that remembers which book each download belongs to, keyed by the download's
 * URL, so getBook can map a URL back to its book. download starts the transfer through the base
 * DownloadManager and then records the book, while cancel and cancelAll drop the record together
 * with the download.
 */
package com.syridex.englishnew.util;

import com.syridex.download.DownloadManager;
import com.syridex.englishnew.bean.BookListData;

import java.util.HashMap;
import java.util.Map;

public class BookDownloader extends DownloadManager{
    private Map<String,BookListData.BookBean> beans = new HashMap<>();
    public static BookDownloader getInstance() {
        return CacheHolder.INSTANCE;
    }
    private BookDownloader() {
        super();
    }

    public void download(BookListData.BookBean bookBean, String path, DownloadListener listener) {
        super.download(bookBean.download_url, path, listener);
        // Keyed by download_url, so a second book with the same URL replaces the first entry.
        beans.put(bookBean.download_url,bookBean);
    }

    public BookListData.BookBean getBook(String url) {
        // Null for a URL that was never started here or has been cancelled.
        return beans.get(url);
    }

    @Override
    public void cancel(String url) {
        super.cancel(url);
        synchronized (beans) {
            beans.remove(url);
        }
    }

    @Override
    public void cancelAll() {
        super.cancelAll();
        synchronized (beans) {
            beans.clear();
        }
    }

    /**
     * The holder class is loaded, and INSTANCE built, only on the first getInstance call.
     */
    private static class CacheHolder {
        private static final BookDownloader INSTANCE = new BookDownloader();
    }
}
