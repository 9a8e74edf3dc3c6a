/*
 * Acts as the OkHttp cookie jar: saveFromResponse files cookies under the response URL's host, and
 * loadForRequest returns those stored under the request's host that still match it, deleting
 * expired ones along the way. Both methods synchronize on the manager. Cookies live only as long
 * as the process.
 */
package com.sdk.opple.applicaition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies of the HTTP client in memory, per host. A new cookie replaces the one with the
 * same name, domain and path; expired cookies are dropped.
 */
public class CookiesManager implements CookieJar {

    private final Map<String, List<Cookie>> store = new HashMap<String, List<Cookie>>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Keyed by exact host, so a domain cookie received from one host is not sent to a sibling
        // host.
        List<Cookie> list = store.get(url.host());
        if (list == null) {
            list = new ArrayList<Cookie>();
            store.put(url.host(), list);
        }
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // Every stored match is removed and the new cookie is then appended, so when one
                // response repeats a cookie, the last copy wins.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            list.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        List<Cookie> list = store.get(url.host());
        if (list == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = list.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            // A cookie whose expiresAt lies before now is deleted from the store, not merely
            // skipped.
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
