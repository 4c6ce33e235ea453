/*
 * Reads an OAuth token reply in JSON into public fields, including the errcode and errmsg pair,
 * and renders the token fields as text.
 */
package com.syridex.c.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxOAuthResult {
    public String accessToken;
    public int expiresIn;
    public String refreshToken;
    public String openid;
    public String scope;
    public String unionid;


    /**
     * Set only when the reply carries them; otherwise optInt and optString leave 0 and an empty
     * string.
     */
    public int errcode;
    public String errmsg;

    /**
     * Invalid JSON is printed and swallowed, leaving every field null or 0, so an errcode of 0
     * alone does not prove the reply was parsed.
     */
    public static WxOAuthResult parse(String json) {
        WxOAuthResult result = new WxOAuthResult();
        try {
            JSONObject obj = new JSONObject(json);
            result.accessToken = obj.optString("access_token");
            result.expiresIn = obj.optInt("expires_in");
            result.refreshToken = obj.optString("refresh_token");
            result.openid = obj.optString("openid");
            result.scope = obj.optString("scope");
            result.unionid = obj.optString("unionid");

            result.errcode = obj.optInt("errcode");
            result.errmsg = obj.optString("errmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        // Uses the JSON key names as labels, quotes expires_in although it is an int, and leaves
        // out errcode and errmsg.
        return "WxOAuthResult{" +
                "access_token='" + accessToken + '\'' +
                ", expires_in='" + expiresIn + '\'' +
                ", refresh_token='" + refreshToken + '\'' +
                ", openid='" + openid + '\'' +
                ", scope='" + scope + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
