package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * A WeChat Pay order placed by the server; orderinfo holds what the app hands to WeChat.
 */
public class WeChatOrder implements UnMix {
    public Orderinfo orderinfo;

    public static class Orderinfo implements UnMix {
        public String appid;
        public String mch_id;
        public String prepay_id;
        public String nonce_str;
        public long timestamp;
        public String sign;
    }
}
