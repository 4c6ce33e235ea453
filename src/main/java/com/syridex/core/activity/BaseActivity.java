package com.syridex.core.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.syridex.core.audio.AudioPlayer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Screen base of the media screens: view lookup and the screen's audio player.
 */
public class BaseActivity extends RxAppCompatActivity implements AudioPlayer.Listener {

    protected AudioPlayer audioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAudioPlayer();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        audioPlayer.stop();
    }
}
