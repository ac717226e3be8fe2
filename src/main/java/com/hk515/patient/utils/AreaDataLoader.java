package com.hk515.patient.utils;

import android.content.Context;

import com.hk515.patient.common.utils.cache.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Province, city and district names for an area picker, from the area list the app caches under
 * "CACHE_KEY_ADDRESS" (provinceList / cityList / districtList). A province without cities and a
 * city without districts get one empty name; with nothing cached the picker has one empty row.
 * Districts are keyed by province + "/" + city, as two provinces may have cities of the same name.
 */
public class AreaDataLoader {

    private final Context context;
    private String[] provinces = {""};
    private final Map<String, String[]> cityMap = new HashMap<>();
    private final Map<String, String[]> districtMap = new HashMap<>();

    public AreaDataLoader(Context context) {
        this.context = context;
    }

    public void loadData() {
        JSONObject root = CacheManager.getInstance(context).getJSONObject("CACHE_KEY_ADDRESS");
        JSONArray provinceArray = root == null ? null : root.optJSONArray("provinceList");
        if (provinceArray == null || provinceArray.length() == 0) {
            cityMap.put("", new String[]{""});
            districtMap.put("/", new String[]{""});
            return;
        }
        provinces = new String[provinceArray.length()];
        for (int i = 0; i < provinces.length; i++) {
            JSONObject province = provinceArray.optJSONObject(i);
            provinces[i] = province.optString("areaName");
            cityMap.put(provinces[i], names(province.optJSONArray("cityList"), provinces[i] + "/"));
        }
    }

    private String[] names(JSONArray array, String province) {
        if (array == null || array.length() == 0) {
            return new String[]{""};
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optJSONObject(i).optString("areaName");
            if (province != null) {
                districtMap.put(province + out[i], names(array.optJSONObject(i).optJSONArray("districtList"), null));
            }
        }
        return out;
    }

    public String[] getProvinces() {
        return provinces;
    }

    public Map<String, String[]> getCityMap() {
        return cityMap;
    }

    public Map<String, String[]> getDistrictMap() {
        return districtMap;
    }

    public String getDefaultProvince() {
        return provinces[0];
    }

    public String getDefaultCity() {
        return cityMap.get(getDefaultProvince())[0];
    }

    public String getDefaultDistrict() {
        String[] districts = districtMap.get(getDefaultProvince() + "/" + getDefaultCity());
        return districts == null ? "" : districts[0];
    }
}
