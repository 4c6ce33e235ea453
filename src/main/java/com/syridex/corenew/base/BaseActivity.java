/*
 * Base activity that builds a shared frame of a content container and a loading overlay, then
 * inflates the subclass layout into that container. onCreate runs in a fixed order: event
 * subscriptions, the initEvents hook, the base layout, initViews, then initData. A ServerException
 * on the bus opens a retry dialog only while this activity is resumed and only for requests
 * registered through addRequest. The class also records itself as the application's current
 * activity while resumed. It allows one activity launch at a time until it resumes again or
 * receives a result.
 */
package com.syridex.corenew.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syridex.core.CoreApplication;
import com.syridex.core.util.DialogUtils;
import com.syridex.corenew.ResourceIds;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.c.error.ServerException;
import com.syridex.rx.EventBus;
import com.syridex.rx.EventBus2;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {

    protected Handler handler;
    protected FrameLayout contentLayout;
    protected View loadingLayout;
    protected Animatable loadingAnimation;
    private Dialog eventDialog;
    private ServerException failedEvent;
    protected boolean finishing;
    protected boolean resumed;
    /**
     * Cleared after each launch and set again in onResume and onActivityResult, so a double tap
     * starts only one activity.
     */
    private boolean canStartActivity = true;
    /**
     * Every bus subscription made through subscribe, all disposed together in cancelRequests.
     */
    protected List<Disposable> subscriptions;
    /**
     * Requests registered with addRequest; a ServerException whose request is not in this list is
     * ignored here.
     */
    protected List<HttpRequestBuilder> requests;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        subscriptions = new ArrayList<>();
        requests = new ArrayList<>();

        subscribe(ServerException.class, new Consumer<ServerException>() {
            @Override
            public void accept(ServerException event) throws Exception {
                if(resumed && requests.contains(event.request))
                    showEventDialog(event);
            }
        });
        initEvents();
        // The base layout must be set before initBaseViews looks up its container and overlay, and
        // initViews runs afterwards so that subclass views exist.
        setContentView(ResourceIds.LayoutIds.activity_base_sub);
        initBaseViews();
        initViews();
        initData();
    }

    protected <T> void subscribe(Class<T> cls, Consumer<? super T> action) {
        // Events are delivered on the main thread, and the Disposable is kept so cancelRequests
        // can end it.
        Disposable subscription = EventBus.getDefault().toObservable(cls).observeOn(AndroidSchedulers.mainThread()).subscribe(action);
        subscriptions.add(subscription);
    }

    protected void initEvents() {}

    protected void initData() {}

    private void initBaseViews(){
        contentLayout = findView(ResourceIds.Ids.base_layout_content);
        // Inflating with attachToRoot false still applies contentLayout's layout params; the view
        // is then added explicitly.
        View sub = LayoutInflater.from(this).inflate(getLayoutId(), contentLayout, false);
        contentLayout.addView(sub);

        loadingLayout= findView(ResourceIds.Ids.loading_layout);
        ImageView loadingIv = findView(ResourceIds.Ids.loading_view);

        // The cast requires the loading image's drawable to be an AnimationDrawable.
        loadingAnimation= (AnimationDrawable) loadingIv.getDrawable();
        // Swallow touches while the loading overlay is shown
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected void addRequest(HttpRequestBuilder request){
        if (request != null)
            requests.add(request);
    }

    private void showEventDialog(final ServerException exception) {
        // The dialog is built once and only re-shown afterwards; retry runs the latest failed request.
        failedEvent = exception;
        if (eventDialog == null) {
            eventDialog = DialogUtils.showRetryDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog(eventDialog);
                    failedEvent.request.execute();
                }
            });
        }else{
            eventDialog.show();
        }
    }

    @Override
    protected void onResume() {

        canStartActivity = true;
        resumed = true;
        MobclickAgent.onResume(this);
        super.onResume();
        // Set after super.onResume; MainApplication shows its login and retry dialogs on this
        // activity.
        CoreApplication.instance.currentActivity = this;
    }

    @Override
    protected void onPause() {
        resumed = false;
        MobclickAgent.onPause(this);
        super.onPause();
        // The field is cleared only if it still points to this activity, so another activity's
        // entry is left alone.
        if (CoreApplication.instance.currentActivity == this)
            CoreApplication.instance.currentActivity = null;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the activity dismisses the retry dialog and disposes all bus subscriptions.
        closeDialog(eventDialog);
        cancelRequests();
    }

    @Override
    public void startActivity(Intent intent) {
        // Launches made while the flag is cleared are silently dropped.
        if (canStartActivity) {
            super.startActivity(intent);
            canStartActivity = false;
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (canStartActivity) {
            super.startActivityForResult(intent, requestCode);
            canStartActivity = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        canStartActivity = true;
    }

    protected void showLoading(){
        // On the main thread the overlay changes directly; from any other thread the change is
        // wrapped in a Runnable and posted through EventBus2.
        if(Looper.getMainLooper() == Looper.myLooper()){
            showLoadingView();
        }else{
            EventBus2.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingView();
                }
            });
        }

    }

    protected void hideLoading(){
        if(Looper.getMainLooper() == Looper.myLooper()){
            hideLoadingView();
        }else{
            EventBus2.post(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                }
            });
        }
    }

    private void showLoadingView(){
        // Does nothing before initBaseViews has run.
        if(loadingLayout != null){
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    private void hideLoadingView(){
        if(loadingLayout != null){
            loadingLayout.setVisibility(View.GONE);
            loadingAnimation.stop();
        }
    }
    protected <T extends View> T findView(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    protected <T extends View> T findViewIn(View parentView, int id) {
        return (T) parentView.findViewById(id);
    }

    /**
     * Disposes each live subscription, marks the activity as finishing, and calls finish.
     */
    protected void cancelRequests(){
        if(subscriptions!=null){
            for (Disposable subscription : subscriptions) {
                if(!subscription.isDisposed()) subscription.dispose();
            }
        }
        finishing = true;
        finish();
    }

    protected void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutId();

}
