/*
 * Sends account requests through the shared HTTP client as an RxJava Flowable: a cached result
 * first when caching is on, then the network result. buildMethod records the action in
 * requestMode. After a successful answer, startRequest reads requestMode to store the session
 * cookie and user info, or to clear them. Server codes drive the session: a retry code starts an
 * automatic sign-in through login, and codes 1000 to 1002 run logout, which clears the session and
 * then signs in again. isNetworkAvailable is a separate connectivity check.
 */
package com.syridex.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syridex.common.cache.CacheManager;
import com.syridex.common.http.CookieStore;
import com.syridex.common.http.HttpClient;
import com.syridex.common.prefs.PreferenceStore;
import com.syridex.core.CoreApplication;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.MiPushHelper;
import com.syridex.c.error.ErrorResponseException;
import com.syridex.c.error.ParseException;
import com.syridex.c.error.ServerException;
import com.syridex.c.model.ApiResult;
import com.syridex.rx.EventBus;
import com.syridex.rx.ResponseCallback;
import com.syridex.rx.event.LoginEvent;
import com.syridex.rx.event.LogoutEvent;
import com.syridex.rx.event.SessionExpiredEvent;

import okhttp3.Response;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public class LoginRequest extends HttpRequestBuilder {
    /**
     * These modes reach buildMethod as actions in the same switch as the inherited TYPE_POST, so
     * their values must differ from it or the case labels would clash.
     */
    public static final int MODE_LOGIN = 100, MODE_LOGOUT = 101, MODE_REGISTER = 102;
    /**
     * Maps to GET in buildMethod but, like login and register, saves the cookie and selfinfo on an
     * OK answer.
     */
    public static final int MODE_SAVE_SESSION = 1103;

    @Override
    public HttpRequestBuilder subscribe(@NonNull org.reactivestreams.Subscriber subscriber) {
        return startRequest(subscriber);
    }

    /**
     * Returns the HTTP method used for the given action.
     */
    @Override
    protected String buildMethod(int action) {
        // The action is kept in requestMode, which startRequest later reads. For example,
        // MODE_LOGIN (100) gives POST, while MODE_LOGOUT (101) and MODE_SAVE_SESSION (1103) fall
        // through to GET.
        requestMode = action;
        String method = "GET";
        switch (action) {
            case MODE_REGISTER:
            case MODE_LOGIN:
            case TYPE_POST:
                method = "POST";
                break;
        }
        return method;
    }

    public LoginRequest(com.trello.rxlifecycle2.LifecycleProvider context, int type, String apiName) {
        super(context, type, apiName);
    }

    /**
     * The Flowable body runs on an io thread: it may emit a cached value, then makes the blocking
     * HTTP call and emits the parsed answer. Without forceUpdate a subscriber can get two onNext
     * calls (cached, then fresh); with forceUpdate it gets one, at the end. The chain is tied to
     * the caller's lifecycle, wrapped by withLoading and subscribed at once.
     */
    public <T> LoginRequest startRequest(@NonNull final org.reactivestreams.Subscriber<T> subscriber) {
        this.subscriber = subscriber;
        Flowable observable = Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                T cacheResponse = null;
                String key = null;
                if (useCache) {
                    key = request.getCacheKey();
                    // The cache holds the raw response body, so it is parsed with ApiResult.parse
                    // exactly like a network answer.
                    String cacheContent = CacheManager.getInstance().get(key);
                    if (!TextUtils.isEmpty(cacheContent)) {
                        ApiResult result = ApiResult.parse(cacheContent);
                        // The cached result's hash goes out with the request whenever a cached
                        // body exists, even if its code is not OK.
                        request.addParam("hash", result.hash);
                        if (result.code == ApiResult.CODE_OK && null != type) {
                            try {
                                cacheResponse = new com.google.gson.Gson().fromJson(result.detail, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that no longer parses into type is blanked, so the next
                                // call finds an empty entry and skips the cache.
                                CacheManager.getInstance().put(key, "");
                            }
                            // With forceUpdate the cached value is held back and emitted only at
                            // the end, if the network yields nothing newer.
                            if (!forceUpdate && null != cacheResponse) emitter.onNext(cacheResponse);
                        }
                    }
                }
                HttpClient httpClient = HttpClient.getInstance();
                httpClient.setContext(CoreApplication.getContext());
                Response response = null;
                try {
                    // Network exceptions are swallowed here; a null response is handled below as a
                    // failed request.
                    response = httpClient.execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the subscriber cancelled during the blocking call, nothing more is emitted.
                if (!emitter.isCancelled()) {
                    if (null == response) {
                        // Offline with a cached value, that value is emitted here, a second time
                        // when forceUpdate is off because it was already emitted above.
                        if (null != cacheResponse) {
                            emitter.onNext(cacheResponse);
                        } else {
                            emitter.onError(new ServerException(LoginRequest.this, "response is null,please check network"));
                        }
                    } else {
                        if (response.isSuccessful()) {
                            String body = response.body().string();
                            ApiResult result = ApiResult.parse(body);
                            switch (result.code) {
                                case ApiResult.CODE_RETRY:
                                    // sign in again, then handle the result like a success
                                    login(context);
                                case ApiResult.CODE_OK:
                                    switch (requestMode) {
                                        case MODE_LOGIN:
                                        case MODE_REGISTER:
                                        case MODE_SAVE_SESSION:
                                            // Session modes store the Set-Cookie header and the
                                            // raw detail JSON under "selfinfo" before the value is
                                            // emitted below.
                                            CookieStore.save(response.header("Set-Cookie"));
                                            PreferenceStore.getInstance().putString("selfinfo", result.detail);
                                            break;
                                        case MODE_LOGOUT:
                                            // Clears the local session, then starts a new
                                            // automatic sign-in.
                                            logout();
                                            break;
                                        default:
                                            break;
                                    }
                                    if (type != null) {
                                        try {
                                            cacheResponse = new com.google.gson.Gson().fromJson(result.detail, type);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!forceUpdate && cacheResponse != null)
                                            emitter.onNext(cacheResponse);
                                    }
                                    // Only OK or retry bodies are cached; key is non-null here
                                    // because it is set whenever useCache is true.
                                    if (useCache) CacheManager.getInstance().put(key, body);
                                    break;
                                case ApiResult.CODE_WARN:
                                    // Thrown inside the Flowable.create body, RxJava delivers this
                                    // to onError with the server's text as its message.
                                    throw new ParseException(result.text);
                                case 1000:
                                case 1001:
                                case 1002:
                                    // These codes end the local session and start an automatic
                                    // sign-in.
                                    logout();
                                    break;
                                case 2000:
                                    // Only posts an event; cookie and stored user info stay as
                                    // they are.
                                    EventBus.getDefault().post(new SessionExpiredEvent());
                                    break;

                            }

                        } else {
                            response.close();
                        }
                        // If neither network nor cache produced a value, the subscriber gets an
                        // error, also after codes 1000 to 2000 or a non-2xx status. With
                        // forceUpdate the held value is emitted now: the fresh one, or the cached
                        // one if the network gave none.
                        if (null == cacheResponse) {
                            emitter.onError(new ErrorResponseException(LoginRequest.this, "response is wrong,please check network"));
                        } else if (forceUpdate) {
                            emitter.onNext(cacheResponse);
                        }
                    }
                }
                // the answers end here (after an error this does nothing)
                emitter.onComplete();
            }
        }, io.reactivex.BackpressureStrategy.BUFFER);
        // A RxFragment ends the stream at fragment DESTROY; any other provider at activity
        // DESTROY.
        if (null != context) {
            observable = observable.compose(context.bindUntilEvent((context instanceof com.trello.rxlifecycle2.components.support.RxFragment) ? com.trello.rxlifecycle2.android.FragmentEvent.DESTROY : com.trello.rxlifecycle2.android.ActivityEvent.DESTROY));
        }
        observable = withLoading(observable);
        // Work runs on an io thread; results arrive on the main thread only when async is set.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(async ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.io()).subscribe(subscriber);
        return this;
    }

    /**
     * LogoutEvent is posted only when a user was held and was not an auto sign-up. Ending with
     * login means every logout is followed by a fresh automatic sign-in.
     */
    private void logout() {
        CookieStore.clear();
        PreferenceStore.getInstance().putString("selfinfo", "");
        if (CoreApplication.selfInfo != null && !CoreApplication.selfInfo.auto_signup) {
            EventBus.getDefault().post(new LogoutEvent());
        }
        CoreApplication.selfInfo = null;
        login(context);
    }

    @Override
    public void execute() {
        // Runs the request again with the subscriber kept from the last startRequest call.
        startRequest(subscriber);
    }

    /**
     * Check the network connections
     *
     * @param context context used to reach the connectivity service
     * @return true if the active network is connected, false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts an automatic sign-in (action auto_signin) on USER_URL with caching off. MODE_LOGIN is
     * the action buildMethod maps to POST and startRequest treats as session-saving, so the cookie
     * and selfinfo are stored before onNext runs.
     */
    public static void login(com.trello.rxlifecycle2.LifecycleProvider context) {
        LoginRequest.create(context, LoginRequest.MODE_LOGIN, ApiConfig.USER_URL)
                .setUseCache(false)
                .setType(new com.google.gson.reflect.TypeToken<Selfinfo>() {
                }.getType())
                .setParams("action", "auto_signin")
                .subscribe(new ResponseCallback<Selfinfo>() {
                    @Override
                    public void onNext(Selfinfo entry) {
                        // The parsed Selfinfo becomes CoreApplication.selfInfo after the push
                        // account sync, and LoginEvent then notifies listeners.
                        super.onNext(entry);
                        MiPushHelper.syncPushAccount();
                        CoreApplication.selfInfo = entry;
                        EventBus.getDefault().post(new LoginEvent());
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                }.setShowError(false));
    }
}
