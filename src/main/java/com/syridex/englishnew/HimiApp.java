package com.syridex.englishnew;

import com.syridex.corenew.base.LoginCallback;
import com.syridex.corenew.base.MainApplication;
import com.syridex.corenew.websocket.WebSocketManager;
import com.syridex.event.user.LoginSuccessEvent;
import com.syridex.event.user.UserInfoChangedEvent;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: signs the user in at start-up and lets screens wait for that.
 */
public class HimiApp extends MainApplication {

    public static HimiApp instance2;
    public static String packageName;
    public static String folderName = "com.syridex.english";
    public static String appId;

    private final List<LoginCallback> loginCallbacks = new ArrayList<>();
    private boolean userLoaded;

    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
        packageName = getPackageName();
        appId = wechatAppId;
        // A (re)loaded user, e.g. after signing in to another account, refreshes the screens showing it.
        EventBus.getDefault().toObservable(LoginSuccessEvent.class).subscribe(e -> EventBus2.post(new UserInfoChangedEvent()));
        login(new LoginCallback() {
            @Override
            public void onComplete() {
                userLoaded = true;
                // The command socket signs in with the session cookie, so it opens now.
                WebSocketManager.getInstance().connect();
                for (LoginCallback callback : new ArrayList<>(loginCallbacks)) {
                    callback.onComplete();
                }
                loginCallbacks.clear();
            }
        });
    }

    /**
     * Runs the callback once the user is loaded: now, or when the start-up sign-in completes.
     */
    public void addLoginCallback(LoginCallback callback) {
        if (userLoaded) {
            callback.onComplete();
        } else {
            loginCallbacks.add(callback);
        }
    }
}
