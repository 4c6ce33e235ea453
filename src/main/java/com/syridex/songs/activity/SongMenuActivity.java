package com.syridex.songs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.e.a.e_2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.util.LayoutInflaterProvider;
import com.syridex.core.ToastUtil;
import com.syridex.core.activity.BaseCompatActivity;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.util.SessionUtils;
import com.syridex.corenew.user.event.DefaultLoginEvent;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.songs.SongResources;
import com.syridex.songs.adapter.SongMenuListAdapter;
import com.syridex.songs.bean.SongMenuData;
import com.syridex.songs.data.SongMenuLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Lists songs with upward paging, plays an intro sound on the first resume and adds a particle
 * effect over the decor view.
 */
public class SongMenuActivity extends BaseCompatActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private SongMenuListAdapter adapter;
    private PullToRefreshListView menuList;
    private SongMenuLoader loader;
    private View decorView;
    private e_2 particles;
    private final String soundPath = "sound/Songs.mp3";
    /**
     * One key per activity instance: started on resume, paused on pause, stopped on destroy.
     */
    private final String sessionKey = SessionUtils.createSessionKey(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(SongResources.layout.song_activity_menu);
        setupViews();
    }

    private e_2 createParticles() {
        e_2 p2 = new e_2(this, 12, LayoutInflaterProvider.loadDrawable(SongResources.drawable.spacestation_shootingstar), 10000L).a(-0.01f, 0.01f, -0.01f, 0.002f).b(0.5f, 1.1f).b(2.0E-7f, 0.0000003f, 0, 0).a(30, 30).a(0.09f, 0.18f, 30, 30);
        p2.b(decorView, Gravity.TOP, 2);
        return p2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is keyed by the class's simple name and stored in preferences, so the sound
        // plays once per stored preferences, not once per launch.
        if (!PreferenceStore.getInstance().getBoolean(this.getClass().getSimpleName(),false)) {
            SoundManager.getInstance().play(soundPath, false);

            PreferenceStore.getInstance().putBoolean(this.getClass().getSimpleName(),true);
        }
        SessionUtils.start(sessionKey);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopped on pause so the sound does not keep playing while the screen is hidden.
        SoundManager.getInstance().stop(soundPath);
        SessionUtils.pause(sessionKey);
    }

    private void setupViews() {
        loader = new SongMenuLoader(this);
        findView(SongResources.id.song_iv_back).setOnClickListener(this);
        menuList = (PullToRefreshListView) findView(SongResources.id.song_lv_menu);
        adapter = new SongMenuListAdapter(this, loader.songs);
        menuList.setAdapter(adapter);
        menuList.setOnRefreshListener(this);
        menuList.getLoadingLayoutProxy(false, true).setPullLabel("\u4e0a\u62c9\u52a0\u8f7d");
        menuList.getLoadingLayoutProxy(false, true).setRefreshingLabel("\u6b63\u5728\u52a0\u8f7d...");
        menuList.getLoadingLayoutProxy(false, true).setReleaseLabel("\u653e\u5f00\u4ee5\u52a0\u8f7d");
        decorView = findView(SongResources.id.anim_decore_view);
        // Each SongMenuData event ends the pull spinner; an empty one means the last page was
        // reached.
        subscription = EventBus.getInstance().observe(SongMenuData.class).subscribe(new Consumer<SongMenuData>() {
            @Override
            public void accept(SongMenuData menuData) throws Exception {
                menuList.onRefreshComplete();
                if (menuData.isEmpty()) {
                    ToastUtil.show("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
                    return;
                }
                // Events within 200 ms of each other collapse into a single adapter refresh.
                handler.removeMessages(refreshMessage);
                handler.sendEmptyMessageDelayed(refreshMessage, 200);
            }
        });
        // Page 0 is first filled from the bundled asset inside loadMenu, then requested from the
        // network.
        loader.loadMenu(true);
        // Particles are created one second after setup, so onDestroy checks for null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                particles = createParticles();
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
            particles.b();
        }

        SoundManager.getInstance().release(soundPath);
        SessionUtils.stop(sessionKey);

        // Drops a pending refresh so the handler does not touch the adapter after destroy.
        handler.removeMessages(refreshMessage);

        // Posts a DefaultLoginEvent on EventBus2 every time this screen is destroyed.
        EventBus2.post(new DefaultLoginEvent());

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loader.loadMenu(false);
    }

    /**
     * Message id for the delayed adapter refresh.
     */
    private final int refreshMessage = 1;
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
