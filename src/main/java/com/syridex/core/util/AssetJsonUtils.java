/*
 * Reads a bundled asset as UTF-8 text and turns it into a typed object. parseJson gets the text
 * from readAsset, wraps it with ApiResult.parse, and hands only that result's detail to Gson. A
 * missing or empty asset gives null rather than an exception.
 */
package com.syridex.core.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.syridex.util.LayoutInflaterProvider;
import com.syridex.c.model.ApiResult;

import java.io.IOException;
import java.io.InputStream;

public class AssetJsonUtils {

    /**
     * Returns null when the asset is missing or empty. Otherwise the object is built from
     * apiResult.detail, not from the whole file.
     */
    public static <T> T parseJson(String fileName,Class<T> type) {
        String json = readAsset(fileName);
        T result = null;
        if (!TextUtils.isEmpty(json)) {
            ApiResult apiResult = ApiResult.parse(json);
            com.google.gson.Gson gson = new com.google.gson.Gson();
            result = gson.fromJson(apiResult.detail, type);
        }
        return result;
    }

    /**
     * Any IOException from opening or reading is printed and turned into a null return.
     */
    public static String readAsset(String fileName) {
        AssetManager assets = LayoutInflaterProvider.getAssets();
        try {
            InputStream is = assets.open(fileName);
            int size = is.available();  //读取asset资产目录下文件, 获取文件长度
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "utf-8"); //创建字符串对象
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
