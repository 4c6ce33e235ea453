/*
 * Holds a text, code, hash and detail read from one JSON object by the static parse method, next
 * to int constants for states, limits and codes.
 */
package com.syridex.c.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {


    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;


    public static final int LIMIT_SMALL = 10;
    public static final int LIMIT_MEDIUM = 1000;
    /**
     * Derived values: LIMIT_LARGE is 1001, LIMIT_XLARGE is 1002 and LIMIT_MAX is 2000.
     */
    public static final int LIMIT_LARGE = LIMIT_MEDIUM + 1;
    public static final int LIMIT_XLARGE = LIMIT_LARGE + 1;
    public static final int LIMIT_MAX = LIMIT_MEDIUM * 2;



    public static final int CODE_OK = 0;

    public static final int CODE_WARN = 1;

    public static final int CODE_RETRY = 10;

    public static final int CODE_SERVER = 1000;

    public static final int CODE_TIMEOUT = 3000;

    public String text;
    /**
     * Stays CODE_WARN only when parse hits bad JSON; otherwise optInt overwrites it, giving 0
     * (CODE_OK) when the key is absent.
     */
    public int code = CODE_WARN;

    public String hash;

    public String detail;



    /**
     * Malformed JSON is only printed, so the caller still gets a result, with null strings and
     * code CODE_WARN; missing keys give empty strings and 0.
     */
    public static ApiResult parse(String json) {
        ApiResult result = new ApiResult();
        try {
            JSONObject obj = new JSONObject(json);
            result.text = obj.optString("text");
            result.code = obj.optInt("code");
            result.hash = obj.optString("hash");
            result.detail = obj.optString("detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
