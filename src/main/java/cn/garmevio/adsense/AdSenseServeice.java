/*
 * Declares two Retrofit GET endpoints for ad data, each sending the route as query r plus the map
 * entries.
 */
package cn.garmevio.adsense;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AdSenseServeice {
    /**
     * "." resolves to the base URL itself.
     */
    @GET(".")
    Call<String> queryAds(@Query("r") String url, @QueryMap Map<String, String> params);

    @GET("zt/web/index.php")
    Call<String> queryZtAds(@Query("r") String url, @QueryMap Map<String, String> params);
}
