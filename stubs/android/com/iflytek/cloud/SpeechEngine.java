// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): the parameters every engine
// keeps, the main thread its listeners are called on, and its end: a destroyed engine does nothing.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SpeechEngine {

    protected final Map<String, String> params = new HashMap<>();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected boolean destroyed;

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
    }

    /** Writes half a second of silence as a 16 kHz WAV file. */
    protected static void writeWav(String path) throws IOException {
        int samples = 8000, bytes = samples * 2;
        byte[] wav = new byte[44 + bytes];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(wav);
        }
    }
}
