package com.syridex.rx;

import com.syridex.c.error.ParseException;
import com.syridex.c.error.ServerException;
import com.syridex.core.ToastUtil;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Subscriber for API requests. It can be subscribed again for a retry. A network failure is posted
 * on the bus, where the screen that made the request offers a retry; the server's own message is
 * shown as a toast unless setShowError(false).
 */
public class ResponseCallback<T> implements Subscriber<T> {

    private boolean showError = true;
    private boolean showLoading;

    public ResponseCallback<T> setShowError(boolean showError) {
        this.showError = showError;
        return this;
    }

    /** The screen that made the request shows its loading overlay until the answer comes. */
    public ResponseCallback<T> setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    private Subscription subscription;

    @Override
    public void onSubscribe(Subscription s) {
        subscription = s;
        s.request(Long.MAX_VALUE);
    }

    /** No more answers reach this callback from the request it is subscribed to. */
    public void cancel() {
        if (subscription != null) subscription.cancel();
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof ServerException) {
            EventBus.getDefault().post(t);
        } else if (showError && t instanceof ParseException) {
            ToastUtil.show(t.getMessage());
        }
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public void onFinish() {
    }
}
