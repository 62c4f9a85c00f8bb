/*
 * Fetches ad data synchronously. buildParams adds the placement to a map from AdSenseParam and
 * wraps it with BeautyInfoReqParamsBuilder. requestAds sends the result through an AdSenseServeice
 * call that depends on debug mode. parseResponse decodes the body with BeautyInfoRespHelper and
 * maps it with Gson into the caller's class. The failures it checks for (no params, no ApiConfig,
 * no network, IO error, empty body, bad JSON) return null. Both request methods are static
 * synchronized, so concurrent callers queue on the class, and execute() blocks the calling thread.
 */
package cn.garmevio.adsense;

import android.util.Log;

import cn.garmevio.api.ApiConfig;
import cn.garmevio.utils.NetWorkUtils;
import cn.garmevio.api.utils.ServiceGenerator;
import cn.garmevio.config.Configure;
import cn.garmevio.janeplus.MainActivity;
import cn.garmevio.jsonBean.RetDataUnificationI;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoReqParamsBuilder;
import com.cyretro.beautyinfo.httpprotocol.BeautyInfoRespHelper;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class AdSenseReq {
    /**
     * sync request ad data
     * @param param api param
     * @return response ad info
     */
    public static synchronized <T extends RetDataUnificationI> T requestAds(String param, Class<T> clazz) {
        Map<String, String> params = buildParams(param);
        RetDataUnificationI retInfo = null;

        // All three checks must pass or no request is made and null is returned; isInitialized is
        // tested before getInstance, which would throw otherwise.
        if (params != null && ApiConfig.isInitialized() && NetWorkUtils.isNetworkAvailable(ApiConfig.getInstance().getContext())) {
            String baseUrl = getBaseUrl();
            String name = "api/tpad/data/list";
            AdSenseServeice apiService = ServiceGenerator.createService(baseUrl, AdSenseServeice.class);
            // Debug mode targets zt/web/index.php, while release mode hits the base URL itself;
            // both send the route as query r.
            Call<String> call = Configure.isDebugMode() ? apiService.queryZtAds(name, params) : apiService.queryAds(name, params);
            retInfo = parseResponse(call, clazz);
        }
        return (T)retInfo;
    }

    private static synchronized <T extends RetDataUnificationI> T parseResponse(Call<String> call, Class<T> clazz) {
        Response<String> response = null;
        try {
            // execute() runs on the current thread; an IOException is only printed and leaves
            // response null, so the result is null.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String json = null;
        if (response != null){
            // Retrofit gives a null body for non-2xx responses, which also ends in a null result.
            json = response.body();
        }

        RetDataUnificationI retInfo = null;
        if (json != null) {
            // The raw body is logged before it is decoded.
            Log.d("广告联盟:", "json:" + json);
            json = BeautyInfoRespHelper.decodeResponse(json);
            Gson gson = new Gson();
            try {
                // A JsonSyntaxException is swallowed, so malformed data returns null.
                retInfo = gson.fromJson(json, clazz);
            } catch (JsonSyntaxException e) {
            }
        }
        return (T)retInfo;
    }


    /**
     * Returns null when AdSenseParam yields no map or throws, and that exception is discarded. The
     * placement is stored under pos, replacing any existing pos, and the map is built with
     * parameter checking on and encryption off.
     */
    public static Map<String, String> buildParams(String param) {
        AdSenseParam apiParam = new AdSenseParam();

        Map<String, String> adParam = null;
        try {
            adParam = apiParam.getParams(MainActivity.activity);
        }catch (Exception e){
        }

        if (adParam != null) {
            adParam.put("pos", param);
            return new BeautyInfoReqParamsBuilder()
                    .setCheckParams(true)
                    .setAppName(ApiConfig.getInstance().getAppName())
                    .setAppVersion(getRequestAppVersion())
                    .setParams(adParam)
                    .setEncrypt(false)
                    .build();
        }
        return null;
    }

    private static String getRequestAppVersion() {
        // Debug mode sends a fixed version string instead of the configured app version.
        return Configure.isDebugMode() ? "88.8.8" : ApiConfig.getInstance().getAppVersion();
    }

    public static String getBaseUrl() {
        // Debug mode picks the test host; the trailing slash is needed because Retrofit base URLs
        // must end in /.
        return cn.garmevio.apiManage.APIConfig.host(Configure.isDebugMode() ? "http://test.ads.example" : "http://ads.example") + "/";
    }

}
