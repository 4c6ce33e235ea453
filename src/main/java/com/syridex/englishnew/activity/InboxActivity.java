/*
 * Shows a paged list of inbox messages fetched from ApiConfig.DIANDU_URL with action message_box.
 * Each onResume refetches from offset 0 and replaces the list. When the EndlessScrollListener
 * calls onLoadMore, the next page is requested at the server-supplied offset and appended, for as
 * long as has_more is set. The activity keeps the latest response in weeklyList and the
 * accumulated rows in messages; the adapter is created on the first shown page and only updated
 * after that. Tapping a message posts a read_message request and, for type 2, opens the weekly
 * detail screen.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syridex.c.model.ApiResult;
import com.syridex.core.listener.EndlessScrollListener;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.download.PlainRequest;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.adapter.InboxAdapter;
import com.syridex.englishnew.bean.WeeklyList;
import com.syridex.util.DisplayUtils;

import java.util.List;

public class InboxActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    private InboxAdapter messageAdapter;
    /**
     * Latest page response, or null before the first load. onLoadMore reads it to choose the next
     * offset and to check has_more.
     */
    private WeeklyList weeklyList;
    /**
     * Rows accumulated across pages. The click listener indexes into this list, so it has to stay
     * in step with what the adapter shows.
     */
    private List<WeeklyList.Message> messages;

    @Override
    protected void initViews() {
        findView(R.id.btn_back).setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.weekly_list);

        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue, R.color.refresh_green, R.color.refresh_yellow, R.color.refresh_red);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The pull gesture is off, but the listener is still set; onResume drives refreshes by
        // calling onRefresh directly.
        swipeRefreshLayout.setEnabled(false);

        // A span count of 1 makes the grid a single column. The scroll listener below casts to
        // GridLayoutManager, so this type has to stay.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(10)));
        recyclerView.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                // With no page loaded yet, loading starts at 0; otherwise it uses the offset the
                // server returned (e.g. 20 after a first page of 20) and stops once has_more is
                // false.
                if (weeklyList == null)
                    loadMessages(0);
                else if (weeklyList.has_more)
                    loadMessages(weeklyList.offset);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inbox;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example from WeeklyDetailActivity, reloads only the first
        // page and drops any appended pages.
        onRefresh();
    }

    /**
     * offset is final so the callback can pass it to showMessages, which uses it to decide between
     * appending and replacing.
     */
    private void loadMessages(final int offset) {
        PlainRequest.create(this, HttpRequestBuilder.TYPE_GET, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<WeeklyList>() {}.getType())
                .setParams("action", "message_box", "offset", String.valueOf(offset))
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResult((WeeklyList) obj);
                    }

                    public void handleResult(WeeklyList obj) {
                        super.onSuccess(obj);
                        // Stored before the null check, so a null response clears paging and the
                        // next onLoadMore restarts at offset 0.
                        weeklyList = obj;
                        if (obj != null) {
                            showMessages(obj.messages, offset);
                        }
                    }
                });
    }

    private void showMessages(List<WeeklyList.Message> messages, int offset) {
        if (messages != null) {
            // Only a later page is appended, and only onto an existing list. Offset 0, or a later
            // page arriving while no list exists, replaces the reference with the response's list.
            if (offset > 0 && this.messages != null) {
                this.messages.addAll(messages);
            } else {
                this.messages = messages;
            }
            // The spinner is stopped only when the response carried a message list.
            swipeRefreshLayout.setRefreshing(false);
            showMessageList();
        }
    }

    private void showMessageList() {
        if (messageAdapter == null) {
            // Only reached on the very first shown page, which always takes the replace branch. So
            // weeklyList.messages is the same list object as messages here.
            messageAdapter = new InboxAdapter(this, weeklyList.messages);
            messageAdapter.setOnMessageClickListener(new InboxAdapter.OnMessageClickListener() {
                @Override
                public void onMessageClick(View v, int position) {
                    WeeklyList.Message message = messages.get(position);

                    // The read request is sent before branching on type, so every tapped message
                    // is marked read.
                    markAsRead(message.id);

                    switch (message.type) {
                        case 2:
                            Intent intent = new Intent(InboxActivity.this, WeeklyDetailActivity.class);
                            // A missing params block sends an empty date instead of throwing.
                            intent.putExtra("date", message.params == null ? "" : message.params.week_begin);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                }
            });
            recyclerView.setAdapter(messageAdapter);
        } else {
            // Later loads hand over the whole accumulated list, not just the newest page.
            messageAdapter.setMessages(messages);
        }
    }

    private void markAsRead(final int id) {
        // Sent without a Context. Nothing in the local list changes after this call; only the base
        // success handling runs.
        PlainRequest.create(null, HttpRequestBuilder.TYPE_POST, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<ApiResult>() {}.getType())
                .setParams("action", "read_message", "id", String.valueOf(id))
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResult((ApiResult) obj);
                    }

                    public void handleResult(ApiResult obj) {
                        super.onSuccess(obj);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                cancelRequests();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Always restarts at the first page, so showMessages replaces rather than appends.
        loadMessages(0);
    }

    /**
     * Gives each item only a bottom gap (10dp as created in initViews); top, left and right stay
     * zero.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.set(0, 0, 0, spacing);
        }
    }
}
