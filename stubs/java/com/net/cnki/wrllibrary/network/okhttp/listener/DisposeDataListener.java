// Stand-in for the maker's library com.net.cnki.wrllibrary (not published), written from the app's callers.
package com.net.cnki.wrllibrary.network.okhttp.listener;

/**
 * Result callback of a request. Both methods run on the main thread.
 */
public interface DisposeDataListener {

    /**
     * @param responseObj an instance of the handle's class, or the raw body String when it has none
     */
    void onSuccess(Object responseObj);

    /**
     * @param reasonObj an OkHttpException describing the failure
     */
    void onFailure(Object reasonObj);
}
