/*
 * Holds app-wide settings for the common layer in static fields, written at start-up and read from
 * anywhere. The base URL and web page addresses can be redirected by a system property that is
 * read on every call, so setting or clearing it takes effect at once without changing the stored
 * value. The OkHttp client set here is the one RetrofitDownloadManager uses when present.
 */
package com.fendatix.common.support;

import okhttp3.OkHttpClient;

/**
 * App-wide settings for the common layer, set by the Application at start-up.
 */
public final class ConfigurationHelper {
    /** System property that, when set, replaces the configured base URL (tests, local servers). */
    public static final String BASE_URL_PROPERTY = "evpop.baseUrl";

    private static String baseUrl;
    private static int modalLoadingColor;
    private static boolean screenPortrait;
    /**
     * Request logging stays off: with it on, App adds the logging interceptor to the built client's
     * interceptor list, which OkHttp keeps unmodifiable.
     */
    private static boolean showNetworkParams;
    /**
     * Null until setOkhttpClient is called; RetrofitDownloadManager then uses Retrofit's own
     * client.
     */
    private static OkHttpClient okhttpClient;

    private ConfigurationHelper() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The base URL set with {@link #setBaseUrl}, unless the system property
     * {@value #BASE_URL_PROPERTY} names another.
     */
    public static String getBaseUrl() {
        String override = System.getProperty(BASE_URL_PROPERTY);
        // An empty property counts as unset, so the stored base URL is returned.
        return override != null && !override.isEmpty() ? override : baseUrl;
    }

    /**
     * A web page's address as the web screens load it: when the system property
     * {@value #BASE_URL_PROPERTY} is set, its base URL takes the place of the address's scheme and
     * host, and the path stays; otherwise the address as given.
     */
    public static String pageUrl(String url) {
        String override = System.getProperty(BASE_URL_PROPERTY);
        int scheme = url == null ? -1 : url.indexOf("://");
        int path = scheme < 0 ? -1 : url.indexOf('/', scheme + 3);
        // A null address, one without "://", or one with no slash after the host comes back
        // unchanged even when the property is set.
        if (override == null || override.isEmpty() || path < 0) {
            return url;
        }
        // Trailing slashes on the override are removed so the path's leading slash is not doubled.
        return override.replaceAll("/+$", "") + url.substring(path);
    }

    /**
     * @param colorRes colour resource of the modal loading dialog
     */
    public static void setModalLoadingColor(int colorRes) {
        // Stores a resource id, not a colour value; it is 0 until set.
        modalLoadingColor = colorRes;
    }

    public static int getModalLoadingColor() {
        return modalLoadingColor;
    }

    public static void enableScreenPortrait() {
        // One-way: nothing here sets it back to false.
        screenPortrait = true;
    }

    public static boolean isScreenPortrait() {
        return screenPortrait;
    }

    public static boolean isShowNetworkParams() {
        return showNetworkParams;
    }

    public static void setOkhttpClient(OkHttpClient client) {
        okhttpClient = client;
    }

    public static OkHttpClient getOkhttpClient() {
        return okhttpClient;
    }
}
