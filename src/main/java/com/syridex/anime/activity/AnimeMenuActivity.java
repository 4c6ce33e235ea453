/*
 * Lists cartoons in a pull-to-refresh list that loads more pages on pull-up, with the adapter
 * built over the loader's cartoons list. Menu data arrives on the event bus. Empty data shows a
 * "no more data" toast, and any other data schedules a redraw 200 ms later through a handler,
 * replacing a redraw still pending. Background music is started through SoundManager only while a
 * stored preference flag is unset, and it is resumed or paused with the screen through BgmManager.
 * onDestroy releases both sounds, disposes the subscription, drops pending redraws and posts a
 * CartoonReportEvent on the second bus.
 */
package com.syridex.anime.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.R;
import com.syridex.anime.adapter.AnimeMenuRowAdapter;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.anime.loader.AnimeMenuLoader;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.sound.SoundManager;
import com.syridex.core.util.BgmManager;
import com.syridex.corenew.user.event.CartoonReportEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AnimeMenuActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private AnimeMenuLoader menuLoader;
    private AnimeMenuRowAdapter menuAdapter;
    private PullToRefreshListView listView;
    private Disposable subscription;

    /**
     * Asset path of the background track. It is used for SoundManager play, playOnce and release
     * alike.
     */
    private final String bgmPath = "sound/Cartoons.mp3";
    /**
     * Key used for every BgmManager resume, pause and release call on this screen.
     */
    private final String bgmKey = BgmManager.generateKey(3);

    /**
     * Message code of the delayed list redraw, used to send, match and remove it.
     */
    private final int refreshWhat = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.anime_activity_menu);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //开播放
        if (!PreferenceStore.getInstance().getBoolean(getClass().getSimpleName(), false)) {
            SoundManager.instance().play(bgmPath, false, true);
            PreferenceStore.getInstance().putBoolean(getClass().getSimpleName(), true);
        }
        BgmManager.resume(bgmKey);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //关闭播放
        SoundManager.instance().playOnce(bgmPath);
        BgmManager.pause(bgmKey);
    }

    private void setupViews() {

        menuLoader = new AnimeMenuLoader(this);

        findView(R.id.anime_iv_back).setOnClickListener(this);

        listView = (PullToRefreshListView) findView(R.id.anime_lv_menu);

        //菜单列表
        menuAdapter = new AnimeMenuRowAdapter(this, menuLoader.cartoons);
        // The adapter reads the loader's cartoons list directly, so a redraw is all that is needed
        // after the loader changes it.
        listView.setAdapter(menuAdapter);
        listView.setOnRefreshListener(this);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        //订阅动画菜单数据
        subscription = EventBus.getDefault()
                .observe(AnimeMenuData.class)
                .subscribe(new Consumer<AnimeMenuData>() {
                    @Override
                    public void accept(AnimeMenuData animeMenuData) throws Exception {

                        // The spinner ends for every result, including the empty AnimeMenuData
                        // posted when there are no more pages.
                        listView.onRefreshComplete();

                        if (animeMenuData.isEmpty()) {
                            ToastUtil.show("没有更多数据了");
                        } else {
                            // Removing before sending keeps at most one redraw pending. For
                            // example, the local first page and the server's first page arriving
                            // within 200 ms give a single notifyDataSetChanged, 200 ms after the
                            // second.
                            refreshHandler.removeMessages(refreshWhat);
                            refreshHandler.sendEmptyMessageDelayed(refreshWhat, 200);
                        }
                    }
                });

        // For page 0 the loader applies local asset data and posts it before the network answer
        // comes.
        menuLoader.load(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.instance().release(bgmPath);
        BgmManager.release(bgmKey);
        if (subscription != null && !subscription.isDisposed()) subscription.dispose();
        // Removing the pending redraw keeps the handler from touching the adapter after the screen
        // is gone.
        refreshHandler.removeMessages(refreshWhat);

        // This is posted on EventBus2, a different bus from the EventBus that carries menu data.
        EventBus2.post(new CartoonReportEvent());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        menuLoader.load(false);
    }

    /**
     * A Handler built without a looper uses the looper of the thread that constructs the activity,
     * so handleMessage runs on that thread.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (R.id.anime_iv_back == view.getId()) {//返回
            onBackPressed();
        }
    }

}
