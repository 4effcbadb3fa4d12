// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.network.okhttp.request;

import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds okhttp Requests from a url, optional headers and optional params.
 */
public class CommonRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static Request createGetRequest(String url, RequestParams params) {
        return createGetRequest(null, url, params);
    }

    /**
     * Appends the params as k=v pairs as they are: values the caller encoded stay encoded, and
     * okhttp percent-encodes any raw text itself.
     */
    public static Request createGetRequest(Headers headers, String url, RequestParams params) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.urlParams.isEmpty()) {
            sb.append(url.contains("?") ? "&" : "?");
            boolean first = true;
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue());
                first = false;
            }
        }
        Request.Builder builder = new Request.Builder().url(sb.toString()).get();
        if (headers != null) {
            builder.headers(headers);
        }
        return builder.build();
    }

    public static Request createPostRequest(Headers headers, String url, RequestParams params) {
        return createRequest("POST", headers, url, params);
    }

    /**
     * The method is upper-cased; POST, PUT and PATCH carry the params as a form body, other
     * methods send no body.
     */
    public static Request createRequest(String method, Headers headers, String url, RequestParams params) {
        String m = method.toUpperCase(Locale.US);
        RequestBody body = null;
        if ("POST".equals(m) || "PUT".equals(m) || "PATCH".equals(m)) {
            body = formBody(params);
        }
        Request.Builder builder = new Request.Builder().url(url).method(m, body);
        if (headers != null) {
            builder.headers(headers);
        }
        return builder.build();
    }

    /**
     * POSTs a JSON body with the access token in the token header and as the LID cookie.
     */
    public static Request createJsonRequest(String token, String url, String json) {
        return new Request.Builder()
                .url(url)
                .headers(Headers.of("token", token, "cookie", "LID=" + token))
                .post(RequestBody.create(JSON, json))
                .build();
    }

    private static FormBody formBody(RequestParams params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
