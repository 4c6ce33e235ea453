package com.syridex.common.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One API call: HTTP method, URL and its parameters as ordered name/value pairs.
 */
public class ApiRequest {

    private final String method;
    private final String url;
    private final List<String[]> params = new ArrayList<>();

    private ApiRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static ApiRequest create(String method, String url) {
        return new ApiRequest(method, url);
    }

    /**
     * Appends pairs given as name1, value1, name2, value2...
     */
    public ApiRequest setParams(String... nameValues) {
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(new String[]{nameValues[i], nameValues[i + 1]});
        }
        return this;
    }

    /**
     * Sets one parameter, replacing a former value of the same name.
     */
    public ApiRequest addParam(String name, String value) {
        for (String[] param : params) {
            if (param[0].equals(name)) {
                param[1] = value;
                return this;
            }
        }
        params.add(new String[]{name, value});
        return this;
    }

    /**
     * Same for the same call whatever hash it carries.
     */
    public String getCacheKey() {
        StringBuilder key = new StringBuilder(method).append(' ').append(url);
        for (String[] param : params) {
            if (!"hash".equals(param[0])) key.append('&').append(param[0]).append('=').append(param[1]);
        }
        return key.toString();
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<String[]> getParams() {
        return params;
    }
}
