package com.syridex.core.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.h.a.b.a.d_2;

public class BaseFragment extends d_2 {

    protected Activity activity;

    protected <T extends View> T findView(View view, int id) {

        return (T) view.findViewById(id);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // The cast throws ClassCastException if the context passed in is not an Activity.
        activity = (Activity) context;
    }
}
