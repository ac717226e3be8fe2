/*
 * Builds the two registration list requests through DoctorListLoader.post, each with a small
 * parameter map and a parser that refills a list the caller owns. The caller keeps the returned
 * NetworkRequest and reads its own list once its handler gets the given message code. Both parsers
 * clear the list before adding, so repeating a request replaces the contents instead of appending
 * to them.
 */
package com.hk515.patient.request;

import android.app.Activity;
import android.os.Handler;

import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.net.NetworkRequest;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The oldest version's registration (guahao) lists: a hospital's departments and doctors with the
 * tickets still free. Replies as in DoctorListLoader (a failure: the same code with its message as obj).
 */
public final class RegistrationRequests {

    /**
     * Only static helpers live here, so the constructor is private and nothing creates an
     * instance.
     */
    private RegistrationRequests() {
    }

    public static NetworkRequest requestDepartments(Activity activity, final List<DepartmentInfo> departments, int what,
                                                    Handler handler, long guahaoHospitalId, String pageCode) {
        // Departments need only the guahao hospital id. The page code and message code come
        // straight from the arguments.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GuahaoHospitalId", guahaoHospitalId);
        return DoctorListLoader.post(activity, "Guahao/GetDepartments", pageCode, params, what, handler,
                new DoctorListLoader.Parser() {
                    @Override
                    public void parse(JSONArray list) {
                        // The list is cleared first, so an empty reply array leaves it empty
                        // rather than holding the previous hospital's departments.
                        departments.clear();
                        departments.addAll(DoctorListLoader.parseDepartments(list));
                    }
                });
    }

    /** request: DepartmentID, HospitalID (the guahao id), Handler_flag; hospital gets the doctors' hospital name. */
    public static NetworkRequest requestDoctors(Activity activity, final List<DoctorInfo> doctors, RequestInfo request,
                                                Handler handler, final HospitalInfo hospital) {
        // The doctor request sends the same GuahaoHospitalId key as the department request. The
        // page code, the message code and both ids all come from request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GuahaoHospitalId", request.getHospitalID());
        params.put("DepartmentId", request.getDepartmentID());
        return DoctorListLoader.post(activity, "Guahao/GetDoctors", request.getViewUICode(), params,
                request.getHandler_flag(), handler, new DoctorListLoader.Parser() {
                    @Override
                    public void parse(JSONArray list) {
                        doctors.clear();
                        // Each array entry is turned into a doctor in reply order, one doctor for
                        // each index.
                        for (int i = 0; i < list.length(); i++) {
                            doctors.add(DoctorListLoader.parseDoctor(list.optJSONObject(i)));
                        }
                        // The hospital name comes from the first doctor only. An empty doctor list
                        // leaves hospital unchanged.
                        if (!doctors.isEmpty()) {
                            hospital.setHospitalName(doctors.get(0).getDoctorHospital());
                        }
                    }
                });
    }
}
