/*
 * Turns an ApiRequest into an OkHttp request, adds the stored cookie, and runs it synchronously on
 * one shared client with fixed timeouts.
 */
package com.syridex.common.http;

import android.content.Context;

import com.syridex.common.net.ApiRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one OkHttp client. API calls carry the session cookie; GET parameters go in the query,
 * POST parameters in a form body.
 */
public class HttpClient {

    private static HttpClient instance;

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private Context context;

    /**
     * Creates the single instance on first use; because the method is synchronized, callers racing
     * on that first call all get the same object.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Response execute(ApiRequest apiRequest) throws IOException {
        Request.Builder builder = new Request.Builder();
        // Every method other than "POST", including null, is sent as a GET.
        if ("POST".equals(apiRequest.getMethod())) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : apiRequest.getParams()) {
                // A null value is sent as an empty form field.
                form.add(param[0], param[1] == null ? "" : param[1]);
            }
            builder.url(apiRequest.getUrl()).post(form.build());
        } else {
            // The URL must be one that HttpUrl.parse accepts, because parse returns null for
            // anything else.
            HttpUrl.Builder url = HttpUrl.parse(apiRequest.getUrl()).newBuilder();
            for (String[] param : apiRequest.getParams()) {
                url.addQueryParameter(param[0], param[1]);
            }
            builder.url(url.build());
        }
        // The Cookie header is added only when a non-empty cookie is stored.
        String cookie = CookieStore.getCookie();
        if (cookie != null && cookie.length() > 0) {
            builder.header("Cookie", cookie);
        }
        // This blocks until the response headers arrive, so it must not run on the main thread;
        // the caller has to close the returned Response.
        return okHttpClient.newCall(builder.build()).execute();
    }
}
