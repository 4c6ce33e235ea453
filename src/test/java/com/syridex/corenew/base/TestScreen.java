/*
 * A bare BaseActivity with empty initViews and a stock dialog layout, whose track() lets tests
 * register requests through addRequest.
 */
package com.syridex.corenew.base;

import com.syridex.corenew.ResourceIds;
import com.syridex.download.HttpRequestBuilder;

/** The smallest screen on the app's screen base. */
public class TestScreen extends BaseActivity {

    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutIds.dialog_tips;
    }

    public void track(HttpRequestBuilder request) {
        addRequest(request);
    }
}
