/*
 * Shows the VIP introduction layout. Its back and VIP buttons are wired to onClick in initViews.
 */
package com.syridex.englishnew.activity;

import android.view.View;

import com.syridex.corenew.base.BaseActivity;
import com.syridex.english.qupeiyin.xiaoxue.R;

public class VipIntroduceActivity extends BaseActivity implements
        View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_introduce;
    }

    @Override
    protected void initViews() {
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.btn_vip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered buttons only cancel pending requests through BaseActivity's
        // cancelRequests; nothing else happens on tap.
        switch (v.getId()) {
            case R.id.iv_back:
                cancelRequests();
                break;
            case R.id.btn_vip:
                cancelRequests();
                break;

            default:
                break;
        }
    }
}
