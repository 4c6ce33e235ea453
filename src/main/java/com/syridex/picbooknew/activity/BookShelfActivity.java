/*
 * Lists picture books in a three-column grid, with one grade level per tab. Selecting a tab
 * requests the index list for the matching grade_level entry and replaces the grid's data. Tapping
 * a book opens BookDetailActivity in TYPE_AUTO with that book's id. A full-screen tips dialog
 * appears on the first resume recorded in preferences and again from the help button. A
 * QuizReportEvent subscription starts the quiz report task on the main thread, and destroying the
 * activity posts a GuideReadingReportEvent.
 */
package com.syridex.picbooknew.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.CoreResources;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.analytics.Analytics;
import com.syridex.corenew.user.ReportTaskProvider;
import com.syridex.corenew.user.event.QuizReportEvent;
import com.syridex.corenew.user.event.GuideReadingReportEvent;
import com.syridex.corenew.user.report.QuizReportTask;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.picbook.bean.JZBooks;
import com.syridex.picbooknew.R;
import com.syridex.picbooknew.adapter.BookAdapter;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.util.DisplayUtils;
import com.syridex.util.LayoutInflaterProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class BookShelfActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final int SPAN_COUNT = 3;

    /**
     * tabTitles and gradeLevels are parallel arrays: the selected tab's index picks the grade
     * level, so grade_level needs at least as many entries as there are tabs.
     */
    private String[] tabTitles;
    private String[] gradeLevels;

    private TabLayout tabLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ArrayList<JZBooks.JZBook> books;
    private BookAdapter bookAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_book_shelf_new);
        tabTitles = getResources().getStringArray(R.array.tabs);
        gradeLevels = getResources().getStringArray(R.array.grade_level);
        initViews();
        subscribeQuizReport();
    }

    private void subscribeQuizReport() {
        // On every QuizReportEvent, the quiz report is sent unless it has already been reported.
        // The subscription is kept in disposables.
        disposables.add(EventBus.getInstance().toObservable(QuizReportEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QuizReportEvent>() {
                    @Override
                    public void accept(QuizReportEvent event) throws Exception {
                        // The task is started only when it holds something to report, with this
                        // activity as its context.
                        QuizReportTask task = (QuizReportTask) ReportTaskProvider.getTask(ReportTaskProvider.TYPE_QUIZ);
                        if (!task.isEmpty()) {
                            task.start(BookShelfActivity.this);
                        }
                    }
                }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is keyed by the class's simple name; the dialog appears while the flag is
        // false, and once the flag is stored true it is not shown again automatically.
        if (!PreferenceStore.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            showTipsDialog();
            PreferenceStore.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(LayoutInflaterProvider.getColor(R.color.tabTextColorNormal), LayoutInflaterProvider.getColor(R.color.tabTextColorSelected));
        // The listener is added after the tabs, so selecting the first tab while adding them
        // triggers no load; the explicit loadBookList at the end of initViews covers the initial
        // tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadBookList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        refreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green, R.color.refresh_yellow, R.color.refresh_red);
        refreshLayout.setOnRefreshListener(this);
        // Swipe-to-refresh is disabled, so a swipe never reaches onRefresh; the layout only has
        // its refreshing state cleared when books arrive.
        refreshLayout.setEnabled(false);

        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.addItemDecoration(new GridSpacingDecoration(SPAN_COUNT));
        loadBookList();
    }

    private void loadBookList() {
        // The params are action=app_index and the grade level at the selected tab index, so the
        // second tab sends gradeLevels[1].
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, ApiConfig.INDEX_URL)
                .showLoading(true)
                .setType(new TypeToken<JZBooks>() {
                }.getType())
                .setParams("action", "app_index", "grade_level", gradeLevels[tabLayout.getSelectedTabPosition()])
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onNext(Object o) {
                        onBooksLoaded((JZBooks) o);
                    }

                    public void onBooksLoaded(JZBooks books) {
                        super.onNext(books);
                        showBooks(books);
                    }
                });

    }

    private void showBooks(JZBooks result) {
        // A null result is ignored, leaving the previous list and refreshing state unchanged.
        if (result != null) {
            refreshLayout.setRefreshing(false);
            books = result.books;
            refreshBookGrid();
        }
    }

    private void refreshBookGrid() {
        // The adapter and its click listener are created once, and later loads hand the new list
        // to it. The listener reads the books field at click time, so pos indexes the list
        // currently shown.
        if (bookAdapter == null) {
            bookAdapter = new BookAdapter(books);
            bookAdapter.setOnItemClickListener(new BookAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    Analytics.onEvent(BookShelfActivity.this, "guidedreading_book");
                    openBookDetail(BookDetailActivity.TYPE_AUTO, books.get(pos).id);
                }
            });
            recyclerView.setAdapter(bookAdapter);

        } else {
            bookAdapter.setData(books);
        }
    }

    /**
     * The extras match what BookDetailActivity reads: "book" is the id it sends to the server and
     * "type" sets its play mode.
     */
    private void openBookDetail(int type, String id) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("book", id);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private void showTipsDialog() {
        final Dialog dialog = new AlertDialog.Builder(this, R.style.Dialog_FullScreen).create();
        View view = LayoutInflaterProvider.getInflater().inflate(R.layout.dialog_dub_tips, null);
        view.findViewById(CoreResources.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window is configured after show(), so the view set with setContentView replaces the
        // content AlertDialog installs when first shown. The final size is DisplayUtils.shortSide
        // by DisplayUtils.longSide.
        dialog.show();

        Window window = dialog.getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = window.getAttributes();
        // Both width and height match the parent.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //设置宽度
        p.width = DisplayUtils.shortSide;
        //设置高度
        p.height = DisplayUtils.longSide;
        //设置生效
        window.setAttributes(p);
        //为窗口设置内容
        window.setContentView(view);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_help) {
            showTipsDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each time the shelf is destroyed, a GuideReadingReportEvent is posted on EventBus2.
        EventBus2.post(new GuideReadingReportEvent());
    }

    @Override
    protected boolean isSlideBackEnabled() {
        return false;
    }


}
