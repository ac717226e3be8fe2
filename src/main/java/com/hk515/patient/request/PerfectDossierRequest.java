/*
 * Shares one department loader among the picker requests. Callers choose a path, params and an
 * optional cache key, and load does the POST, parsing, caching and Handler signalling.
 * parseDepartments turns reply JSON into entities and is also used by DoctorListRequest. load
 * returns no request handle, so a load cannot be cancelled and its reply always reaches the list
 * and the handler.
 */
package com.hk515.patient.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;
import com.hk515.util.CacheUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Department lists of the oldest version's pickers. A load fills the caller's list from the reply's
 * ReturnData, keeps the raw list in the cache under cacheKey (when given) and sends the handler
 * message what with arg1 1; a failed load sends what with arg1 0.
 */
public class PerfectDossierRequest {

    /** The basic department catalogue a medical-record log is filed under (cache HK_YY_BASIS_DEPARTMENT). */
    public static void loadDepartments(Context context, List<DepartmentInfo> departments, String pageCode, int what,
                                       Handler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Type 0 asks for the basic catalogue; DoctorListRequest sends 1 or 2 for its own
        // department kinds.
        params.put("DepartmentType", 0);
        load(context, "BasicData/GetDepartments", pageCode, params, departments, "HK_YY_BASIS_DEPARTMENT", what, handler);
    }

    public static List<DepartmentInfo> parseDepartments(JSONArray list) {
        List<DepartmentInfo> out = new ArrayList<DepartmentInfo>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject d = list.optJSONObject(i);
            DepartmentInfo info = new DepartmentInfo();
            info.setDepartmentId(d.optLong("DepartmentId"));
            info.setDepartmentName(d.optString("DepartmentName"));
            info.setSourceCount(d.optInt("SourceCount"));
            out.add(info);
        }
        return out;
    }

    static void load(final Context context, String path, String pageCode, Map<String, Object> params,
                     final List<DepartmentInfo> departments, final String cacheKey, final int what, final Handler handler) {
        HttpClient.getInstance(context).request(path, pageCode, params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                // A missing data or ReturnData is taken as an empty list. The caller's list is
                // then emptied and, when a key is given, "[]" is cached in place of the earlier
                // list.
                JSONArray list = data == null ? null : data.optJSONArray("ReturnData");
                if (list == null) {
                    list = new JSONArray();
                }
                departments.clear();
                departments.addAll(parseDepartments(list));
                if (cacheKey != null) {
                    // The raw JSON array is cached, not the parsed entities, so whatever reads the
                    // cache must parse it again, for example with parseDepartments.
                    CacheUtil.saveCache(context, list.toString(), cacheKey);
                }
                // arg1 1 marks success. No obj is sent, so the handler reads the filled list
                // itself.
                handler.sendMessage(Message.obtain(handler, what, 1, 0));
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                // A reply without data is reported like an error, with arg1 0 and the list left as
                // it was.
                handler.sendMessage(Message.obtain(handler, what, 0, 0));
            }

            @Override
            public void onError(String msg) {
                handler.sendMessage(Message.obtain(handler, what, 0, 0));
            }
        });
    }
}
