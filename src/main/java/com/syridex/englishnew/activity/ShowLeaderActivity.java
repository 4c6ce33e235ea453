/*
 * Shows a leaderboard screen. On start it fetches a ranking from the server with the action
 * parameter rank_top, then fills a ListView with two row types: a title header for the top three,
 * followed by the ranked entries. The request callback switches to the main thread, stores the
 * response in leaderData, and appends a header Item plus every rank_list entry to the shared items
 * list before notifying the adapter. The adapter reads items for row count and type, and reads
 * leaderData for the top three and the user's own rank. Opening the screen from a push logs an
 * analytics event.
 */
package com.syridex.englishnew.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.corenew.base.BaseActivity;
import com.syridex.core.analytics.Analytics;
import com.syridex.rx.ResponseCallback;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.holder.ViewHolder;
import com.syridex.mark.UnMix;

import java.util.ArrayList;

public class ShowLeaderActivity extends BaseActivity implements View.OnClickListener {

    private ListView leaderList;
    /**
     * Backing list the adapter reads by position; it starts empty, so no rows show until a
     * response with rank_list arrives.
     */
    private ArrayList<Item> items;
    private ShowLeaderAdapter adapter;
    /**
     * Last response with a rank_list. getView dereferences it for every row, which holds because
     * rows are only added in the same step that assigns it.
     */
    private ShowLeaderData leaderData;

    /**
     * These double as the view-type ids returned by getItemViewType, so they must stay within 0 to
     * getViewTypeCount minus one.
     */
    private static final int TYPE_ITEM     = 0;
    private static final int TYPE_TITLE    = 1;
    private boolean fromPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fromPush extra defaults to false when absent, so only intents that set it log the
        // push-open event.
        fromPush = getIntent().getBooleanExtra("fromPush", false);
        if (fromPush) {
            Analytics.onEvent(this, "push_open_rankchange");
        }
    }

    @Override protected void initEvents() {
        super.initEvents();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_show_leader;
    }

    @Override protected void initViews() {
        findView(R.id.iv_back).setOnClickListener(this);
        leaderList = (ListView) findView(R.id.list);
        items = new ArrayList<Item>();
        adapter = new ShowLeaderAdapter();
        leaderList.setAdapter(adapter);
    }

    @Override protected void initData() {
        super.initData();
        showLoading();
        // Synchronous GET to the shared API endpoint, parsed into ShowLeaderData through the Gson
        // TypeToken type, and passed to addRequest.
        addRequest(HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, ApiConfig.DIANDU_URL).setAsync(false).setType(new com.google.gson.reflect.TypeToken<ShowLeaderData>() {}.getType()).setParams("action", "rank_top").subscribe(new ResponseCallback() {

            @Override public void onSuccess(Object o) {
                onLoaded((ShowLeaderData) o);
            }

            public void onLoaded(final ShowLeaderData response) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // the list's rows change on the main thread, with their notify
                        if (response.rank_list != null) {
                            leaderData = response;
                            Item item = new Item();
                            // A single header Item is inserted first. Its other fields stay at
                            // their defaults because the title row reads only leaderData.top3.
                            item.item_type = TYPE_TITLE;
                            items.add(item);
                            items.addAll(response.rank_list);
                        }
                        adapter.notifyDataSetChanged();
                        ShowLeaderActivity.this.hideLoading();
                    }
                });
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                ShowLeaderActivity.this.hideLoading();
            }

            @Override public void onFinish() {
                super.onFinish();
                ShowLeaderActivity.this.hideLoading();
            }
        }));

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                cancelRequests();
                break;
        }
    }


    /**
     * Shared shape for both row kinds and for entries parsed from the server. item_type selects
     * the layout, state picks the arrow image, and rank is compared with self_rank.
     */
    public final class Item implements UnMix {
        public int item_type;
        public int avatar_id;
        public int star;
        public String name;
        public int rank;
        public int state;
    }

    /**
     * Response body: top3 feeds the header, rank_list the rows after it, and self_rank marks which
     * row belongs to the current user.
     */
    public final class ShowLeaderData implements UnMix {
        public ArrayList<Item> top3;
        public int             self_rank;
        public ArrayList<Item> rank_list;
    }

    class ShowLeaderAdapter extends BaseAdapter {
        @Override public int getCount() {
            return items.size();
        }

        @Override public int getViewTypeCount() {
            return 2;
        }

        /**
         * Each item_type must be 0 or 1 to match getViewTypeCount; rank_list entries whose
         * item_type is 0 are drawn as TYPE_ITEM rows.
         */
        @Override public int getItemViewType(int position) {
            return items.get(position).item_type;
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            Item item = items.get(position);
            ViewHolder vh;
            // ListView only offers a recycled view of the same view type, so a tagged ViewHolder
            // always matches the layout for item.item_type.
            if (convertView == null) {
                int layout = 0;
                switch (item.item_type) {
                case TYPE_ITEM:
                    layout = R.layout.leader_list_item_item;
                    break;
                case TYPE_TITLE:
                    layout = R.layout.leader_list_item_title;
                    break;
                }
                convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            switch (item.item_type) {
            case TYPE_ITEM:
                ((TextView) vh.findView(R.id.rank)).setText("NO." + item.rank);
                ((TextView) vh.findView(R.id.name)).setText(item.name);
                ((TextView) vh.findView(R.id.star_num)).setText(String.valueOf(item.star));
                // State 1 shows the up arrow; any other value, including 0, shows the down arrow.
                if (item.state == 1) {
                    ((ImageView) vh.findView(R.id.leaderbord)).setImageResource(R.drawable.box_image_leaderbord_up);
                } else {
                    ((ImageView) vh.findView(R.id.leaderbord)).setImageResource(R.drawable.box_image_leaderbord_down);
                }

                // The row whose rank equals self_rank gets the self background. The else branch
                // resets recycled rows that may still carry that highlight.
                if (item.rank == leaderData.self_rank) {
                    vh.findView(R.id.content).setBackgroundResource(R.drawable.leader_bg_list_item_self);
                } else {
                    vh.findView(R.id.content).setBackgroundResource(R.drawable.leader_bg_list_item);
                }
                break;
            case TYPE_TITLE:
                // With top3 missing or holding fewer than three entries, the header stays as
                // inflated, without names or counts.
                if (leaderData.top3 != null && leaderData.top3.size() >= 3) {
                    // Star counts are shown in units of ten thousand by integer division: 123456
                    // stars gives 12万, and anything under 10000 gives 0万. Rank one uses a
                    // different avatar drawable pair from ranks two and three.
                    Item rank1 = leaderData.top3.get(0);
                    ((ImageView) vh.findView(R.id.rank1_star_avator)).setImageResource(rank1.avatar_id == 20001
                                                                                       ?
                                                                                       R.drawable.box_image_avator_boy_3
                                                                                       :
                                                                                       R.drawable.box_image_avator_girl_3);
                    ((TextView) vh.findView(R.id.rank1_name)).setText(rank1.name);
                    ((TextView) vh.findView(R.id.rank1_star_num)).setText(String.valueOf(rank1.star / 10000) + "万");

                    Item rank2 = leaderData.top3.get(1);
                    ((ImageView) vh.findView(R.id.rank2_star_avator)).setImageResource(rank2.avatar_id == 20001
                                                                                       ?
                                                                                       R.drawable.box_image_avator_boy_1
                                                                                       :
                                                                                       R.drawable.box_image_avator_girl_1);
                    ((TextView) vh.findView(R.id.rank2_name)).setText(rank2.name);
                    ((TextView) vh.findView(R.id.rank2_star_num)).setText(String.valueOf(rank2.star / 10000) + "万");

                    Item rank3 = leaderData.top3.get(2);
                    ((ImageView) vh.findView(R.id.rank3_star_avator)).setImageResource(rank3.avatar_id == 20001
                                                                                       ?
                                                                                       R.drawable.box_image_avator_boy_1
                                                                                       :
                                                                                       R.drawable.box_image_avator_girl_1);
                    ((TextView) vh.findView(R.id.rank3_name)).setText(rank3.name);
                    ((TextView) vh.findView(R.id.rank3_star_num)).setText(String.valueOf(rank3.star / 10000) + "万");
                }

                break;
            }

            return convertView;
        }
    }
}
