/*
 * Keeps the user's located city as one JSON string under the LocationCity key of a private
 * preferences file and reads single fields back out. saveLocationCity serialises a City through
 * toJson and stores it only when that city's service is open. After a successful commit it
 * broadcasts location_changed. The getters fall back to an empty name, or to the id "2157", when
 * nothing is stored or the JSON fails to parse.
 */
package com.hk515.patient.common.utils.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.hk515.patient.common.utils.LogUtils.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.City;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

    /**
     * 功能:得到用户当前城市名称
     *
     * @param appContext 应用程序上下文
     * @return 城市名称
     */
    public static String getLocationCityName(Context appContext) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Location_Shared_Preferences", Context.MODE_PRIVATE);
        String cityInfoJson = sharedPreferences.getString("LocationCity", "");

        String cityName = "";
        if (!StringUtils.isEmpty(cityInfoJson)) {
            try {
                JSONObject cityJson = new JSONObject(cityInfoJson);
                // optString returns "" when the name key is absent, so a stored object without a
                // name still yields an empty string.
                cityName = cityJson.optString("name", "");
            } catch (JSONException e) {
                AppLogger.error("", e);
            }
        }
        return cityName;
    }

    /**
     * 功能:得到用户当前城市ID
     *
     * @param appContext 应用程序上下文
     * @return 城市ID
     */
    public static String getLocationCityId(Context appContext) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Location_Shared_Preferences", Context.MODE_PRIVATE);
        String cityInfoJson = sharedPreferences.getString("LocationCity", "");

        String cityId = "2157";
        if (!StringUtils.isEmpty(cityInfoJson)) {
            try {
                JSONObject cityJson = new JSONObject(cityInfoJson);
                // Reads the same key that toJson writes the city id under, and returns "2157" when
                // that key is absent.
                cityId = cityJson.optString("", "2157");
            } catch (JSONException e) {
                AppLogger.error("", e);
            }
        }
        return cityId;
    }

    /*
     * 类型转换，城市转json
	 */
    public static JSONObject toJson(City city) {
        JSONObject cityJsonObject = null;
        // A null city gives null, not an empty JSON object.
        if (city != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("", city.getId());
            map.put("name", city.getName());
            map.put("parentId", city.getParentId());
            map.put("firstPY", city.getFirstPY());
            map.put("isServiceOpen", city.isServiceOpen());
            map.put("sequence", city.getSequence());
            map.put("briefPY", city.getBriefPY());
            map.put("fullPY", city.getFullPY());
            cityJsonObject = new JSONObject(map);
        }
        return cityJsonObject;
    }

    /**
     * 功能：定位城市对象存入共享参数
     *
     * @param appContext 应用程序上下文
     * @param city       城市对象
     */
    public static boolean saveLocationCity(Context appContext, City city) {
        // Stays false when the city is null or its service is not open, so nothing is stored or
        // broadcast in that case.
        boolean isSuccess = false;
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("Location_Shared_Preferences", Context.MODE_PRIVATE);
        String oldCityInfoJson = sharedPreferences.getString("LocationCity", "");
        AppLogger.debug("" + oldCityInfoJson);
        //定位城市已经开通服务，存入共享参数
        if (city != null && city.isServiceOpen()) {
            JSONObject cityJsonObject = toJson(city);
            AppLogger.debug("------cityJsonObject:" + cityJsonObject.toString());
            // commit writes synchronously and returns whether the write succeeded, and that result
            // decides whether the broadcast is sent.
            isSuccess = appContext.getSharedPreferences("Location_Shared_Preferences", Context.MODE_PRIVATE).edit().putString("LocationCity", cityJsonObject.toString()).commit();
            //告知观察者
            if (isSuccess) {
                // The intent carries only an action and no extras, so receivers must read the
                // preferences again to get the new city.
                appContext.sendBroadcast(new Intent("location_changed"));
            }
        }
        return isSuccess;
    }


}
