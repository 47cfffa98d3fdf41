/*
 * A process-wide singleton that hands out Retrofit service proxies. The synchronized getManager
 * compares the configured base URL and client with those the cached Retrofit was built from. A
 * change rebuilds Retrofit and empties the per-interface cache, so services obtained earlier keep
 * the old configuration while later calls get the new one.
 */
package com.fendatix.common.api;

import com.fendatix.common.support.ConfigurationHelper;

import java.util.HashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services (Gson bodies, rx.Observable results) and keeps one per interface.
 * The base URL and the OkHttp client are read from {@link ConfigurationHelper} when a service is
 * requested; when either has changed since, the services are built again.
 */
public final class ManagerFactory {
    private static final ManagerFactory factory = new ManagerFactory();

    private final HashMap<Class<?>, Object> managers = new HashMap<>();
    private Retrofit retrofit;
    private String retrofitBaseUrl;
    private OkHttpClient retrofitClient;

    private ManagerFactory() {
    }

    public static ManagerFactory getFactory() {
        return factory;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getManager(Class<T> service) {
        String baseUrl = ConfigurationHelper.getBaseUrl();
        OkHttpClient client = ConfigurationHelper.getOkhttpClient();
        // The client is compared by identity, so only a different instance triggers a rebuild. An
        // equal URL string reuses the current Retrofit.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl) || client != retrofitClient) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            // When no client is configured, Retrofit builds its own default OkHttpClient.
            if (client != null) {
                builder.client(client);
            }
            retrofit = builder.build();
            retrofitBaseUrl = baseUrl;
            retrofitClient = client;
            // Proxies made from the old Retrofit are dropped, so no later call returns one bound
            // to the old URL or client.
            managers.clear();
        }
        Object manager = managers.get(service);
        if (manager == null) {
            manager = retrofit.create(service);
            managers.put(service, manager);
        }
        return (T) manager;
    }
}
