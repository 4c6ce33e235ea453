/*
 * Shows the books stored on the device in one list and recommended books for them in a second
 * list. initEvents loads the stored books on an io thread: with no book directories it opens
 * BookListActivity, and otherwise it requests recommendations built from the stored ids, which are
 * filtered against downloaded and put in notDownloaded. initViews hands downloaded and
 * notDownloaded to the two adapters, so those lists must already exist, which means initEvents has
 * to run first. Resumes after the first one reload the stored list, and the stored-books adapter
 * sends taps and delete requests back through onBookClick and onDeleteClick.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.ClickReadingReportEvent;
import com.syridex.corenew.user.event.QuizReportEvent;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.adapter.BookListAdapter;
import com.syridex.englishnew.adapter.DownloadedBookAdapter;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.dialog.NoticeDialog;
import com.syridex.englishnew.util.FileStorage;
import com.syridex.englishnew.msg.OpenBookListEvent;
import com.syridex.englishnew.ui.FullyLinearLayoutManager;
import com.syridex.englishnew.ui.ListItemDecoration;
import com.syridex.core.analytics.Analytics;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelfListActivity extends BookDownloadActivity implements View.OnClickListener, DownloadedBookAdapter
        .OnBookActionListener {

    private RecyclerView bookRecyclerView;
    /**
     * False until the first onResume, so that first call does not reload what initEvents is
     * already loading.
     */
    private boolean resumedBefore;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bookshelf_list;
    }

    @Override
    protected void initViews() {
        // Stored-books list; extraAdapter is built on downloaded itself, so it redraws after that
        // list is changed in place.
        RecyclerView mine = (RecyclerView) findView(R.id.rv_download_book_list);
        mine.addItemDecoration(new ListItemDecoration(DisplayUtils.dpToPx(6), Color.TRANSPARENT));
        mine.setLayoutManager(new FullyLinearLayoutManager(getApplicationContext()));
        mine.setNestedScrollingEnabled(false);
        extraAdapter = new DownloadedBookAdapter(downloaded);
        extraAdapter.setOnBookActionListener(this);
        mine.setAdapter(extraAdapter);

        bookRecyclerView = (RecyclerView) findView(R.id.rv_book_list);
        bookRecyclerView.addItemDecoration(new ListItemDecoration(DisplayUtils.dpToPx(6),
                LayoutInflaterProvider.getColor(R.color.book_list_back_blue)));
        layoutManager = new FullyLinearLayoutManager(getApplicationContext());
        bookRecyclerView.setLayoutManager(layoutManager);
        bookRecyclerView.setNestedScrollingEnabled(false);
        // The recommendations use the three-argument BookListAdapter with true, while
        // BookListActivity uses the two-argument form.
        adapter = new BookListAdapter(this, notDownloaded, true);
        bookRecyclerView.setAdapter(adapter);

        // The back icon is shown and wired only when the launching intent sets extra_boolean to
        // true.
        if (getIntent().getBooleanExtra("extra_boolean", false)) {
            View back = findView(R.id.iv_back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        downloaded = new ArrayList<>();
        notDownloaded = new ArrayList<>();

        // Recommendations are requested only when loadStoredBooks found stored books, because
        // their ids make up the request.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // loadStoredBooks runs here on the io scheduler, and its result reaches accept on
                // the main thread.
                e.onNext(loadStoredBooks());
            }
        }).compose(this.<Boolean>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean hasBooks) throws Exception {
                if (hasBooks) {
                    requestRecommend();
                }
            }
        });
        // Any OpenBookListEvent opens BookListActivity.
        subscribe(OpenBookListEvent.class, new Consumer<OpenBookListEvent>() {
            @Override
            public void accept(@NonNull OpenBookListEvent event) throws Exception {
                openBookList();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // Added to subscriptions; each QuizReportEvent is handled on the main thread.
        subscriptions.add(EventBus.getInstance().observe(QuizReportEvent.class).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuizReportEvent>() {
                    @Override
                    public void accept(QuizReportEvent event) throws Exception {
                        // The quiz task is cast to QuizReportTask and started only when it is not empty.
                        QuizReportTask task = (QuizReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_QUIZ);
                        if (!task.isEmpty()) {
                            task.start(BookShelfListActivity.this);
                        }
                    }
                }));
    }

    private void openBookList() {
        startActivity(new Intent(getApplicationContext(), BookListActivity.class));
    }

    /**
     * Returns whether any book directory exists. If one does, downloaded is refilled from
     * FileStorage and the stored-books adapter is notified through handler, because this runs on
     * an io thread. If none does, BookListActivity is opened instead.
     */
    private boolean loadStoredBooks() {
        File[] files = FileStorage.getInstance().listBookDirs();
        // A null array from listBookDirs counts as having no books.
        boolean has = files != null && files.length != 0;
        if (has) {
            downloaded.clear();
            downloaded.addAll(FileStorage.getInstance().loadBooks());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    extraAdapter.notifyDataSetChanged();
                }
            });
        } else {
            openBookList();
        }
        return has;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (resumedBefore) {
            reloadStoredBooks();

            adapter.notifyDataSetChanged();
        }
        resumedBefore = true;
    }

    private void reloadStoredBooks() {
        Observable.create(new ObservableOnSubscribe<List<BookListData.BookBean>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<BookListData.BookBean>> e) throws Exception {
                e.onNext(FileStorage.getInstance().loadBooks());
            }
        }).compose(this.<List<BookListData.BookBean>>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookListData.BookBean>>() {
                    @Override
                    public void accept(@NonNull List<BookListData.BookBean> list) throws Exception {
                        // downloaded is refilled in place by calling loadBooks again on the main
                        // thread, and then the stored-books list redraws.
                        downloaded.clear();
                        downloaded.addAll(FileStorage.getInstance().loadBooks());
                        extraAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Joins the stored book ids with commas and sends them as "book"; for example, ids 3, 7 and 12
     * give "3,7,12". Its only caller runs it after loadStoredBooks found book directories.
     */
    private void requestRecommend() {
        StringBuilder sb = new StringBuilder();
        boolean comma = false;
        for (BookListData.BookBean bookBean : downloaded) {
            if (comma) {
                sb.append(",");
            }
            sb.append(bookBean.id);
            comma = true;
        }
        String bookStr = sb.toString();
        HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.HIMI_URL)
                .setType(new com.google.gson.reflect.TypeToken<BookListData>() {
                }.getType())
                .setParams("action", "recommend_click_reading_books", "book", bookStr)
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleData((BookListData) result);
                    }

                    public void handleData(BookListData result) {
                        super.onSuccess(result);
                        // Recommendations that are already stored are dropped, local copies are
                        // swapped in, and the rest is appended after any existing rows.
                        result.book_list.removeAll(downloaded);
                        replaceWithLocalCopies(result.book_list);
                        notDownloaded.addAll(result.book_list);
                        if (HimiApp.config != null && HimiApp.config.admain != null) {
                            if (HimiApp.config.admain.add_item_diandu) {
                                // The BookBean(1) goes third when there are more than two books;
                                // for example, five books put it at index 2. With two or fewer it
                                // is appended, so with exactly two it is still third, and with one
                                // it is second.
                                if (notDownloaded.size() <= 2) {
                                    notDownloaded.add(new BookListData.BookBean(1));
                                } else {
                                    notDownloaded.add(2, new BookListData.BookBean(1));
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_back == v.getId()) {
            onBackPressed();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        Analytics.onEvent(this, "easyreading_delete");//删除课本
        // The book is read now and later removed by object, not by position, when the dialog is
        // confirmed.
        final BookListData.BookBean book = downloaded.get(position);

        dialog = new NoticeDialog(this, "确定要删除课本" + "\"" + book.item_name + "\"" + "吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downloaded loses the book only when FileStorage reports that the delete
                // succeeded; the list is redrawn and the dialog closed in either case.
                boolean deleted = FileStorage.getInstance().deleteBook(String.valueOf(book.id));
                if (deleted) {
                    downloaded.remove(book);
                }
                extraAdapter.notifyDataSetChanged();
                closeDialog(dialog);//关闭删除
            }
        });
        dialog.show();

    }

    @Override
    public void onBookClick(int position) {
        Analytics.onEvent(this, "easyreading_bookenter");//课本进入
        // openBook receives the list position along with the book.
        openBook(downloaded.get(position), position);
    }

    @Override
    protected void cancelRequests() {
        super.cancelRequests();
        // ClickReadingReportEvent is posted after the base cancelRequests has run.
        EventBus2.post(new ClickReadingReportEvent());
    }
}
