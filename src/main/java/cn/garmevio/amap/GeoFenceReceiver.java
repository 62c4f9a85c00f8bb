/*
 * Reports geofence broadcasts to the owning Location's callback, passing whether the event code
 * equals 2, but only for the fence id that matches.
 */
package cn.garmevio.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class GeoFenceReceiver extends BroadcastReceiver {
    Location owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        // owner must be set before broadcasts arrive, since it is read first; broadcasts are
        // ignored while geoFenceId is null or the action differs.
        if (owner.geoFenceId != null && intent != null && intent.getAction().equals("com.location.apis.geofencedemo.broadcast")) {
            Bundle bundle = intent.getExtras();
            int event = bundle.getInt("event");

            String customId = bundle.getString("fenceid");
            // Broadcasts for other fence ids are dropped without notifying.
            if (customId != null && customId.equals(owner.geoFenceId)) {
                if (owner.geoFenceCallback != null) {
                    owner.geoFenceCallback.onGeoFenceResult(event == 2);
                }
            }
        }
    }
}
