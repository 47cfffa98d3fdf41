/*
 * Keeps cookies in a map keyed by host. add first removes any cookie with the same name, domain
 * and path, then appends. get removes expired cookies while it collects the ones that match the
 * URL. Both methods are synchronized on the store, so calls from several threads see one
 * consistent list.
 */
package com.fendatix.common.api.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies by host, in memory only: they do not outlive the process.
 */
public class MemoryCookieStore implements CookieStore {
    private final HashMap<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl url, List<Cookie> newCookies) {
        // Cookies are filed under the exact host of the response URL, so only requests to that
        // same host look them up.
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : newCookies) {
            Iterator<Cookie> it = stored.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                // Name, domain and path together identify a cookie; a new cookie with the same
                // three replaces the old one.
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl url) {
        // A new list is returned, so callers cannot change the stored cookies through it.
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            long now = System.currentTimeMillis();
            Iterator<Cookie> it = stored.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired cookies are removed while reading, so the store shrinks without a
                // separate cleanup.
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }
}
