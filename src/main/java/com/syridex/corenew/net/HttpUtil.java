package com.syridex.corenew.net;

import com.syridex.common.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking downloads, run on worker threads.
 */
public class HttpUtil {

    /**
     * GETs url into destPath (parent folders are made) with the given headers (may be null).
     * Returns the file, or null when the request or the write fails (nothing is left behind).
     */
    public static File fetchFile(String url, Map<String, String> headers, String destPath) {
        File file = new File(destPath);
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
        }
        try (Response response = HttpClient.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) return null;
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }
}
