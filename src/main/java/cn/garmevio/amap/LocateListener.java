package cn.garmevio.amap;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * owner must be set before the first location update arrives.
 */
class LocateListener implements AMapLocationListener {
    Location owner;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Fields are copied and success reported only when getErrorCode() returns 0. Any other value, or
            // a null location, reports false and keeps the earlier values.
            if (aMapLocation.getErrorCode() == 0) {
                owner.latitude = aMapLocation.getLatitude();//获取纬度
                owner.longitude = aMapLocation.getLongitude();//获取经度

                //地址相关
                owner.cityName = aMapLocation.getCity();//城市信息
                owner.districtName = aMapLocation.getDistrict();//地区信息
                owner.streetName = aMapLocation.getStreet();
                owner.poiName = aMapLocation.getPoiName();
                owner.address = aMapLocation.getAddress();//地址

                // Both callbacks are optional. With none set, the update is stored silently.
                if (owner.locateCallback != null) {
                    owner.locateCallback.onLocateComplete(true);
                }
            }else{
                if (owner.locateCallback != null) {
                    owner.locateCallback.onLocateComplete(false);
                }
            }
        }else{
            if (owner.locateCallback != null) {
                owner.locateCallback.onLocateComplete(false);
            }
        }
    }
}
