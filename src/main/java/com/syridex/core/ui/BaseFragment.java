/*
 * Fragment base that keeps the attaching Context, cast to Activity, for subclasses and adds a
 * findViewById helper that casts to the caller's view type.
 */
package com.syridex.core.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;

public class BaseFragment extends RxFragment {

    protected Activity activity;

    protected <T extends View> T findView(View view, int id) {

        return (T) view.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
}
