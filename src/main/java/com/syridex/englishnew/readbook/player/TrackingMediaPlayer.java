/*
 * A MediaPlayer that remembers whether setDataSource(String) last succeeded and with which path,
 * clearing both on reset so callers can query them.
 */
package com.syridex.englishnew.readbook.player;

import android.media.MediaPlayer;

import java.io.IOException;

public class TrackingMediaPlayer extends MediaPlayer {
    private MediaPlayer player;
    public TrackingMediaPlayer() {
        super();
        player = this;
    }
    private boolean dataSourceSet;
    private String dataSourcePath;
    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The fields are set only after the super call returns, so a throwing call leaves the
        // previous state. Other setDataSource overloads are not tracked.
        super.setDataSource(path);
        this.dataSourcePath = path;
        dataSourceSet = true;
    }

    public boolean isDataSourceSet() {
        return dataSourceSet;
    }
    public String getDataSourcePath() {
        return dataSourcePath;
    }

    @Override
    public void reset() {
        super.reset();
        this.dataSourcePath = null;
        this.dataSourceSet = false;
    }

}
