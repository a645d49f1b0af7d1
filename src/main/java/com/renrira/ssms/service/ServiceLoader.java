package com.renrira.ssms.service;

import com.renrira.ssms.util.Util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services on the school server's base URL (Util.getBaseUrl()). recreate()
 * rebuilds them after the base URL changes.
 */
public class ServiceLoader {
    private static Retrofit retrofit;

    public static <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            recreate();
        }
        return retrofit.create(serviceClass);
    }

    public static synchronized void recreate() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Util.getBaseUrl())
                .client(client)
                // plain text for String parts of multipart calls, JSON for the rest
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
