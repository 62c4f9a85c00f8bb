// Stand-in for the Facebook SDK (com.facebook), which is not rebuilt here: Facebook sign-in and
// sharing are a platform service.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context getApplicationContext() {
        return applicationContext;
    }
}
