/*
 * Hostname check for App's OkHttp client: a single shared instance that hands each check to
 * HttpsURLConnection's default verifier, so the result is whatever that default decides.
 */
package com.fendatix.evpop.app;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SystemHostnameVerifier implements HostnameVerifier {
    private static final SystemHostnameVerifier INSTANCE = new SystemHostnameVerifier();

    private SystemHostnameVerifier() {
    }

    public static HostnameVerifier getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // 使用系统默认的主机名校验
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
