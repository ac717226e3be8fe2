package com.hk515.patient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.entity.CityInfo;
import com.hk515.net.ApiClient;
import com.hk515.net.NetworkRequest;
import com.hk515.util.CacheUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cities of a province (BasicData/GetCity). A reply with cities is cached under
 * "HK_YY_BASIS_CITY_" + provinceId and replaces the content of the caller's list; then the handler
 * gets message what with arg1 0 (arg1 1 when the request failed or brought no city).
 */
public final class CityApi {

    private CityApi() {
    }

    public static NetworkRequest requestCities(final Context context, final long provinceId, final List<CityInfo> cities,
                                               String pageCode, final int what, final Handler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ProvinceId", provinceId);
        // Reply is both the success and the error listener, so the handler hears from every
        // request.
        return ApiClient.getInstance(context).request("BasicData/GetCity", pageCode, params, new Reply(handler, what) {
            @Override
            boolean take(JSONArray array) {
                // The cache is written before parsing, so an array whose entries fail to parse is
                // still saved.
                CacheUtil.saveCache(context, array.toString(), "HK_YY_BASIS_CITY_" + provinceId);
                // The caller's list is cleared in place. A failed parse leaves it empty, and the
                // handler gets arg1 1.
                cities.clear();
                cities.addAll(parseCities(array));
                return !cities.isEmpty();
            }
        });
    }

    /** Keys CityId, CityName; any JSON error gives an empty list. */
    public static List<CityInfo> parseCities(JSONArray array) {
        List<CityInfo> cities = new ArrayList<CityInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CityInfo city = new CityInfo();
                city.setCityID(obj.getLong("CityId"));
                city.setCityName(obj.getString("CityName"));
                cities.add(city);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<CityInfo>();
        }
        return cities;
    }

    /** A city reply's end, told to the caller's handler. */
    abstract static class Reply implements Response.Listener<JSONObject>, Response.ErrorListener {

        private final Handler handler;
        private final int what;

        Reply(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        abstract boolean take(JSONArray array);

        @Override
        public void onResponse(JSONObject response) {
            JSONArray array = response.optJSONArray("ReturnData");
            // take runs only for a non-empty array. A missing or empty ReturnData leaves the cache
            // and the list untouched and reports 1.
            boolean ok = array != null && array.length() > 0 && take(array);
            // arg2 is always 0.
            handler.sendMessage(Message.obtain(handler, what, ok ? 0 : 1, 0));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure leaves the list and the cache as they were.
            handler.sendMessage(Message.obtain(handler, what, 1, 0));
        }
    }
}
