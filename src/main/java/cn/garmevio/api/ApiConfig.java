/*
 * Process-wide configuration singleton for the API layer. The first init stores context, base URL,
 * version, environment and app names; later init calls are ignored until reset clears the
 * instance. getInstance throws IllegalStateException before init, so callers test isInitialized
 * first. The constructor makes the base URL end in a slash and precomputes publicApiUrl, which has
 * the same shape as the path ApiService builds.
 */
package cn.garmevio.api;

import android.content.Context;

public class ApiConfig {

    private static ApiConfig instance;
    private String publicApiUrl;

    public enum ApiInd {
        DEV("dev"),
        BETA("beta"),
        PROD("prod");

        /**
         * The path segment placed after /biz/ in request URLs.
         */
        public String ind;

        ApiInd(String ind) {
            this.ind = ind;
        }
    }

    private ApiInd env;
    private Context context;
    private String baseUrl;
    private String appVersion;
    private String appUrlName;
    private String appName;

    private ApiConfig(Context context, String baseUrl, String appVersion, ApiInd env, String appUrlName, String appName) {
        // Retrofit needs a trailing slash on the base URL, and the concatenation below relies on
        // it too.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        this.context = context;
        this.baseUrl = baseUrl;
        this.appVersion = appVersion;
        this.env = env;
        this.appUrlName = appUrlName;
        this.appName = appName;
        // Example: appUrlName "app" with BETA gives baseUrl + "app/biz/beta/api/public/index.php".
        this.publicApiUrl = baseUrl + appUrlName + "/biz/" + env.ind +"/api/public/index.php";
    }

    public static void init(Context context, String baseUrl, String appVersion, ApiInd env, String appUr, String appName) {
        // The first call wins; the arguments of later calls are dropped.
        if (instance == null) {
            instance = new ApiConfig(context, baseUrl, appVersion, env, appUr, appName);
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static ApiConfig getInstance() {
        if (!isInitialized()) {
            throw new IllegalStateException("ApiConfig is null!");
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEnvName() {
        return env.ind;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrlName() {
        return appUrlName;
    }

}
