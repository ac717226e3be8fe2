package com.hk515.patient.request;

import android.content.Context;
import android.os.Handler;

import com.hk515.entity.DepartmentInfo;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The departments doctors are searched under: deptType 2 smart-hospital booking (cache
 * HK_YY_SMART_DEPARTMENT), 1 remote consultation (HK_YY_REMOTE_C_DEPARTMENT); cached says the list
 * is kept for the next open. Loads as PerfectDossierRequest does.
 */
public class DoctorListRequest {

    public static void loadDepartments(Context context, List<DepartmentInfo> departments, int what, Handler handler,
                                       int deptType, String pageCode, boolean cached) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DepartmentType", deptType);
        // Any deptType other than 2 takes the remote-consultation key. When cached is false the
        // key is null, so nothing is written to the cache.
        String key = !cached ? null : deptType == 2 ? "HK_YY_SMART_DEPARTMENT" : "HK_YY_REMOTE_C_DEPARTMENT";
        PerfectDossierRequest.load(context, "BasicData/GetDepartments", pageCode, params, departments, key, what, handler);
    }

    public static List<DepartmentInfo> parseDepartments(JSONArray list) {
        // Delegates so that both department loaders build DepartmentInfo the same way.
        return PerfectDossierRequest.parseDepartments(list);
    }
}
