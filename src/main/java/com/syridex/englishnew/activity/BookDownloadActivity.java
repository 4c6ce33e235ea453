/*
 * Runs book downloads and opening for list screens. Download, cancel and position events start,
 * stop or re-point transfers through the shared BookDownloader, and each transfer reports back
 * through a BookDownloadListener tied to one book and one row position. That listener writes the
 * book's status and progress fields and redraws its row. When a transfer finishes, it checks the
 * archive's MD5 off the main thread, moves the archive into the book's folder and, on success,
 * moves the book from notDownloaded to downloaded. Each event handler acts only while resumed is
 * true, though the download handler posts its click log first.
 */
package com.syridex.englishnew.activity;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.syridex.rx.ResponseCallback;
import com.syridex.util.Md5Utils;
import com.syridex.core.util.NetworkUtils;
import com.syridex.core.util.ZipUtils;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.download.ApiConfig;
import com.syridex.download.DownloadManager;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.c.model.RequestState;
import com.syridex.englishnew.adapter.BookListAdapter;
import com.syridex.englishnew.adapter.DownloadedBookAdapter;
import com.syridex.englishnew.bean.BookListData.BookBean;
import com.syridex.englishnew.dialog.NoticeDialog;
import com.syridex.englishnew.util.BookDownloader;
import com.syridex.englishnew.util.FileStorage;
import com.syridex.englishnew.msg.BookDownloadEvent;
import com.syridex.englishnew.msg.BookCancelEvent;
import com.syridex.englishnew.msg.BookPositionEvent;
import com.syridex.englishnew.readbook.player.ReadBookUtils;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.List;

import static com.syridex.englishnew.bean.BookListData.BookBean.STATUS_DOWNLOADED;
import static com.syridex.englishnew.bean.BookListData.BookBean.STATUS_DOWNLOADING;
import static com.syridex.englishnew.bean.BookListData.BookBean.STATUS_IDEL;

/**
 * Base screen for book lists. It keeps the downloaded and notDownloaded lists, starts downloads
 * through BookDownloader and reacts to download, cancel and position events. Subclasses must set the
 * lists, layoutManager and adapter before any event arrives.
 */
public abstract class BookDownloadActivity extends BaseActivity {

    protected Dialog dialog;
    protected List<BookBean> downloaded;
    protected List<BookBean> notDownloaded;
    protected BookDownloader bookDownloader;

    protected LinearLayoutManager layoutManager;
    protected BookListAdapter adapter;
    protected DownloadedBookAdapter extraAdapter;

    /**
     * Visible rows are redrawn through the adapter's refreshVisibleItems with the layout manager.
     * Rows off screen are only flagged with notifyItemChanged, so they rebind when scrolled in.
     */
    protected void refreshItem(int position) {
        if (layoutManager.findFirstVisibleItemPosition() <= position && layoutManager.findLastVisibleItemPosition() >= position) {
            adapter.refreshVisibleItems(position, layoutManager);
        } else {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Records completion in FileStorage, then moves the book between the lists. remove matches
     * through BookBean.equals by id, so an instance that is a different object but has the same id
     * is removed too. Both adapters redraw fully because the list sizes changed; extraAdapter may
     * be null.
     */
    protected void markDownloaded(BookBean book) {
        FileStorage.getInstance().markComplete(String.valueOf(book.id));
        notDownloaded.remove(book);
        downloaded.add(book);
        book.download_status = STATUS_DOWNLOADED;
        if (extraAdapter != null) {
            extraAdapter.notifyDataSetChanged();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Fetched before the subscriptions because every handler below looks transfers up in it by
        // URL.
        bookDownloader = BookDownloader.getInstance();
        subscribe(BookDownloadEvent.class, new Consumer<BookDownloadEvent>() {
            @Override
            public void accept(@NonNull BookDownloadEvent event) throws Exception {
                // The click log is posted for every download event, before the resumed check and
                // even if the download is then refused.
                HttpRequestBuilder.create(BookDownloadActivity.this, HttpRequestBuilder.TYPE_POST, ApiConfig.LOG_URL)
                        .setParams("action", "click", "name", "reading_down").subscribe(new ResponseCallback<Object>() {
                });
                if (resumed) {
                    // An empty URL cannot be downloaded, so only a toast is shown and the book's
                    // status stays unchanged.
                    if (TextUtils.isEmpty(event.book.download_url)) {
                        Toast.makeText(getApplicationContext(), "数据错误，无法下载", Toast.LENGTH_SHORT).show();
                    } else if (!NetworkUtils.isWifi()) {
                        dialog = new NoticeDialog(BookDownloadActivity.this, "当前使用的是数据流量，确定要继续下载吗？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                startDownload(event);
                            }
                        });
                        dialog.show();
                    } else {
                        startDownload(event);
                    }
                }
            }
        });
        subscribe(BookCancelEvent.class, new Consumer<BookCancelEvent>() {
            @Override
            public void accept(@NonNull BookCancelEvent event) throws Exception {
                // Stops the transfer by URL, resets the status to idle and redraws the row at
                // event.index.
                if (resumed) {
                    BookBean book = event.book;
                    bookDownloader.cancel(book.download_url);
                    book.download_status = STATUS_IDEL;
                    refreshItem(event.index);
                }
            }
        });

        // Re-points a running transfer's progress to the row position carried by the event.
        // Nothing is started if the URL is not running.
        subscribe(BookPositionEvent.class, new Consumer<BookPositionEvent>() {
            @Override
            public void accept(@NonNull BookPositionEvent event) throws Exception {
                if (BookDownloadActivity.this.resumed) {
                    BookBean book = event.book;
                    if (bookDownloader.isRunning(book.download_url)) {
                        bookDownloader.setListener(book.download_url, new BookDownloadListener(book, event.position));
                    }
                }
            }
        });
    }

    /**
     * Saves the book info and marks the row downloading first, so the row changes at once. If the
     * URL already has a running transfer, only a new listener with the current position is
     * attached, so no second transfer starts for the same URL.
     */
    private void startDownload(BookDownloadEvent event) {
        BookBean book = event.book;
        FileStorage.getInstance().saveBookInfo(book);
        book.download_status = STATUS_DOWNLOADING;
        refreshItem(event.position);
        if (bookDownloader.isRunning(book.download_url)) {
            bookDownloader.setListener(book.download_url, new BookDownloadListener(book, event.position));
        } else {
            String path = FileStorage.getInstance().getFilePath(String.valueOf(book.id), book.download_url);
            // The download_book request is sent only when no file exists at the path, but download
            // runs either way.
            if (!new File(path).exists()) {
                downloadBook(book.id);
            }
            bookDownloader.download(book, path, new BookDownloadListener(book, event.position));
        }
    }


    /**
     * Posts the download_book action for the id. No result is handled here.
     */
    protected void downloadBook(int id) {
        HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_POST, ApiConfig.API_URL)
                .setParams("action", "download_book", "id", String.valueOf(id))
                .subscribe(new ResponseCallback());
    }

    /**
     * If content for the book already exists, it opens at once. Otherwise the archive is verified
     * and moved first. A failed check, move or extraction opens nothing and shows no message.
     */
    protected void openBook(final BookBean book, final int position) {
        if (FileStorage.getInstance().hasContent(String.valueOf(book.id), book.download_url)) {
            ReadBookUtils.openBook(book, this, position);
        } else {
            // verify the downloaded archive and extract it before opening
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                    // This block runs on the io scheduler chosen below, so hashing and moving the
                    // file stay off the main thread. The result comes back on the main thread and
                    // is dropped once the activity reaches DESTROY.
                    File file = new File(FileStorage.getInstance().getFilePath(String.valueOf(book.id), book.download_url));
                    boolean openable = false;
                    // A missing or empty file, a null hash or a hash different from download_md5
                    // leaves openable false.
                    if (file.exists() && file.length() > 0) {
                        String md5 = Md5Utils.fileMd5(file.getAbsolutePath());
                        if (md5 != null && md5.equals(book.download_md5)) {
                            openable = true;
                        }
                    }
                    if (openable) {
                        ZipUtils.moveFile(file, FileStorage.getInstance().getFolderPath(String.valueOf(book.id), book.download_url));
                        e.onNext(true);
                    } else {
                        e.onNext(false);
                    }
                }
            }).compose(this.<Boolean>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean opened) throws Exception {
                    if (opened) {
                        ReadBookUtils.openBook(book, BookDownloadActivity.this, position);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable error) throws Exception {
                    // a failed move or extraction opens nothing either
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the confirmation dialog, which may be null, to closeDialog so it does not outlive
        // the activity.
        closeDialog(dialog);
    }

    /**
     * Swaps each book whose URL is still downloading for the object the downloader returns for
     * that URL. remove matches by id. One removal plus one insert keeps the size fixed, so the
     * cached size stays a valid loop bound.
     */
    protected void replaceWithLocalCopies(List<BookBean> books) {
        int size = books.size();
        for (int i = 0; i < size; i++) {
            BookBean book = books.get(i);
            if (bookDownloader.isRunning(book.download_url)) {
                books.remove(book);
                books.add(i, bookDownloader.getBook(book.download_url));
            }
        }
    }

    /**
     * Holds one book and the row position it was created for, and every callback updates that book
     * and redraws that position. This is why startDownload and the position event attach a fresh
     * listener with the current position.
     */
    private class BookDownloadListener implements DownloadManager.DownloadListener {

        private BookBean book;
        private int position;

        public BookDownloadListener(BookBean book, int position) {
            this.book = book;
            this.position = position;
        }

        @Override
        public void onProgress(RequestState state) {
            // Whole-number percent, computed in long so that length times 100 cannot overflow an
            // int. For example, 512 of 2048 bytes gives 51200 / 2048 = 25. The row redraws only
            // when this whole percentage changes.
            int progress = (int) (state.getDownloadedLength() * 100L / state.getContentLength());
            if (book.download_progress != progress) {
                book.download_progress = progress;
                refreshItem(position);
            }
        }

        @Override
        public void onStart() {
            book.download_status = STATUS_DOWNLOADING;
            refreshItem(position);
        }

        @Override
        public void onFinish() {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<Boolean> e) {
                    // This is the same MD5 check and move as openBook, but a failed move is caught
                    // here and reported as false. A missing file or a hash mismatch also yields
                    // false.
                    File file = new File(FileStorage.getInstance().getFilePath(String.valueOf(book.id), book.download_url));
                    boolean complete = false;
                    if (file.exists() && file.length() > 0) {
                        String md5 = Md5Utils.fileMd5(file.getAbsolutePath());
                        if (md5 != null && md5.equals(book.download_md5)) {
                            complete = true;
                        }
                        if (complete) {
                            try {
                                ZipUtils.moveFile(file, FileStorage.getInstance().getFolderPath(String.valueOf(book.id), book.download_url));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                e.onNext(false);
                                return;
                            }
                        }
                    }
                    e.onNext(complete);
                }
            }).compose(BookDownloadActivity.this.<Boolean>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@NonNull Boolean success) throws Exception {
                    // Success moves the book into downloaded. Failure shows a retry toast and
                    // resets the status to idle. The row redraws either way.
                    if (success) {
                        markDownloaded(book);
                    } else {
                        Toast.makeText(getApplicationContext(), "下载失败,请重试!", Toast.LENGTH_SHORT).show();
                        book.download_status = STATUS_IDEL;
                    }
                    refreshItem(position);
                }
            });
        }
    }

}
