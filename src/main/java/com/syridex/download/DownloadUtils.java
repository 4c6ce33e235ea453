/*
 * Static download helpers over the shared OkHttp client. createRangeCall and createCall each wrap
 * the client with a progress listener through ProgressHelper, enqueue the request with the given
 * callback and return the Call so it can be cancelled. Both return null for an empty URL.
 * getContentLength runs a blocking GET to read the body length. DownloadInfo holds a URL and
 * target path and takes the bytes already downloaded from the file's size.
 */
package com.syridex.download;

import android.text.TextUtils;
import android.util.Log;

import com.syridex.common.http.HttpClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {


    public static Call createRangeCall(DownloadInfo info, ProgressHelper.ProgressListener listener, Callback callback) {
        if (TextUtils.isEmpty(info.url)) {
            return null;
        }
        OkHttpClient okHttpClient = HttpClient.getInstance().getOkHttpClient();
        // The resume offset is the current size of the file on disk, or 0 when it does not exist.
        long downloadedLength = info.getDownloadedLength();
        Log.i("downloadappend", "download    downloadLength = " + downloadedLength + "      contentLength = " +  info.contentLength);
        // The range runs from the bytes on disk to contentLength. For example, 400 bytes on disk
        // and contentLength 1000 give "bytes=400-1000".
        Request request = new Request.Builder().header("RANGE", "bytes=" + downloadedLength + "-" + info.contentLength).url(info.url).build();
        Call call = ProgressHelper.addProgressResponseListener(okHttpClient, listener).newCall(request);
        Log.i("downloadappend", "range: " +  request.header("RANGE") +  "        call range: " + call.request().header("RANGE"));
        // enqueue returns at once, and the callback runs later on an OkHttp thread.
        call.enqueue(callback);
        return call;
    }

    public static Call createCall(String url, ProgressHelper.ProgressListener listener, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        OkHttpClient okHttpClient = HttpClient.getInstance().getOkHttpClient();

        Request request = new Request.Builder().url(url).build();
        Call call = ProgressHelper.addProgressResponseListener(okHttpClient, listener).newCall(request);
        call.enqueue(callback);
        return call;
    }


    public static long getContentLength(String url) {

        // This is a full GET, not HEAD, and execute blocks, so this must not run on the main
        // thread.
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = HttpClient.getInstance().getOkHttpClient().newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // OkHttp reports -1 when the response gives no length, and that -1 is returned as
                // is. The response is closed without reading the body.
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            if (response != null) response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed status or an IOException returns 0, which is distinct from the -1 for an
        // unknown length.
        return 0;
    }


    public static class DownloadInfo {
        public long contentLength;
        public String url;
        public String filePath;

        public DownloadInfo(String url, String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public long getDownloadedLength() {
            File file = new File(filePath);
            // Returns 0 when the file does not exist yet.
            return file.exists() ? file.length() : 0;
        }
    }
}
