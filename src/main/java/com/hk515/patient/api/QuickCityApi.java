/*
 * Fetches the quick-registration cities with no parameters and reuses CityApi.Reply. The handler
 * gets what with arg1 0 only when ReturnData is a non-empty array that parses to at least one
 * city. Parsing is delegated to CityApi.parseCities, so the same CityId and CityName keys and the
 * same empty-on-error rule apply.
 */
package com.hk515.patient.api;

import android.content.Context;
import android.os.Handler;

import com.hk515.entity.CityInfo;
import com.hk515.net.ApiClient;
import com.hk515.net.NetworkRequest;
import com.hk515.util.CacheUtil;

import org.json.JSONArray;

import java.util.List;

/**
 * The cities open for quick registration (QuickRegister/GetCityList), cached under
 * "HK_YY_QUICK_CITY"; the reply ends as in CityApi.
 */
public final class QuickCityApi {

    private QuickCityApi() {
    }

    public static NetworkRequest requestCities(final Context context, final List<CityInfo> cities, int what,
                                               Handler handler, String pageCode) {
        return ApiClient.getInstance(context).request("QuickRegister/GetCityList", pageCode, new CityApi.Reply(handler, what) {
            @Override
            boolean take(JSONArray array) {
                // The raw array is cached before parsing. A reply that fails to parse is still
                // cached, while the caller's list is emptied and arg1 is 1.
                CacheUtil.saveCache(context, array.toString(), "HK_YY_QUICK_CITY");
                cities.clear();
                cities.addAll(parseCities(array));
                return !cities.isEmpty();
            }
        });
    }

    public static List<CityInfo> parseCities(JSONArray array) {
        return CityApi.parseCities(array);
    }
}
