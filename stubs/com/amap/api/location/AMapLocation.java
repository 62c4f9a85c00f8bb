/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation), which no registry
 * serves: a location fix with its error code and address parts, as cn.garmevio.amap reads them.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String city;
    private String district;
    private String street;
    private String poiName;
    private String address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }

    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }

    public String getPoiName() { return poiName; }
    public void setPoiName(String poiName) { this.poiName = poiName; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
