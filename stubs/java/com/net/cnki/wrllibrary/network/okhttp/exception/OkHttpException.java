// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.network.okhttp.exception;

/**
 * Reason handed to DisposeDataListener.onFailure: an HTTP status, or -1 for a network error and -2
 * for a body that could not be parsed.
 */
public class OkHttpException extends Exception {

    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    private final int code;

    public OkHttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    @Override
    public String toString() {
        if (code == NETWORK_ERROR) {
            return "网络错误: " + getMessage();
        }
        if (code == PARSE_ERROR) {
            return "数据解析错误: " + getMessage();
        }
        return "请求失败(" + code + "): " + getMessage();
    }
}
