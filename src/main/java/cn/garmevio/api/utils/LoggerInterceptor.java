package cn.garmevio.api.utils;

import cn.garmevio.apiManage.utils.log.PLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and url, and the status of its response.
 */
public class LoggerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        PLog.logVerbose("%s %s", request.method(), request.url());
        Response response = chain.proceed(request);
        PLog.logVerbose("%d %s", response.code(), request.url());
        return response;
    }
}
