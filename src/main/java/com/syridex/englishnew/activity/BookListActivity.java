/*
 * Lists the reading books that are not yet on the device for the chosen grade tab and typed
 * keyword, and pages through them with a cached GET request when the user pulls down or scrolls to
 * the bottom. initEvents creates the lists and reads grades, and initViews needs both, so
 * initEvents has to run first. initData loads the stored books off the main thread and only then
 * starts a refresh. Tab changes, searches and a cleared keyword go through reload, which turns on
 * refreshing so the swipe layout calls onRefresh; onRefresh and onLoadMore set page and call
 * loadPage. loadPage's callback drops stored books from the reply and fills notDownloaded, the
 * list the adapter shows.
 */
package com.syridex.englishnew.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.englishnew.HimiApp;
import com.syridex.englishnew.adapter.BookListAdapter;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.englishnew.util.FileStorage;
import com.syridex.englishnew.util.KeyboardUtils;
import com.syridex.englishnew.ui.ListItemDecoration;
import com.syridex.event.user.RequestErrorEvent;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BookDownloadActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, OnRefreshListener, OnLoadMoreListener {

    /**
     * Pull-to-refresh and load-more container around recyclerView; its refreshing and loading-more
     * flags tell loadPage's callback whether to replace the list or append to it.
     */
    private SwipeToLoadLayout swipeLayout;

    private RecyclerView recyclerView;

    private View emptyTips;

    private EditText keywordEdit;

    private TabLayout tabLayout;
    /**
     * First page number; a reply for this page always starts the list over, even when the
     * refreshing flag is already off.
     */
    private final int initialPage = 1;
    /**
     * Sent as the "p" parameter. onRefresh resets it to initialPage and onLoadMore adds one before each request.
     */
    private int page = initialPage;
    /**
     * Holds the list that was on screen before searchBooks replaced it; afterTextChanged puts it
     * back when the keyword is cleared.
     */
    private List<BookListData.BookBean> searchBackup;

    /**
     * Callback of the latest loadPage request, or null before the first one.
     */
    private ResponseCallback responseCallback;

    /**
     * Grade names from R.array.grades; the selected tab position indexes this array, and the
     * chosen name is sent as the "grade" parameter.
     */
    private String[] grades;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_list;
    }

    @Override
    protected void initViews() {
        tabLayout = (TabLayout) findView(R.id.tablayout);
        // Tabs are added in array order, so a tab's position indexes grades directly in
        // loadPage.
        for (int i = 0; i < grades.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setText(grades[i]);
            tabLayout.addTab(tab);
        }
        // Scrollable mode lets any number of grade tabs fit by scrolling; the zero-height
        // indicator means only the text colour marks the selected tab.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(LayoutInflaterProvider.getColor(R.color.tabTextColorNormal), LayoutInflaterProvider
                .getColor(R.color.tabTextColorSelected));

        // Only onTabSelected reacts, by restarting loading for the new tab. The other two do nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                reload();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        swipeLayout = (SwipeToLoadLayout) findView(R.id.swipeToLoadLayout);
        recyclerView = (RecyclerView) findView(R.id.swipe_target);
        recyclerView.addItemDecoration(new ListItemDecoration(DisplayUtils.dpToPx(6),
                LayoutInflaterProvider.getColor(R.color.book_list_back_blue)));
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the notDownloaded instance, so that list is only cleared and
        // refilled, and each change is followed by adapter.notifyDataSetChanged().
        adapter = new BookListAdapter(this, notDownloaded);
        recyclerView.setAdapter(adapter);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        // No delay after load-more completes, so the footer goes away as soon as the callback
        // calls setLoadingMore(false).
        swipeLayout.setLoadMoreCompleteDelayDuration(0);
        // Reaching the bottom by scrolling starts load-more, so paging does not need a pull-up
        // gesture past the end.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 检查是否到达底部
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        // Setting loading-more makes the swipe layout call onLoadMore, which moves
                        // to the next page.
                        swipeLayout.setLoadingMore(true);
                    }
                }
            }
        });

        keywordEdit = (EditText) findView(R.id.et_keyword);
        // The activity itself handles text changes, the IME search key and the two icon clicks.
        keywordEdit.addTextChangedListener(this);
        keywordEdit.setOnEditorActionListener(this);

        findView(R.id.iv_search).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);

        // Made visible only by searchBooks when a search returns nothing; loadPage's callback
        // hides it for each reply it keeps.
        emptyTips = findView(R.id.tv_empty_tips);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // These are the instances the adapter is built on in initViews.
        notDownloaded = new ArrayList<>();
        searchBackup = new ArrayList<>();
        grades = LayoutInflaterProvider.getStringArray(R.array.grades);
    }

    @Override
    protected void initData() {
        super.initData();
        // handleData in loadPage calls removeAll(downloaded) without a null check, so
        // refreshing starts only after the stored books have been loaded.
        Observable.create(new ObservableOnSubscribe<List<BookListData.BookBean>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<BookListData.BookBean>> e) throws Exception {
                // Runs on the io scheduler; the loaded books are stored straight into the
                // downloaded field before being emitted.
                downloaded = FileStorage.getInstance().loadBooks();
                e.onNext(downloaded);
            }
        }).compose(this.<List<BookListData.BookBean>>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.DESTROY)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<java.util.List<BookListData.BookBean>>() {
                    @Override
                    public void accept(@NonNull java.util.List<BookListData.BookBean> bookBeen)
                            throws Exception {
                        // Turning on refreshing here, on the main thread, is what triggers
                        // onRefresh and the first page load.
                        swipeLayout.setRefreshing(true);
                    }
                });
    }

    /**
     * Restarts loading from page one for the current tab and keyword. If a refresh is already
     * running, the previous request's callback is cancelled, refreshing is switched off and on
     * again, and another switch-on is posted to run after one second. Load-more is enabled again
     * in either case.
     */
    private void reload() {
        if (swipeLayout.isRefreshing()) {
            if (responseCallback != null) {
                responseCallback.cancel();
            }
            swipeLayout.setRefreshing(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            }, 1000);
        } else {
            swipeLayout.setRefreshing(true);
        }
        swipeLayout.setRefreshing(true);
        swipeLayout.setLoadMoreEnabled(true);
    }

    /**
     * Requests the current page for the selected grade and the trimmed keyword, which is empty
     * when nothing is typed, after hiding the keyboard. The reply either replaces notDownloaded
     * (on a refresh or page 1) or is appended to it (on load-more), and in both cases books
     * already in downloaded are dropped first.
     */
    private void loadPage() {
        KeyboardUtils.hideKeyboard(keywordEdit);
        String keyword = keywordEdit.getEditableText().toString().trim();
        String grade = grades[tabLayout.getSelectedTabPosition()];

        final HttpRequestBuilder requestBuilder = HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.HIMI_URL);
        // Captured now so the callback judges the page it actually asked for, even if page changes
        // before the reply arrives.
        final int requestedPage = page;
        // Kept in a field so reload can cancel it.
        responseCallback = new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                handleData((BookListData) result);
            }

            public void handleData(BookListData result) {
                super.onSuccess(result);
                // No books for the grade or keyword may come as no list at all.
                if (result.book_list == null) result.book_list = new ArrayList<>();
                // Page 1 starts the list over, so the server's newer page 1 replaces the cached one.
                // A BookBean(1) goes first when appConfig.admain.add_item_diandu is set.
                if (swipeLayout.isRefreshing() || requestedPage == initialPage) {
                    notDownloaded.clear();
                    swipeLayout.setRefreshing(false);
                    if (HimiApp.config != null && HimiApp.config.admain != null) {
                        if (HimiApp.config.admain.add_item_diandu) {
                            notDownloaded.add(new BookListData.BookBean(1));
                        }
                    }
                } else if (swipeLayout.isLoadingMore()) {
                    swipeLayout.setLoadingMore(false);
                    if (result.book_list == null || result.book_list.size() == 0) {
                        return;
                    }
                }
                emptyTips.setVisibility(View.GONE);
                // removeAll matches by BookBean equality, so only books not already stored remain;
                // replaceWithLocalCopies then runs on what is left before it is appended.
                result.book_list.removeAll(downloaded);
                replaceWithLocalCopies(result.book_list);
                notDownloaded.addAll(result.book_list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // The failure is posted on EventBus2 together with the builder that made the
                // request.
                EventBus2.post(new RequestErrorEvent(throwable.getMessage(), requestBuilder, false));
            }
        };

        requestBuilder
                .setType(new com.google.gson.reflect.TypeToken<BookListData>() {
                }.getType())
                .setUseCache(true)
                .setParams("action", "click_reading_book", "p", String.valueOf(page), "q", keyword, "grade", grade)
                .subscribe(responseCallback);
    }

    /**
     * Builds the parameters pair by pair and adds "q" and "grade" only when they are non-empty.
     * Unlike loadPage it sends no page number and does not turn on the cache.
     */
    private void searchBooks(String keyword, String grade) {
        KeyboardUtils.hideKeyboard(keywordEdit);
        java.util.List<String> parms = new ArrayList<>();
        parms.add("action");
        parms.add("click_reading_book");
        if (!TextUtils.isEmpty(keyword)) {
            parms.add("q");
            parms.add(keyword);
        }
        if (!TextUtils.isEmpty(grade)) {
            parms.add("grade");
            parms.add(grade);
        }

        // Sized to the list so toArray fills this array; for example, action plus a keyword gives
        // four strings.
        String[] pn = new String[parms.size()];
        HttpRequestBuilder.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.HIMI_URL)
                .setType(new com.google.gson.reflect.TypeToken<BookListData>() {
                }.getType())
                .setParams(parms.toArray(pn))
                .subscribe(new ResponseCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleData((BookListData) result);
                    }

                    public void handleData(BookListData result) {
                        super.onSuccess(result);
                        // An empty result only shows the empty tips, so the list on screen and
                        // searchBackup keep their contents.
                        if (result.book_list == null || result.book_list.size() == 0) {
                            emptyTips.setVisibility(View.VISIBLE);
                        } else {
                            emptyTips.setVisibility(View.GONE);
                            // The shown list is copied into searchBackup before it is replaced, so
                            // afterTextChanged can restore it.
                            searchBackup.clear();
                            searchBackup.addAll(notDownloaded);
                            notDownloaded.clear();
                            replaceWithLocalCopies(result.book_list);
                            // Here downloaded is null-checked, and local copies are swapped in
                            // before stored books are removed, which is the reverse of loadPage's
                            // order.
                            if (downloaded != null) {
                                result.book_list.removeAll(downloaded);
                            }
                            notDownloaded.addAll(result.book_list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Turns both pull gestures on or off together.
     */
    private void setLoadEnabled(boolean enabled) {
        swipeLayout.setLoadMoreEnabled(enabled);
        swipeLayout.setRefreshEnabled(enabled);
    }

    @Override
    public void onRefresh() {
        page = initialPage;
        loadPage();
    }

    @Override
    public void onLoadMore() {
        // For example, page 3 becomes 4, and loadPage sends "p" as 4.
        ++page;
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.iv_search == i) {
            // Search goes through reload, and loadPage then sends the typed keyword
            // as "q".
            search();

        } else if (R.id.iv_back == i) {
            // The back icon acts like the system back key.
            onBackPressed();

        }

    }

    private void search() {
        reload();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a keyword that is blank after trim restores the saved list, then loads the grade's
        // list again. Any other edit leaves the list as it is.
        if (TextUtils.isEmpty(s.toString().trim())) {
            notDownloaded.clear();
            notDownloaded.addAll(searchBackup);
            adapter.notifyDataSetChanged();
            // The backup is emptied once it has been restored, so clearing the keyword a second
            // time restores nothing more.
            searchBackup.clear();

            // Both gestures are enabled again before reload starts from page one.
            setLoadEnabled(true);
            reload();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed by returning true; other actions return false and
        // keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    @Override
    protected void markDownloaded(BookListData.BookBean book) {
        // Completion is stored by id as a string, then STATUS_DOWNLOADED is set on the in-memory bean so
        // the row redraws without reloading.
        FileStorage.getInstance().markComplete(String.valueOf(book.id));
        book.download_status = BookListData.BookBean.STATUS_DOWNLOADED;
        adapter.notifyDataSetChanged();
    }
}
