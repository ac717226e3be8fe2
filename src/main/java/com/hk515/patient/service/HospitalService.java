package com.hk515.patient.service;

import android.app.Activity;
import android.os.Handler;

import com.android.volley.Response;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The oldest version's hospital lists. loadHospitals asks for the user's hospitals of the given
 * type (2: the hospitals the user is a patient of) matching keyword, adds them to hospitals (and,
 * as read, to hospitalInfos), then sends the handler an empty message.
 */
public class HospitalService {

    /**
     * Appends only: neither list is cleared here, so calling twice without clearing lists each
     * hospital twice.
     */
    public static void loadHospitals(Activity activity, long userId, final Handler handler,
                                     final List<HospitalInfo> hospitals, final List<HospitalInfo> hospitalInfos,
                                     int type, String keyword) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", userId);
        params.put("Type", type);
        params.put("KeyWord", keyword);
        ApiClient.getInstance(activity).request("PatientUser/GetMyHospitals", "", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray list = response.optJSONArray("ReturnData");
                        // A missing ReturnData counts as an empty list, and the handler still gets
                        // its message.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject h = list.optJSONObject(i);
                            HospitalInfo info = new HospitalInfo();
                            info.setHospitalId(h.optString("HospitalId"));
                            info.setHospitalName(h.optString("HospitalName"));
                            hospitals.add(info);
                            // The same HospitalInfo object goes into both lists, so a change made
                            // through one list shows in the other.
                            hospitalInfos.add(info);
                        }
                        // Message 0 carries no data; the receiver reads the filled lists.
                        handler.sendEmptyMessage(0);
                    }
                });
    }
}
