package com.syridex.core.data.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text of one iFlytek dictation result: {"sn":1,"ls":false,"ws":[{"cw":[{"w":"你好"}]},...]}, the
 * best candidate word of each slot joined.
 */
public class IatResultParser {

    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
