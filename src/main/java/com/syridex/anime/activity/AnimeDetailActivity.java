/*
 * Shows one cartoon's cover, name and episode count, taken from the parcelable in the intent, and
 * lists its videos in a pull-to-refresh list that loads more pages when pulled up. The adapter is
 * built over the loader's own videos list, so the loader appends each page there and the activity
 * only redraws. Each result reaches the activity on the event bus as an AnimeDetail. The
 * subscriber ends the refresh spinner, then either redraws the list or, for an empty result, shows
 * a "no more data" toast. The subscription is disposed in onDestroy.
 */
package com.syridex.anime.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.R;
import com.syridex.anime.adapter.AnimeVideoRowAdapter;
import com.syridex.anime.bean.AnimeDetail;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.anime.loader.AnimeDetailLoader;
import com.syridex.rx.EventBus;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.util.FontUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AnimeDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private AnimeDetailLoader detailLoader;
    private AnimeVideoRowAdapter episodeAdapter;
    private PullToRefreshListView episodeList;
    /**
     * Set in setupViews. It stays null when the intent carries no cartoon, which is why onDestroy
     * checks for null.
     */
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.anime_activity_detail);
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
    }

    private void setupViews() {
        // Without the "extra_data" cartoon, setup stops here, and the loader, adapter, list
        // listener and subscription all stay unset.
        AnimeMenuData.CartoonBean cartoon = getIntent().getParcelableExtra("extra_data");
        if (cartoon == null) {
            return;
        }

        detailLoader = new AnimeDetailLoader(this, cartoon);

        findView(R.id.anime_iv_back).setOnClickListener(this);

        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findView(R.id.anime_sdv_cover);
        simpleDraweeView.setImageURI(cartoon.getPic());

        //集数
        TextView tvEpisodes = (TextView) findView(R.id.anime_tv_episodes);
        tvEpisodes.setTypeface(FontUtils.getTypeface(getAssets()));
        tvEpisodes.setText(getString(R.string.anime_episodes, String.valueOf(cartoon.getVideo_count())));

        //名称
        TextView tvName = (TextView) findView(R.id.anime_tv_name);
        tvName.setTypeface(FontUtils.getTypeface(getAssets()));
        tvName.setText(cartoon.getName());

        //视频列表
        episodeList = (PullToRefreshListView) findView(R.id.anime_prlv_episodes);
        // getLoadingLayoutProxy(false, true) picks only the bottom (pull-up) loading layout, so
        // these labels show only when loading more.
        episodeList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        episodeList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        episodeList.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // The adapter reads the loader's list itself rather than a copy, so after the loader
        // appends a page, notifyDataSetChanged is enough.
        episodeAdapter = new AnimeVideoRowAdapter(this, detailLoader.videos);
        episodeList.setAdapter(episodeAdapter);
        episodeList.setOnRefreshListener(this);

        //订阅视频列表相关
        subscription = EventBus.getDefault()
                .observe(AnimeDetail.class)
                .subscribe(new Consumer<AnimeDetail>() {
                    @Override
                    public void accept(AnimeDetail animeDetail) throws Exception {

                        // The spinner is ended for every posted result, including the empty one
                        // the loader posts when there are no more pages.
                        episodeList.onRefreshComplete();

                        // An empty result, such as the new AnimeDetail the loader posts once the
                        // last page had has_more false, shows the toast and skips the redraw.
                        if (animeDetail.isEmpty()) {
                            ToastUtil.show("没有更多数据了");
                        } else {
                            episodeAdapter.notifyDataSetChanged();
                        }
                    }
                });

        // The first page loads with the loading dialog on, and its request builder goes to
        // addRequest. Pull-up loads pass false and ignore the returned builder.
        addRequest(detailLoader.load(true));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the next page without a dialog. If the previous page said there are no more,
        // the loader posts an empty result at once, which ends the spinner.
        detailLoader.load(false);
    }

    @Override
    public void onClick(View view) {
        if (R.id.anime_iv_back == view.getId()) {//返回
            onBackPressed();
        }
    }
}
