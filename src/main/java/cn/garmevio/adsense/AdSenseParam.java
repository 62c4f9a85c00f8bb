/*
 * Puts the device fields of an ad request into a new map: the OS type, the OS release, the model
 * and the screen size in pixels taken from the activity's display metrics.
 */
package cn.garmevio.adsense;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Device parameters sent with an ad request (AdSenseReq.buildParams adds "pos").
 */
public class AdSenseParam {

    public Map<String, String> getParams(Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("os_type", "android");
        params.put("os_ver", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Sent as decimal strings, such as "1080" and "1920".
        params.put("screen_w", String.valueOf(dm.widthPixels));
        params.put("screen_h", String.valueOf(dm.heightPixels));
        return params;
    }
}
