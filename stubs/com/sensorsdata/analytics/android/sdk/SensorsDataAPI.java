/*
 * Stand-in for the SensorsData analytics SDK (com.sensorsdata.analytics.android.sdk.SensorsDataAPI),
 * which no registry serves. The analytics service is not rebuilt: tracked events and profile
 * properties are only logged, so the app's calls run.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    public static SensorsDataAPI sharedInstance(Context context) {
        return INSTANCE;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void track(String eventName, JSONObject properties) {
        Log.d("SensorsDataAPI", "track " + eventName + " " + properties);
    }

    public void profileSet(JSONObject properties) {
        Log.d("SensorsDataAPI", "profileSet " + properties);
    }
}
