/*
 * Sends blocking GET requests through a Retrofit service built for the current base URL.
 * requestData sends nothing and returns null unless ApiConfig is initialized and a network is
 * available. Debug mode switches both the endpoint path and the API version sent. The route
 * travels as the r query parameter, and the other parameters come from ReqParamHelper.
 */
package cn.garmevio.net.api;

import cn.garmevio.api.ApiConfig;
import cn.garmevio.api.ReqParamHelper;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.api.utils.ServiceGenerator;
import cn.garmevio.config.Configure;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class APIService {

    private static String getBaseUrl() {
        return cn.garmevio.apiManage.APIConfig.host(Configure.isDebugMode() ? "http://tw.api.example"
                : "http://open.api.example") + "/";
    }

    static String requestData(String route, Map<String, String> requestParams) {
        String result = null;
        if (ApiConfig.isInitialized() && NetWorkUtils.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
            SwitchService service = ServiceGenerator.createService(getBaseUrl(), SwitchService.class);
            Call<String> call;
            if (Configure.isDebugMode()) {
                call = service.fetchBetaData(route, buildRequestParams(requestParams));
            } else {
                call = service.fetchData(route, buildRequestParams(requestParams));
            }
            try {
                // execute() runs synchronously on the calling thread; body() is null for an
                // unsuccessful response, and an IOException also leaves result null.
                Response<String> response = call.execute();
                result = response.body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static Map<String, String> buildRequestParams(Map<String, String> params) {
        // Returns null when ApiConfig is not initialized, but requestData calls this only after
        // that check has passed.
        return (ApiConfig.isInitialized())
                ? APIReqParamHelper.buildParams(ReqParamHelper.HttpMethod.GET,
                ApiConfig.getInstance().getAppName(), getApiVersion(), 0, params) : null;
    }

    private static String getApiVersion() {
        // Debug builds send a fixed version string instead of the app's own.
        return (Configure.isDebugMode()) ? "88.8.8" : ApiConfig.getInstance().getAppVersion();
    }

    /**
     * Both calls take the same route and parameters; only the path differs between production and
     * beta.
     */
    interface SwitchService {
        @GET("janeplus/biz/prod/api/public/index.php")
        Call<String> fetchData(@Query("r") String route, @QueryMap Map<String, String> requestParams);

        @GET("beauty/app/api/janeplus/biz/beta/api/public/index.php")
        Call<String> fetchBetaData(@Query("r") String route, @QueryMap Map<String, String> requestParams);
    }
}
