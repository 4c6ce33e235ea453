/*
 * Sends general API requests as an RxJava Flowable, following the same flow as LoginRequest: an
 * optional cached value first, then a blocking HTTP call on an io thread and the parsed answer.
 * Failures reach the subscriber through onError. Server codes mostly become events for other
 * components rather than changing the session. The exception is a retry answer, or the retry flag,
 * which stores the returned cookie. An empty body counts as success with no value unless
 * forceUpdate is set.
 */
package com.syridex.download;

import android.support.annotation.NonNull;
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

import okhttp3.Response;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public class PlainRequest extends HttpRequestBuilder {
    @Override
    public HttpRequestBuilder subscribe(@NonNull org.reactivestreams.Subscriber subscriber) {
        return startRequest(subscriber);
    }

    /**
     * Returns the HTTP method used for the given action.
     */
    @Override
    protected String buildMethod(int action) {
        // Only TYPE_POST yields POST; every other action is sent as GET.
        requestMode = action;
        String method = "GET";
        switch (action) {
            case TYPE_POST:
                method = "POST";
                break;
        }
        return method;
    }

    public PlainRequest(com.trello.rxlifecycle2.LifecycleProvider context, int type, String apiName) {
        super(context, type, apiName);
    }

    /**
     * Without forceUpdate a subscriber may get the cached value and then the fresh one; with
     * forceUpdate it gets a single value at the end. The builder is returned for chaining.
     */
    public <T> PlainRequest startRequest(@NonNull final org.reactivestreams.Subscriber<T> subscriber) {
        this.subscriber = subscriber;
        Flowable observable = Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                T cacheResponse = null;
                String key = null;
                if (useCache) {
                    key = request.getCacheKey();
                    String cacheContent = CacheManager.getInstance().get(key);
                    if (!TextUtils.isEmpty(cacheContent)) {
                        ApiResult result = ApiResult.parse(cacheContent);
                        // The cached result's hash is added whenever a cached body exists,
                        // whatever its code.
                        request.addParam("hash", result.hash);
                        if (result.code == ApiResult.CODE_OK && null != type) {
                            try {
                                cacheResponse = new com.google.gson.Gson().fromJson(result.detail, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A body that no longer parses is blanked, so later calls skip it.
                                CacheManager.getInstance().put(key, "");
                            }
                            if (!forceUpdate && null != cacheResponse) emitter.onNext(cacheResponse);
                        }
                    }
                }
                HttpClient httpClient = HttpClient.getInstance();
                httpClient.setContext(CoreApplication.getContext());
                Response response = null;
                try {
                    // Exceptions are swallowed; a null response falls to the cached value or a
                    // ServerException below.
                    response = httpClient.execute(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!emitter.isCancelled()) {
                    if (null == response) {
                        if (null != cacheResponse) {
                            emitter.onNext(cacheResponse);
                        } else {
                            emitter.onError(new ServerException(PlainRequest.this, "你的网络好像出问题了\n检查后点击按钮重试"));
                        }
                    } else {
                        if (response.isSuccessful()) {
                            String body = null;
                            try {
                                // Reading the body can fail if the connection drops mid-transfer;
                                // the throw reaches onError through Flowable.create.
                                body = response.body().string();
                            } catch (Exception e) {
                                // an unreadable body fails like a request that got no response
                                throw new ServerException(PlainRequest.this, "你的网络好像出问题了\n检查后点击按钮重试");
                            }
                            if (!TextUtils.isEmpty(body)) {
                                ApiResult result = ApiResult.parse(body);
                                // A retry code, or the retry flag set on this builder, stores the
                                // Set-Cookie header and resyncs the push account.
                                if (ApiResult.CODE_RETRY == result.code || retry) {
                                    CookieStore.save(response.header("Set-Cookie"));
                                    MiPushHelper.syncPushAccount();
                                }

                                // When the retry flag is off, a retry code also posts
                                // AskSigninEvent.
                                if (ApiResult.CODE_RETRY == result.code && !retry)
                                    EventBus.getDefault().post(new AskSigninEvent());


                                switch (result.code) {
                                    case ApiResult.CODE_OK:
                                    // A retry answer still carries data, so it is parsed, emitted
                                    // and cached like OK.
                                    case ApiResult.CODE_RETRY: {
                                        if (type != null) {
                                            try {
                                                cacheResponse = new com.google.gson.Gson().fromJson(result.detail, type);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (!forceUpdate && cacheResponse != null)
                                                emitter.onNext(cacheResponse);
                                        }
                                        // The raw body is stored, so the next call can reparse it
                                        // and send its hash.
                                        if (useCache) CacheManager.getInstance().put(key, body);
                                    }
                                    break;
                                    case ApiResult.CODE_WARN: {
                                        // Delivered to onError; the message is the server text
                                        // with a full-width comma appended.
                                        throw new ParseException(result.text + "，");
                                    }
                                    // Codes 1000 and 3000 only post events; with no cached value,
                                    // the check below then reports an error.
                                    case 1000:
                                        EventBus.getDefault().post(new LimitRestEvent());
                                        break;
                                    case 3000:
                                        EventBus.getDefault().post(new BuyToCompleteEvent());
                                        break;
                                    default:
                                        break;
                                }
                            } else if (!forceUpdate) {
                                // an empty body is no error; a forced update still needs its typed answer
                                cacheResponse = (T) new Object();
                            }
                        } else {
                            response.close();
                        }
                        // After a non-2xx status (closed above), a cached value is emitted when
                        // forceUpdate is set; with no cached value the subscriber gets this error.
                        if (null == cacheResponse) {
                            emitter.onError(new ErrorResponseException(PlainRequest.this, "response is wrong, please check network"));
                        } else if (forceUpdate) {
                            emitter.onNext(cacheResponse);
                        }
                    }
                }
                // the answers end here (after an error this does nothing)
                emitter.onComplete();
            }
        }, io.reactivex.BackpressureStrategy.BUFFER);
        if (null != context) {
            // A RxFragment ends the stream at fragment DESTROY; any other provider at activity
            // DESTROY.
            observable = observable.compose(context.bindUntilEvent((context instanceof com.trello.rxlifecycle2.components.support.RxFragment) ? com.trello.rxlifecycle2.android.FragmentEvent.DESTROY : com.trello.rxlifecycle2.android.ActivityEvent.DESTROY));
        }
        observable = withLoading(observable);
        // Work runs on an io thread; results reach the main thread only when async is set.
        observable.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(async ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.io()).subscribe(subscriber);
        return this;
    }
}
