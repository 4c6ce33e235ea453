/*
 * Lists song menus in a list that loads more when pulled up, backed by a SongMenuLoader, with
 * shooting-star particles over a decor view and background music tied to the screen's lifecycle.
 * Loader events arrive through the EventBus subscription. Instead of redrawing at once, the
 * subscriber queues a delayed message on the handler, so events posted close together end in one
 * notifyDataSetChanged. The sound at soundPath plays only while the PreferenceStore flag is unset.
 * BgmManager is resumed, paused and released with this instance's sessionKey, and onDestroy tears
 * down the subscription, particles, sounds and pending message.
 */
package com.syridex.songs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.plattysoft.leonids.ParticleSystem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseActivity;
import com.syridex.core.sound.SoundManager;
import com.syridex.core.util.BgmManager;
import com.syridex.corenew.user.event.SongReportEvent;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.songs.SongResources;
import com.syridex.songs.adapter.SongMenuListAdapter;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.data.SongMenuLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SongMenuActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private SongMenuListAdapter adapter;
    private PullToRefreshListView menuList;
    private SongMenuLoader loader;
    private View decorView;
    private ParticleSystem particles;
    private final String soundPath = "sound/Songs.mp3";
    /**
     * Generated once per activity instance and passed to every BgmManager call, so resume, pause
     * and release all name the same session.
     */
    private final String sessionKey = BgmManager.generateKey(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(SongResources.layout.song_activity_menu);
        setupViews();
    }

    private ParticleSystem createParticles() {
        // Up to 12 particles at once, each living 10000 ms, scaled between 0.5 and 1.1 and
        // launched at a fixed 30 degrees with speed 0.09 to 0.18 and a tiny acceleration.
        ParticleSystem shootingStars = new ParticleSystem(this, 12, LayoutInflaterProvider.getDrawable(SongResources.drawable.spacestation_shootingstar), 10000L).setSpeedByComponentsRange(-0.01f, 0.01f, -0.01f, 0.002f).setScaleRange(0.5f, 1.1f).setAccelerationModuleAndAndAngleRange(2.0E-7f, 0.0000003f, 0, 0).setInitialRotationRange(30, 30).setSpeedModuleAndAngleRange(0.09f, 0.18f, 30, 30);
        // Emits 2 particles per second from decorView's top edge, so decorView must already be
        // found; setupViews assigns it before posting the delayed call.
        shootingStars.emitWithGravity(decorView, Gravity.TOP, 2);
        return shootingStars;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is stored under the class's simple name and written right after the first play,
        // so later resumes skip the sound while that stored value stays true.
        if (!PreferenceStore.getInstance().getBoolean(this.getClass().getSimpleName(),false)) {
            SoundManager.instance().play(soundPath, false, true);

            PreferenceStore.getInstance().putBoolean(this.getClass().getSimpleName(),true);
        }
        BgmManager.resume(sessionKey);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SoundManager.instance().playOnce(soundPath);
        BgmManager.pause(sessionKey);
    }

    private void setupViews() {
        loader = new SongMenuLoader(this);
        findView(SongResources.id.song_iv_back).setOnClickListener(this);
        menuList = (PullToRefreshListView) findView(SongResources.id.song_lv_menu);
        // Shares loader.songs, so applyMenu's clear and append change what the adapter shows.
        adapter = new SongMenuListAdapter(this, loader.songs);
        menuList.setAdapter(adapter);
        menuList.setOnRefreshListener(this);
        menuList.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d");
        menuList.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
        menuList.getLoadingLayoutProxy(false, true).setReleaseLabel("\u653e\u5f00\u4ee5\u52a0\u8f7d");
        decorView = findView(SongResources.id.anim_decore_view);
        subscription = EventBus.getInstance().observe(SongMenuData.class).subscribe(new Consumer<SongMenuData>() {
            @Override
            public void accept(SongMenuData menuData) throws Exception {
                menuList.onRefreshComplete();
                if (menuData.isEmpty()) {
                    ToastUtil.show("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    return;
                }
                // Drops any refresh already queued and queues a new one 200 ms later. For example,
                // the bundled first page and a network reply arriving within 200 ms each cancel
                // and requeue, and only one notifyDataSetChanged runs.
                handler.removeMessages(refreshMessage);
                handler.sendEmptyMessageDelayed(refreshMessage, 200);
            }
        });
        // Called after subscribing because the first call applies the bundled page synchronously
        // and posts its event inside this call.
        loader.loadMenu(true);
        // Particles are created one second after setup unless the screen is gone by then, so
        // onDestroy checks for null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) particles = createParticles();
            }
        }, 1000);
    }


    private Disposable subscription;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        if (particles != null) {
            particles.cancel();
        }

        SoundManager.instance().release(soundPath);
        BgmManager.release(sessionKey);

        // A refresh still queued here would otherwise reach handleMessage and touch the adapter
        // after the screen is gone.
        handler.removeMessages(refreshMessage);

        // Posts a SongReportEvent on EventBus2 every time this screen is destroyed.
        EventBus2.post(new SongReportEvent());

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Loads the next page without the loading indicator; once no pages remain, the loader only
        // posts the empty event that shows the toast.
        loader.loadMenu(false);
    }

    private final int refreshMessage = 1;
    /**
     * Created with the field initializers, before onCreate, on the thread that constructs the
     * activity, so it already exists when the subscriber first uses it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshMessage) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (SongResources.id.song_iv_back == v.getId()) {
            onBackPressed();
        }
    }
}
