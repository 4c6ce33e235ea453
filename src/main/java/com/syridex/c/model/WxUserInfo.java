/*
 * Reads a JSON user profile, with an optional errcode and errmsg, into public fields and renders
 * the profile fields as text.
 */
package com.syridex.c.model;

import org.json.JSONException;
import org.json.JSONObject;

public class WxUserInfo {
    public String openid;
    public String unionid;
    public String nickname;
    public String headimgurl;
    public int sex;

    public int errcode;
    public String errmsg;

    /**
     * Bad JSON is printed and leaves nulls and zeros; missing keys give empty strings, and 0 for
     * sex and errcode.
     */
    public static WxUserInfo parse(String json) {
        WxUserInfo result = new WxUserInfo();
        try {
            JSONObject obj = new JSONObject(json);
            result.openid = obj.optString("openid");
            result.unionid = obj.optString("unionid");
            result.nickname = obj.optString("nickname");
            result.headimgurl = obj.optString("headimgurl");
            result.sex = obj.optInt("sex");

            result.errcode = obj.optInt("errcode");
            result.errmsg = obj.optString("errmsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        // Leaves errcode and errmsg out, and prints sex unquoted.
        return "WxUserInfo{" +
                "openid='" + openid + '\'' +
                ", unionid='" + unionid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", sex=" + sex +
                '}';
    }
}
