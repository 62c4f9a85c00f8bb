/*
 * Holds the latest fix, address parts, geofence id and two callbacks; the package-private fields
 * are written by the locate listener and geofence receiver.
 */
package cn.garmevio.amap;

public class Location {
    public interface LocateCompleteCallback {
        void onLocateComplete(boolean successful);
    }

    public interface GeoFenceCallback {
        void onGeoFenceResult(boolean inside);
    }

    double latitude;
    double longitude;
    String address;
    /**
     * GeoFenceReceiver ignores every broadcast while this is null.
     */
    String geoFenceId;
    String cityName;
    String districtName;

    String streetName;
    String poiName;
    LocateCompleteCallback locateCallback;
    GeoFenceCallback geoFenceCallback;

}
