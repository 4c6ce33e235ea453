/*
 * Application base that restores the saved user from preferences into the static currentUser. On
 * creation it subscribes to bus events that open login or network-retry dialogs on the current
 * foreground activity. login fetches user info through one shared request object. On success it
 * stores the user, posts LoginSuccessEvent and runs the most recent callback; on failure it posts
 * a RequestErrorEvent, which the same subscriptions turn into a retry dialog.
 */
package com.syridex.corenew.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.corenew.bean.NewUserInfo;
import com.syridex.core.CoreApplication;
import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;
import com.syridex.event.user.RequestErrorEvent;
import com.syridex.event.user.LoginEvent;
import com.syridex.event.user.OtherDeviceLoginEvent;
import com.syridex.event.user.ExpiredLoginEvent;
import com.syridex.event.user.LoginSuccessEvent;
import com.syridex.corenew.dialog.LoginDialog;
import com.syridex.corenew.dialog.NetworkRetryDialog;
import com.syridex.common.prefs.PreferenceStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public abstract class MainApplication extends CoreApplication {

    /**
     * Shared by the whole process; it stays null until a saved user is parsed or a login succeeds.
     */
    public static NewUserInfo currentUser;

    private static HttpRequestBuilder loginRequest;
    /**
     * Static and single-slot: a later login call replaces the callback of an earlier one that has
     * not finished.
     */
    private static LoginCallback loginCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        initEventSubscriptions();
    }

    @Override
    protected void loadSelfInfo() {
        // An empty or missing entry means no saved user, and currentUser is left untouched.
        String selfStr = PreferenceStore.getInstance().getString("selfinfo", "");
        if (!TextUtils.isEmpty(selfStr)) {
            try {
                Gson gson = new Gson();
                currentUser = gson.fromJson(selfStr, NewUserInfo.class);
            } catch (Exception e) {
                // Unparsable data is wiped so the next start does not try it again.
                currentUser = null;
                PreferenceStore.getInstance().putString("selfinfo", "");
            }
        }
    }

    @Override
    protected void loadConfig() {

    }

    @Override
    protected boolean checkAutoSignup() {
        return true;
    }

    @Override
    protected boolean hasLoginSession() {
        return false;
    }

    @Override
    protected int getProcessType() {
        return PROCESS_PUSH;
    }



    private void initEventSubscriptions() {
        EventBus.getDefault().toObservable(ExpiredLoginEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ExpiredLoginEvent>() {
            @Override
            public void accept(ExpiredLoginEvent tag) throws Exception {
                // The dialog needs the activity recorded by BaseActivity.onResume; with none in
                // the foreground, the event is dropped.
                if (CoreApplication.instance.currentActivity != null)
                    new LoginDialog(CoreApplication.instance.currentActivity, LoginDialog.REASON_EXPIRED).show();
            }
        });
        EventBus.getDefault().toObservable(OtherDeviceLoginEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OtherDeviceLoginEvent>() {
            @Override
            public void accept(OtherDeviceLoginEvent tag) throws Exception {
                if (CoreApplication.instance.currentActivity != null)
                    new LoginDialog(CoreApplication.instance.currentActivity, LoginDialog.REASON_OTHER_DEVICE).show();
            }
        });
        EventBus.getDefault().toObservable(LoginEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent tag) throws Exception {
                // A bus-triggered login passes no callback, which also discards any callback still
                // pending.
                login(null);
            }
        });
        EventBus.getDefault().toObservable(RequestErrorEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RequestErrorEvent>() {
            @Override
            public void accept(RequestErrorEvent event) throws Exception {
                if (CoreApplication.instance.currentActivity != null)
                    new NetworkRetryDialog(CoreApplication.instance.currentActivity, event.message, event.request, event.forceRetry).show();
            }
        });
    }

    public void login(final LoginCallback callback) {
        // The request is built once and kept; each call executes it again for its own callback.
        loginCallback = callback;
        if (loginRequest == null) {
            // The first call builds the request and subscribes the response handler; later calls
            // only run execute on the same request.
            loginRequest = HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, ApiConfig.DIANDU_URL);
            loginRequest.setRetry(true).setType(new TypeToken<NewUserInfo>() {
            }.getType()).setParams("action", "user_info").subscribe(new ResponseCallback<NewUserInfo>() {
                @Override
                public void onSuccess(NewUserInfo result) {
                    super.onSuccess(result);
                    currentUser = result;
                    // loadSelfInfo parses this stored string with Gson on the next start.
                    PreferenceStore.getInstance().putString("selfinfo", result.toString());
                    EventBus2.post(new LoginSuccessEvent());
                    // Reads the static field when the response arrives, so only the callback from
                    // the latest login call runs.
                    if (loginCallback != null)
                        loginCallback.onComplete();
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    // The error carries loginRequest with forceRetry true, and the
                    // RequestErrorEvent subscriber above shows a retry dialog for it.
                    EventBus2.post(new RequestErrorEvent(throwable.getMessage(), loginRequest, true));
                }
            }.setShowError(false));
        } else {
            loginRequest.execute();
        }
    }
}
