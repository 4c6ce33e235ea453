// Stand-in for the Umeng share SDK (not served by any registry): keeps the platform keys.
package com.umeng.socialize;

public class PlatformConfig {

    public static String qqZoneId, qqZoneKey, weixinId, weixinSecret;

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
