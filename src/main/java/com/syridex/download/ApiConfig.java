/*
 * Holds the server base addresses and builds every endpoint URL by appending a path to the mutable
 * ROOT_URL. The endpoint fields are computed once when the class loads. Code that points ROOT_URL
 * at another base must then call refreshUrls, or the endpoints keep the old base.
 */
package com.syridex.download;

public class ApiConfig {
    public static final String API_VERSION = "v1.2";
    public static final String LOCAL_API_URL = "http://192.168.1.21/api/v1.2";
    public static final String BACKUP_API_URL = "http://203.0.113.7/api/v1.2";
    public static final String API_URL = "https://www.apiserver.example/api/v1.2";
    public static final String IP_API_URL = "https://203.0.113.166/api/v1.2";
    public static final String STATIC_CONFIG_URL = "https://cdn.appconfig.example/en/config/config.json";

    /**
     * Mutable base, starting as API_URL; none of the derived fields below follow a change to it
     * until refreshUrls runs.
     */
    public static String ROOT_URL = API_URL;

    /**
     * Static fields initialize in textual order, so HIMI_URL is set before the endpoints below
     * that append to it.
     */
    public static String HIMI_URL = ROOT_URL + "/himi";
    public static String USER_URL = HIMI_URL + "/user";
    public static String VERIFY_SMS_URL = ROOT_URL + "/verifysms";
    public static String BOOK_URL = HIMI_URL + "/book";
    public static String INDEX_URL = HIMI_URL + "/picbook";
    public static String DUBBING_URL = HIMI_URL + "/dubbing";
    public static String PLAN_URL = HIMI_URL + "/plan";
    public static String DIANDU_URL = HIMI_URL + "/diandu";
    public static String LOG_URL = ROOT_URL + "/log";

    public static String PREBUY_DIAMONDS_URL = ROOT_URL + "/android/prebuy/himi_diamonds";
    public static String BUY_DIAMONDS_URL = ROOT_URL + "/android/buy/himi_diamonds";
    public static String PREBUY_VIP_URL = ROOT_URL + "/android/prebuy/english_vip";
    public static String BUY_VIP_URL = ROOT_URL + "/android/buy/english_vip";

    public static String APP_VERSION_URL = ROOT_URL + "/app_version";

    public static String PUSH_URL = ROOT_URL + "/push";

    public static void refreshUrls() {
        // HIMI_URL is reassigned first because the endpoints after it append to its new value;
        // e.g. with ROOT_URL set to LOCAL_API_URL, USER_URL becomes LOCAL_API_URL + "/himi/user".
        HIMI_URL = ROOT_URL + "/himi";
        USER_URL = HIMI_URL + "/user";
        VERIFY_SMS_URL = ROOT_URL + "/verifysms";
        BOOK_URL = HIMI_URL + "/book";
        INDEX_URL = HIMI_URL + "/picbook";
        DUBBING_URL = HIMI_URL + "/dubbing";
        PLAN_URL = HIMI_URL + "/plan";
        DIANDU_URL = HIMI_URL + "/diandu";
        LOG_URL = ROOT_URL + "/log";
        PREBUY_DIAMONDS_URL = ROOT_URL + "/android/prebuy/himi_diamonds";
        BUY_DIAMONDS_URL = ROOT_URL + "/android/buy/himi_diamonds";
        PREBUY_VIP_URL = ROOT_URL + "/android/prebuy/english_vip";
        BUY_VIP_URL = ROOT_URL + "/android/buy/english_vip";
        APP_VERSION_URL = ROOT_URL + "/app_version";
        PUSH_URL = ROOT_URL + "/push";
    }


}
