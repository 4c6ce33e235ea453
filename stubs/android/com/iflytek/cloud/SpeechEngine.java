// Stand-in for the iFlytek MSC SDK (a vendor jar no registry serves): the parameters every engine
// keeps, and the main thread its listeners are called on.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechEngine {

    protected final Map<String, String> params = new HashMap<>();
    protected final Handler handler = new Handler(Looper.getMainLooper());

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
    }
}
