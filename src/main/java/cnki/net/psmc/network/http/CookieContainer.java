package cnki.net.psmc.network.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 处理网络请求的cookie
 */

public class CookieContainer implements CookieJar {

    /**
     * Keyed by the exact URL of the last response, so cookies from other URLs are never looked up
     * again.
     */
    private HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

    private HttpUrl url;

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Replaces any earlier list for this URL instead of merging.
        cookieStore.put(url, cookies);
        this.url = url;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<Cookie>();
        // Only cookies saved by the latest response are candidates; each must still match the
        // request URL.
        for (Cookie cookie : loadForRequest()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }

    public List<Cookie> loadForRequest() {
        List<Cookie> cookies = cookieStore.get(url);
        // Falls back to an empty list before any response has been saved.
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
