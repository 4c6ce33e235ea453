package com.syridex.english.qupeiyin.xiaoxue.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.syridex.core.CoreApplication;
import com.syridex.corenew.holder.ValueHolder;
import com.syridex.rx.EventBus2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers the pay result here; its errCode (0 paid, -1 failed, -2 cancelled) goes on the bus
 * as a ValueHolder for the purchase screen.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreApplication.wxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus2.post(new ValueHolder(resp.errCode));
        }
    }
}
