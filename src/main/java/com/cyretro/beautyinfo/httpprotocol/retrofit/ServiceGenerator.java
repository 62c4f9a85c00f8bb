/*
 * Holds one shared OkHttpClient with a 100-second connect timeout and 60-second read and write
 * timeouts.
 */
package com.cyretro.beautyinfo.httpprotocol.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ServiceGenerator {

    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
}
