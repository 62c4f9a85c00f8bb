// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent). QQ is a sign-in and share
// service that is not rebuilt: this stand-in plays the QQ app on this device. login() signs in a
// local QQ identity kept in the app's preferences (one openid per install) and hands it to the
// listener; its access token names that openid ("qq.<openid>.<random>"), which the sign-in stand-in of the
// backend replacement (stubserver.Platforms) reads. Every share is accepted ({"ret":0}).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;
    private long expiresIn;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        try {
            this.expiresIn = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            this.expiresIn = 0;
        }
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
        String id = prefs.getString("openid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", id).apply();
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", id);
            json.put("access_token", "qq." + id + "." + UUID.randomUUID().toString().replace("-", ""));
            json.put("expires_in", "7776000");
            openId = id;
            accessToken = json.getString("access_token");
            expiresIn = 7776000;
        } catch (Exception e) {
            // keys are fixed
        }
        answer(listener, json);
        return 0;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, okJson());
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, okJson());
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, okJson());
    }

    /** Answers already went to the listener; nothing is left to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static JSONObject okJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
        } catch (Exception e) {
            // fixed key
        }
        return json;
    }

    private static void answer(final IUiListener listener, final JSONObject json) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }
}
