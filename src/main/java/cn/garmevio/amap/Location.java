package cn.garmevio.amap;

/**
 * Plain holder filled by LocateListener and GeoFenceReceiver, which report back through its two
 * callbacks.
 */
public class Location {
    public interface LocateCompleteCallback {
        void onLocateComplete(boolean succesful);
    }

    public interface GeoFenceCallback {
        void onGeoFenceResult(boolean isin);
    }

    double latitude;
    double longitude;
    String address;
    String geoFenceId;
    String cityName;
    String districtName;

    String streetName;
    String poiName;
    LocateCompleteCallback locateCallback;
    GeoFenceCallback geoFenceCallback;

}
