/*
 * Returns the passive provider's last known position as strings, without requesting a new fix.
 */
package com.jallelia.sdk.common.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class PAGPSLocationUtil {

    /**
     * 通过GPS获取地址信息
     *
     * @param context 应用程序上下文
     * @return 纬度、经度、定位方式；没有位置时各项为null
     */
    public static String[] getGPSLocation(Context context, String gpstypestring) {
        // Index 0 holds latitude, 1 longitude and 2 the caller's type string. All three stay null
        // when no position is cached, and the type is copied only when a position exists.
        String[] locString = new String[3];
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Needs location permission; without it the platform throws SecurityException, which
        // getDataCollectionInfo catches.
        Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if(location != null){
            double latitude = location.getLatitude(); //纬度
            double longitude = location.getLongitude(); //经度
            locString[0] = String.valueOf(latitude);
            locString[1] = String.valueOf(longitude);
            locString[2] = gpstypestring;
        }
        
        return locString;
    }
}
