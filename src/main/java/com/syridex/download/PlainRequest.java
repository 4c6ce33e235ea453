package com.syridex.download;

import android.support.annotation.ac;
import android.text.TextUtils;

import com.syridex.common.cache.CacheManager;
import com.syridex.common.http.CookieStore;
import com.syridex.common.http.HttpClient;
import com.syridex.core.CoreApplication;
import com.syridex.core.util.MiPushHelper;
import com.syridex.c.error.ErrorResponseException;
import com.syridex.c.error.ParseException;
import com.syridex.c.error.ServerException;
import com.syridex.c.model.ApiResult;
import com.syridex.event.user.AskSigninEvent;
import com.syridex.event.user.BuyToCompleteEvent;
import com.syridex.event.user.LimitRestEvent;
import com.syridex.rx.EventBus;

import d.ad;

import io.a.k_2;
import io.a.l_2;
import io.a.m_2;

public class PlainRequest extends HttpRequestBuilder {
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
            case 2:
                method = "POST";
                break;
        }
        return method;
    }

    public PlainRequest(com.h.a.b_2 request, int host, String method) {
        super(request, host, method);
    }

    public <T> PlainRequest startRequest(@ac final org.b.c_2<T> subscriber) {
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
                            emitter.a(new ServerException(PlainRequest.this, "你的网络好像出问题了\n检查后点击按钮重试"));
                        }
                    } else {
                        if (response.d()) {
                            String body = null;
                            try {
                                body = response.h().g();
                            } catch (Exception e) {
                                // an unreadable body is treated as empty
                            }
                            if (!TextUtils.isEmpty(body)) {
                                ApiResult result = ApiResult.parse(body);
                                if (10 == result.code || login) {
                                    CookieStore.save(response.a("Set-Cookie"));
                                    MiPushHelper.syncPushAccount();
                                }

                                if (10 == result.code && !login)
                                    EventBus.getDefault().post(new AskSigninEvent());


                                switch (result.code) {
                                    case 0:
                                    case 10: {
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
                                    }
                                    break;
                                    case 1: {
                                        throw new ParseException(result.text + "，");
                                    }
                                    case 1000:
                                        EventBus.getDefault().post(new LimitRestEvent());
                                        break;
                                    case 3000:
                                        EventBus.getDefault().post(new BuyToCompleteEvent());
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                cacheResponse = (T) new Object();
                            }
                        }
                        if (null == cacheResponse) {
                            emitter.a(new ErrorResponseException(PlainRequest.this, "response is wrong, please check network"));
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
}
