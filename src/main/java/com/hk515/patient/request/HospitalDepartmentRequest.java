/*
 * Sends one hospital's id to the registration departments path through PerfectDossierRequest.load,
 * which fills the caller's list and signals the handler.
 */
package com.hk515.patient.request;

import android.content.Context;
import android.os.Handler;

import com.hk515.entity.DepartmentInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A hospital's registration departments with the tickets left (SourceCount); loads as PerfectDossierRequest does, uncached. */
public class HospitalDepartmentRequest {

    public static void loadDepartments(Context context, List<DepartmentInfo> departments, int what, Handler handler,
                                       long hospitalId, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent as GuahaoHospitalId. The null cache key makes load skip the cache.
        params.put("GuahaoHospitalId", hospitalId);
        PerfectDossierRequest.load(context, "Guahao/GetDepartments", pageCode, params, departments, null, what, handler);
    }
}
