package com.syridex.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ac;
import android.text.TextUtils;

import com.syridex.common.cache.CacheManager;
import com.syridex.common.http.CookieStore;
import com.syridex.common.http.HttpClient;
import com.syridex.common.pref.PreferenceStore;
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

import d.ad;

import io.a.k_2;
import io.a.l_2;
import io.a.m_2;

public class LoginRequest extends HttpRequestBuilder {
    public static final int MODE_LOGIN = 100, MODE_LOGOUT = 101, MODE_REGISTER = 102;
    public static final int MODE_SAVE_SESSION = 1103;

    @Override
    public HttpRequestBuilder subscribe(@ac org.b.c_2 subscriber) {
        return startRequest(subscriber);
    }

    /**
     * Returns the HTTP method used for the given action.
     */
    @Override
    protected String buildUrl(int action) {
        requestMode = action;
        String method = "GET";
        switch (action) {
            case MODE_REGISTER:
            case MODE_LOGIN:
            case 2:
                method = "POST";
                break;
        }
        return method;
    }

    public LoginRequest(com.h.a.b_2 request, int host, String method) {
        super(request, host, method);
    }

    public <T> LoginRequest startRequest(@ac final org.b.c_2<T> subscriber) {
        this.subscriber = subscriber;
        k_2 observable = k_2.a(new m_2<T>() {
            @Override
            public void a(l_2<T> emitter) throws Exception {
                T cacheResponse = null;
                String key = null;
                if (useCache) {
                    key = request.getCacheKey();
                    String cacheContent = CacheManager.getInstance().get(key);
                    if (!TextUtils.isEmpty(cacheContent)) {
                        ApiResult result = ApiResult.parse(cacheContent);
                        request.addParam("hash", result.hash);
                        if (result.code == 0 && null != type) {
                            try {
                                cacheResponse = new com.a.a.f().a(result.detail, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CacheManager.getInstance().put(key, "");
                            }
                            if (!forceUpdate && null != cacheResponse) emitter.a(cacheResponse);
                        }
                    }
                }
                HttpClient httpClient = HttpClient.getInstance();
                httpClient.setContext(CoreApplication.getContext());
                d.ad response = null;
                try {
                    response = httpClient.execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!emitter.c()) {
                    if (null == response) {
                        if (null != cacheResponse) {
                            emitter.a(cacheResponse);
                        } else {
                            emitter.a(new ServerException(LoginRequest.this, "response is null,please check network"));
                        }
                    } else {
                        if (response.d()) {
                            String body = response.h().g();
                            ApiResult result = ApiResult.parse(body);
                            switch (result.code) {
                                case 10:
                                    // sign in again, then handle the result like a success
                                    login(context);
                                case 0:
                                    switch (requestMode) {
                                        case MODE_LOGIN:
                                        case MODE_REGISTER:
                                        case MODE_SAVE_SESSION:
                                            CookieStore.save(response.a("Set-Cookie"));
                                            PreferenceStore.getInstance().putString("selfinfo", result.detail);
                                            break;
                                        case MODE_LOGOUT:
                                            logout();
                                            break;
                                        default:
                                            break;
                                    }
                                    if (type != null) {
                                        try {
                                            cacheResponse = new com.a.a.f().a(result.detail, type);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (!forceUpdate && cacheResponse != null)
                                            emitter.a(cacheResponse);
                                    }
                                    if (useCache) CacheManager.getInstance().put(key, body);
                                    break;
                                case 1:
                                    throw new ParseException(result.text);
                                case 1000:
                                case 1001:
                                case 1002:
                                    logout();
                                    break;
                                case 2000:
                                    EventBus.getDefault().post(new SessionExpiredEvent());
                                    break;

                            }

                        }
                        if (null == cacheResponse) {
                            emitter.a(new ErrorResponseException(LoginRequest.this, "response is wrong,please check network"));
                        } else if (forceUpdate) {
                            emitter.a(cacheResponse);
                        }
                    }
                }
            }
        }, io.a.b_2.BUFFER);
        if (null != context) {
            observable.a(context.a((context instanceof com.h.a.b.a.d_2) ? com.h.a.a.c_2.DESTROY : com.h.a.a.a_2.DESTROY));
        }
        observable.c(io.a.m.a_2.b()).a(async ? io.a.a.b.a_2.a() : io.a.m.a_2.b()).d(subscriber);
        return this;
    }

    private void logout() {
        CookieStore.clear();
        PreferenceStore.getInstance().putString("selfinfo", "");
        if (!CoreApplication.selfInfo.auto_signup) {
            EventBus.getDefault().post(new LogoutEvent());
        }
        CoreApplication.selfInfo = null;
        login(context);
    }

    @Override
    public void execute() {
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

    public static void login(com.h.a.b_2 request) {
        LoginRequest.create(request, LoginRequest.MODE_LOGIN, ApiConfig.USER_URL)
                .setUseCache(false)
                .setType(new com.a.a.c.a_2<Selfinfo>() {
                }.b())
                .addParams(new String[]{"action", "auto_signin"})
                .subscribe(new ResponseCallback<Selfinfo>() {
                    @Override
                    public void b_(Selfinfo entry) {
                        super.b_(entry);
                        MiPushHelper.syncPushAccount();
                        CoreApplication.selfInfo = entry;
                        EventBus.getDefault().post(new LoginEvent());
                    }

                    @Override
                    public void a(Throwable t) {
                        super.a(t);
                    }

                    @Override
                    public void r_() {
                        super.r_();
                    }
                }.setShowError(false));
    }
}
