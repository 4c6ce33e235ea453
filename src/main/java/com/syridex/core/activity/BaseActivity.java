package com.syridex.core.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.R;
import com.syridex.core.audio.AudioPlayer;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.util.DisplayUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Screen base of the media screens: the screen's layout in a frame with a loading overlay and a
 * load-error page that retries the screen's requests, view lookup, the screen's audio player,
 * subscriptions ended with the screen, and a swipe from the left edge to go back.
 */
public class BaseActivity extends RxAppCompatActivity implements AudioPlayer.Listener {

    protected AudioPlayer audioPlayer;
    protected CompositeDisposable disposables = new CompositeDisposable();
    private final List<HttpRequestBuilder> requests = new ArrayList<>();
    private GestureDetector slideBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAudioPlayer();
        slideBack = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e1.getX() < DisplayUtils.dpToPx(24) && velocityX > Math.abs(velocityY) && isSlideBackEnabled()) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /** Runs once the screen is created, to load what it shows. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadData();
    }

    protected void loadData() {
    }

    protected void setContentLayout(int layoutId) {
        setContentView(R.layout.activity_base_sub);
        ViewGroup content = findView(R.id.base_layout_content);
        content.addView(LayoutInflater.from(this).inflate(layoutId, content, false));
        findView(R.id.load_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                for (HttpRequestBuilder request : requests) {
                    request.execute();
                }
            }
        });
    }

    /** Keeps a request, so that the load-error page can run it again. */
    protected void addRequest(HttpRequestBuilder request) {
        if (request != null) requests.add(request);
    }

    protected void showLoading() {
        findView(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        findView(R.id.loading_layout).setVisibility(View.GONE);
    }

    protected void showLoadError() {
        hideLoading();
        findView(R.id.load_error).setVisibility(View.VISIBLE);
    }

    protected void initAudioPlayer() {
        audioPlayer = new AudioPlayer();
        audioPlayer.setListener(this);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onPlayComplete(MediaPlayer mp) {
    }

    protected boolean isSlideBackEnabled() {
        return true;
    }

    /** Called by a screen once its views are set up. */
    protected void onViewsReady() {
    }

    /** Called by a screen once it has sized its views after the first layout. */
    protected void onLayoutDone() {
    }

    /** A screen that returns false handles its own back, help and share buttons. */
    protected boolean useBaseBehavior() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return slideBack.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayer.stop();
        disposables.dispose();
    }
}
