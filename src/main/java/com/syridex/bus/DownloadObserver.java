package com.syridex.bus;

import com.syridex.c.model.RequestState;
import com.syridex.download.DownloadManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Hands one download's events to its listener (on the thread they arrive on): subscribing is the
 * start, each state a progress step, completion the finish. The listener has no failure hook: a failed
 * or cancelled transfer just stops. The listener can be replaced while the download runs.
 */
public class DownloadObserver implements Observer<RequestState> {

    private DownloadManager.DownloadListener listener;

    public DownloadObserver(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    public void setListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(Disposable d) {
        listener.onStart();
    }

    @Override
    public void onNext(RequestState state) {
        listener.onProgress(state);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
        listener.onFinish();
    }
}
