/*
 * Sends asynchronous API requests. sendRequest wraps the listener in a ReqCallbackHost and fills
 * the URL path from ApiConfig's app URL name and environment. ReqParamHelper packs the parameters
 * into one req value, and the call is enqueued with an ApiCallback that reports back through the
 * same host.
 */
package cn.garmevio.api;

import cn.garmevio.api.listener.ReqCallbackHost;
import cn.garmevio.api.listener.ReqListener;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.api.utils.ServiceGenerator;

import java.util.Map;

import retrofit2.Call;

public class ApiReq {

    /**
     * 异步请求，请求前校验网络是否可用（错误处理）
     */
    public static Call sendRequest(String route, Map<String, String> paramMap, ReqListener<? extends BaseRespInfo> callback, Class<? extends BaseRespInfo> clazz) {
        Call call = null;
        // Without ApiConfig, no listener method is notified and null is returned.
        if (ApiConfig.isInitialized()) {
            ReqCallbackHost callbackHost = new ReqCallbackHost(callback);
            ApiConfig apiConfig = ApiConfig.getInstance();
            // Offline, only notifyFinish fires and null is returned; online, notifyStart runs
            // before enqueue, so start precedes any result.
            if (NetWorkUtils.isNetworkAvailable(apiConfig.getContext())) {
                String baseUrl = apiConfig.getBaseUrl();
                String appUrlName = apiConfig.getAppUrlName();
                String apiName = apiConfig.getEnvName();
                ApiService apiService = ServiceGenerator.createService(baseUrl, ApiService.class);
                Map<String, String> params = buildParams(paramMap);
                // With appUrlName "app" and env "prod", the request goes to
                // app/biz/prod/api/public/index.php?r=route&req=....
                call = apiService.getData(appUrlName, apiName, route, params);
                callbackHost.notifyStart();
                call.enqueue(new ApiCallback(callbackHost, clazz));
            } else {
                callbackHost.notifyFinish();
            }
        }
        return call;
    }

    /**
     * Packs paramMap as a GET request with is_enc 0, so the single req value is Base64-encoded;
     * returns null when ApiConfig is not initialized.
     */
    public static Map<String, String> buildParams(Map<String, String> paramMap) {
        if (ApiConfig.isInitialized()) {
            Map<String, String> requestParams = ReqParamHelper.buildRequestParams(ReqParamHelper.HttpMethod.GET, ApiConfig.getInstance().getAppName(), ApiConfig.getInstance().getAppVersion(), 0, paramMap);
            return requestParams;
        }
        return null;
    }
}
