package com.fendatix.common.api.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Where {@link com.fendatix.common.api.cookie.CookieJarImpl} keeps the cookies.
 */
public interface CookieStore {

    /** Keeps the cookies a response from {@code url} set, replacing older ones of the same name. */
    void add(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that apply to {@code url}. */
    List<Cookie> get(HttpUrl url);
}
