package com.syridex.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.annotation.NonNull;

import com.syridex.common.net.ApiRequest;
import com.syridex.core.CoreApplication;
import com.syridex.rx.EventBus2;
import com.syridex.rx.ResponseCallback;

import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;

/**
 * Fluent builder for API requests. Setters return this for chaining, and subclasses supply
 * buildMethod and subscribe.
 */
public abstract class HttpRequestBuilder {

    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;

    protected boolean useCache;
    protected String tag;
    protected Type type;
    protected boolean forceUpdate;
    protected org.reactivestreams.Subscriber subscriber;
    protected boolean retry;
    protected boolean background;
    /**
     * Requests are async unless setAsync(false) is called.
     */
    protected boolean async = true;
    protected int requestMode = TYPE_GET;
    protected com.trello.rxlifecycle2.LifecycleProvider context;
    protected ApiRequest request;
    protected boolean showLoading;
    protected boolean cancelable;


    protected HttpRequestBuilder(com.trello.rxlifecycle2.LifecycleProvider context, int type, String apiName) {
        this.context = context;
        // buildMethod runs inside the superclass constructor, before a subclass's own fields are
        // initialised, so an override must not rely on them.
        this.request = ApiRequest.create(buildMethod(type), apiName);
    }

    public static HttpRequestBuilder create(com.trello.rxlifecycle2.LifecycleProvider context, int type, String apiName) {
        HttpRequestBuilder requestBuilder = null;
        // processType 0 gives LoginRequest and 1 gives PlainRequest. Any other value returns null,
        // and a chained call on it throws NullPointerException.
        if (CoreApplication.processType == CoreApplication.PROCESS_MAIN) {
            requestBuilder = new LoginRequest(context, type, apiName);
        } else if (CoreApplication.processType == CoreApplication.PROCESS_PUSH) {
            requestBuilder = new PlainRequest(context, type, apiName);
        }
        return requestBuilder;
    }

    /**
     * Same as create, with a null context.
     */
    public static HttpRequestBuilder createNoContext(int type, String apiName) {
        return create(null, type, apiName);
    }

    public HttpRequestBuilder setParams(String... params) {
        request.setParams(params);
        return this;
    }

    public HttpRequestBuilder setType(Type type) {
        this.type = type;
        return this;
    }

    public HttpRequestBuilder setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public HttpRequestBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public HttpRequestBuilder setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public HttpRequestBuilder setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    public HttpRequestBuilder setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    public HttpRequestBuilder setBackground(boolean background) {
        this.background = background;
        return this;
    }

    /**
     * Shows a loading dialog over the requesting screen (the context) from the start of the request
     * until its first answer or its end.
     */
    public HttpRequestBuilder showLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    /**
     * Lets back close the loading dialog (the request goes on).
     */
    public HttpRequestBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * The answers with a loading dialog around them when the builder or the callback asks for it
     * (showLoading, the callback's setShowLoading); called on the main thread as the request starts.
     */
    protected Flowable withLoading(Flowable answers) {
        boolean callbackAsks = subscriber instanceof ResponseCallback && ((ResponseCallback) subscriber).isShowLoading();
        if (!(showLoading || callbackAsks) || !(context instanceof Activity)) return answers;
        final ProgressDialog dialog = new ProgressDialog((Activity) context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        dialog.show();
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) dialog.dismiss();
            }
        };
        return answers.doOnNext(new Consumer() {
            @Override
            public void accept(Object answer) {
                EventBus2.post(hide);
            }
        }).doFinally(new Action() {
            @Override
            public void run() {
                EventBus2.post(hide);
            }
        });
    }

    public void execute() {
        subscribe(subscriber);
    }

    /** Shows the screen's loading overlay (if it has one) while a callback that asked for it waits. */
    public abstract <T> HttpRequestBuilder subscribe(@NonNull org.reactivestreams.Subscriber<T> subscriber);

    protected abstract String buildMethod(int type);
}
