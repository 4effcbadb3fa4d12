// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.network.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.net.cnki.wrllibrary.network.okhttp.exception.OkHttpException;
import com.net.cnki.wrllibrary.network.okhttp.listener.DisposeDataHandle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests exactly as built and hands the result to the handle's listener on the main
 * thread. No CookieJar is installed, so hand-made cookie headers reach the server unchanged.
 */
public class CommonOkHttpClient {

    private static final int TIME_OUT = 30;
    private static OkHttpClient sClient;
    private static final Gson GSON = new Gson();

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static Call get(Request request, DisposeDataHandle handle) {
        return enqueue(request, handle);
    }

    public static Call post(Request request, DisposeDataHandle handle) {
        return enqueue(request, handle);
    }

    private static Call enqueue(Request request, final DisposeDataHandle handle) {
        Call call = client().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(handle, new OkHttpException(OkHttpException.NETWORK_ERROR, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    postFailure(handle, new OkHttpException(OkHttpException.NETWORK_ERROR, String.valueOf(e.getMessage())));
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    postFailure(handle, new OkHttpException(response.code(), response.message()));
                    return;
                }
                if (handle.mClass == null) {
                    postSuccess(handle, body);
                    return;
                }
                Object result;
                try {
                    result = GSON.fromJson(body, handle.mClass);
                } catch (RuntimeException e) {
                    postFailure(handle, new OkHttpException(OkHttpException.PARSE_ERROR, String.valueOf(e.getMessage())));
                    return;
                }
                if (result == null) {
                    postFailure(handle, new OkHttpException(OkHttpException.PARSE_ERROR, "empty body"));
                    return;
                }
                postSuccess(handle, result);
            }
        });
        return call;
    }

    private static void postSuccess(final DisposeDataHandle handle, final Object result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handle.mListener.onSuccess(result);
            }
        });
    }

    private static void postFailure(final DisposeDataHandle handle, final Object reason) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handle.mListener.onFailure(reason);
            }
        });
    }
}
