package com.syridex.core.audio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background audio service; the application stops it when it terminates.
 */
public class AudioService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
