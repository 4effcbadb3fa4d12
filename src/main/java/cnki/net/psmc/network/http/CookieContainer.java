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
     * Keyed by the host of the responses that set them, so a later response from another URL does not
     * drop the cookies kept so far.
     */
    private HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    private HttpUrl url;

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Merges into the list kept for this host: a cookie replaces an earlier one of the same
        // name and path.
        List<Cookie> stored = new ArrayList<Cookie>();
        if (cookieStore.get(url.host()) != null) {
            stored.addAll(cookieStore.get(url.host()));
        }
        for (Cookie cookie : cookies) {
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).name().equals(cookie.name()) && stored.get(i).path().equals(cookie.path())) {
                    stored.remove(i);
                }
            }
            stored.add(cookie);
        }
        cookieStore.put(url.host(), stored);
        this.url = url;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matching = new ArrayList<Cookie>();
        // Cookies kept from every host are candidates; each must still match the request URL and
        // not have expired.
        for (List<Cookie> cookies : cookieStore.values()) {
            for (Cookie cookie : cookies) {
                if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                    matching.add(cookie);
                }
            }
        }
        return matching;
    }

    public synchronized List<Cookie> loadForRequest() {
        List<Cookie> cookies = url == null ? null : cookieStore.get(url.host());
        // Falls back to an empty list before any response has been saved.
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
