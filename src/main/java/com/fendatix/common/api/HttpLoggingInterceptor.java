/*
 * An OkHttp interceptor that copies the request body into a buffer for the log line and passes the
 * request on unchanged. It then logs the response without consuming it.
 */
package com.fendatix.common.api;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request (method, URL, body) and its response (code, URL, body).
 */
public class HttpLoggingInterceptor implements Interceptor {
    private static final String TAG = "HttpLoggingInterceptor";
    private static final long MAX_LOGGED_BODY = 1024 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String body = "";
        if (request.body() != null) {
            // The body is written into a separate buffer, so the request itself goes on intact. A
            // request without a body logs an empty string.
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readUtf8();
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url() + " " + body);
        Response response = chain.proceed(request);
        Log.d(TAG, "<-- " + response.code() + " " + response.request().url() + " "
                + response.peekBody(MAX_LOGGED_BODY).string());
        return response;
    }
}
