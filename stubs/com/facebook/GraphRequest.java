// Stand-in for the Facebook SDK (com.facebook), which is not rebuilt here: Facebook sign-in and
// sharing are a platform service.
// Only the "me" request: it answers with the profile the stand-in signed in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the Facebook SDK, no Graph API call is made: parameters are ignored and only id and
     * name come from the current profile, else null.
     */
    public void executeAsync() {
        JSONObject object = null;
        Profile profile = Profile.getCurrentProfile();
        if (accessToken != null && profile != null && accessToken.getUserId().equals(profile.getId())) {
            object = new JSONObject();
            try {
                object.put("id", profile.getId());
                object.put("name", profile.getName());
            } catch (Exception e) {
                object = null;
            }
        }
        final JSONObject result = object;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(result, new GraphResponse(result));
            }
        });
    }
}
