/*
 * Connects OkHttp to a CookieStore: the cookies each response sets are handed to the store, and
 * each request sends whatever the store returns for its URL. Matching, replacement and expiry are
 * left entirely to the store.
 */
package com.fendatix.common.api.cookie;

import com.fendatix.common.api.cookie.store.CookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * OkHttp cookie jar over a {@link CookieStore}.
 */
public class CookieJarImpl implements CookieJar {
    private final CookieStore cookieStore;

    public CookieJarImpl(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cookieStore.add(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }
}
