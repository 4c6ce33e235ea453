/*
 * Starts a WeChat payment from a server-issued order and checks whether WeChat is installed, both
 * through the shared CoreApplication.wxApi.
 */
package com.syridex.core.util;

import com.syridex.base.log.Logger;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtil;
import com.syridex.core.bean.WeChatOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * @描述： 微信类
 */

public class WeChatPayHelper {


    /**
     * 调取微信支付
     */
    public static void sendPayRequest(WeChatOrder.Orderinfo orderinfo) {
        // The order fields are copied one-to-one. packageValue is the fixed "Sign=WXPay", and
        // timestamp is turned into a string. The result of sendReq is only logged.
        PayReq request = new PayReq();
        request.appId = orderinfo.appid;
        request.partnerId = orderinfo.mch_id;
        request.prepayId = orderinfo.prepay_id;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = orderinfo.nonce_str;
        request.timeStamp = String.valueOf(orderinfo.timestamp);
        request.sign = orderinfo.sign;
        boolean sendStatus = CoreApplication.wxApi.sendReq(request);
        if (sendStatus) {
            Logger.info("payWeixin sendReq ok");
        } else {
            Logger.info("payWeixin sendReq fail");
        }
    }

    /**
     * 判断微信是否未安装
     */
    public static boolean isWeChatMissing() {
        // Returns true and shows a "WeChat not installed, please choose another method" toast when
        // WeChat is missing. Otherwise it returns false without a toast.
        boolean isMissingW = true;
        if (CoreApplication.wxApi.isWXAppInstalled()) {
            isMissingW = false;
        } else {
            isMissingW = true;
            ToastUtil.show("抱歉，您未安装微信\n更换方式继续购买哦~");
        }
        return isMissingW;
    }
}
