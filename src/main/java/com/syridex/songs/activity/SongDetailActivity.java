/*
 * Shows one song's cover, name and episode count from the SongsBean passed in the intent, and
 * lists its videos in a list that loads more when pulled up. A SongDetailLoader owns the video
 * list that the adapter reads, and each load posts a SongDetail to the EventBus. The subscription
 * made in setupViews stops the refresh spinner, then either shows a toast when the posted detail
 * is empty or redraws the list. The first page is requested in setupViews through addRequest,
 * later pages on each pull-up, and the subscription is disposed in onDestroy.
 */
package com.syridex.songs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.util.FontUtils;
import com.syridex.rx.EventBus;
import com.syridex.songs.SongResources;
import com.syridex.songs.adapter.SongVideoListAdapter;
import com.syridex.songs.bean.SongDetail;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.data.SongDetailLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SongDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView episodesList;
    /**
     * Built over loader.videos itself, so items the loader appends appear once
     * notifyDataSetChanged runs in the subscriber.
     */
    private SongVideoListAdapter adapter;

    private SongDetailLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(SongResources.layout.song_activity_detail);
        setupViews();
    }

    /**
     * Set in setupViews; it stays null when setupViews returns early for a missing extra, hence
     * the null check in onDestroy.
     */
    private Disposable subscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void setupViews() {
        // Without the parcelable "extra_data" the method returns before creating the loader,
        // adapter or subscription, leaving only the static layout.
        final SongMenuData.SongsBean song = getIntent().getParcelableExtra("extra_data");
        if (null == song) {
            return;
        }
        loader = new SongDetailLoader(this, song);
        findView(SongResources.id.song_iv_back).setOnClickListener(this);
        ((SimpleDraweeView) findView(SongResources.id.song_sdv_cover)).setImageURI(song.getPic());
        TextView tvEpisodes = (TextView) findView(SongResources.id.song_tv_episodes);
        tvEpisodes.setTypeface(FontUtils.getTypeface(getAssets()));
        tvEpisodes.setText(getString(SongResources.string.song_episodes, String.valueOf(song.getVideo_count())));
        TextView tvName = (TextView) findView(SongResources.id.song_tv_name);
        tvName.setTypeface(FontUtils.getTypeface(getAssets()));
        tvName.setText(song.getName());
        episodesList = (PullToRefreshListView) findView(SongResources.id.song_prlv_episodes);
        // Only the end-of-list loading layout gets new labels (includeStart false, includeEnd
        // true), matching the pull-up handler that does the loading.
        episodesList.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d");
        episodesList.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
        episodesList.getLoadingLayoutProxy(false, true).setReleaseLabel("\u653e\u5f00\u4ee5\u52a0\u8f7d");
        adapter = new SongVideoListAdapter(this, loader.videos);
        episodesList.setAdapter(adapter);
        episodesList.setOnRefreshListener(this);
        // Subscribing before the request at the end of this method means the first page's event
        // already has a listener when it is posted.
        subscription = EventBus.getInstance().observe(SongDetail.class).subscribe(new Consumer<SongDetail>() {
            @Override
            public void accept(SongDetail detail) throws Exception {
                // Runs on every event, including the empty one the loader posts once the server
                // has reported no more pages.
                episodesList.onRefreshComplete();
                if (detail.isEmpty()) {
                    ToastUtil.show("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        });
        // The first page shows the loading indicator (true) and is registered with addRequest,
        // while pull-ups call loadDetail(false) directly.
        addRequest(loader.loadDetail(true));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loader.loadDetail(false);
    }

    @Override
    public void onClick(View v) {
        if (SongResources.id.song_iv_back == v.getId()) {
            onBackPressed();
        }
    }


}
