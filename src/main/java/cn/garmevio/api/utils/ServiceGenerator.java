/*
 * Builds Retrofit service proxies that all share one OkHttpClient. That client logs through
 * LoggerInterceptor and has a 100-second connect timeout and 60-second read and write timeouts.
 * Each call makes a new Retrofit for the given base URL. Retrofit rejects a base URL whose path
 * lacks a trailing slash.
 */
package cn.garmevio.api.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 解析请求生成器
 */
public class ServiceGenerator {

    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new LoggerInterceptor())
            .connectTimeout(100, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Uses the scalars converter, so bodies map to strings and primitives.
     */
    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        return createService(baseUrl, serviceClass, ScalarsConverterFactory.create());
    }

    public static <S> S createService(String baseUrl, Class<S> serviceClass, Converter.Factory factory) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(factory)
                .build()
                ;
        return retrofit.create(serviceClass);
    }
}
