/*
 * Builds an OkHttpClient whose connect, write and read timeouts all use the given value in
 * milliseconds, with retry on connection failure turned off and redirects followed.
 */
package cn.finalteam.okhttpfinal;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttpFactory {
    public static OkHttpClient getOkHttpClientFactory(int timeout) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        okHttpClient.setRetryOnConnectionFailure(false);
        okHttpClient.setFollowRedirects(true);
        return okHttpClient;
    }
}
