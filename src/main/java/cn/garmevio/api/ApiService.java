/*
 * Single Retrofit endpoint; its path is filled from the app URL name and environment, with the
 * route as query r plus the packed parameters.
 */
package cn.garmevio.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    @GET("{appUrlName}/biz/{apiInd}/api/public/index.php")
    Call<String> getData(@Path("appUrlName") String appUrlName, @Path("apiInd") String env, @Query("r") String url, @QueryMap Map<String, String> params);
}
