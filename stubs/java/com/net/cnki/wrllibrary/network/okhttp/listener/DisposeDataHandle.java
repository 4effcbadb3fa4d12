// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.network.okhttp.listener;

/**
 * Pairs a listener with the class the response body is parsed into (null: hand on the raw body).
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }
}
