/*
 * Each public request builds a parameter map and hands it, with a path and an anonymous Reply, to
 * post; the Reply writes parsed values into objects the caller passed. parseHospitals,
 * parseDoctors and readHospital do the field mapping. post returns its NetworkRequest before any
 * reply, and cancellation is checked only when a reply lands. Fill runs before the message is
 * sent, so a handler reading the caller's lists finds them already updated.
 */
package com.hk515.patient.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hk515.entity.RequestInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.HospitalInfo;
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
 * The oldest version's quick-registration requests, over the app's request layer. Each posts its
 * path, fills what the caller passed from the reply, then sends the caller's handler a message:
 * what = the flag, arg1 = 1 when the server answered with success (0 otherwise), obj = the reply's
 * data object on success, the server's message otherwise. A cancelled request sends none.
 */
public class RequestHelper {

    /** Fills the caller's objects from a successful reply's data. */
    public interface Reply {
        /**
         * data is never null here, because post substitutes an empty object.
         */
        void fill(JSONObject data);
    }

    /** Hospitals of a city ("ReturnData"); the reply is kept as the city's cached list. */
    public static NetworkRequest requestHospitals(final Context context, final List<HospitalInfo> hospitals,
                                                  final RequestInfo info, Handler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CityID", info.getCityID());
        // The message's what comes from the RequestInfo's handler flag, so one handler can tell
        // several requests apart.
        return post(context, "QuickRegister/QueryHospitals", params, info.getHandler_flag(), handler, new Reply() {
            @Override
            public void fill(JSONObject data) {
                JSONArray list = data.optJSONArray("ReturnData");
                // The list is cleared even when ReturnData is missing, which leaves it empty; the
                // cache is written only when the array exists, so an earlier cached list survives.
                hospitals.clear();
                if (list != null) {
                    hospitals.addAll(parseHospitals(list));
                    // The key joins the fixed prefix and the city id, so city 10 gives
                    // HK_YY_QUICK_HOSPITAL_10; the value is the raw JSON array text.
                    CacheUtil.saveCache(context, list.toString(), "HK_YY_QUICK_HOSPITAL_" + info.getCityID());
                }
            }
        });
    }

    /** The doctors of a hospital's department ("ReturnData") and the hospital's details ("Hospital"). */
    public static NetworkRequest requestDoctors(Context context, final List<DoctorInfo> doctors, RequestInfo info,
                                                Handler handler, final HospitalInfo hospital) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalID", info.getHospitalID());
        params.put("DepartmentID", info.getDepartmentID());
        return post(context, "QuickRegister/QueryDoctors", params, info.getHandler_flag(), handler, new Reply() {
            @Override
            public void fill(JSONObject data) {
                JSONArray list = data.optJSONArray("ReturnData");
                // Doctors are appended to the caller's list, which is not cleared here.
                if (list != null) {
                    doctors.addAll(parseDoctors(list));
                }
                // readHospital returns on a missing Hospital object or a null hospital, so doctors
                // are still filled and the message is still sent.
                readHospital(data.optJSONObject("Hospital"), hospital);
            }
        });
    }

    /**
     * The reply's data object itself holds the hospital's fields, and the caller passes the
     * message flag directly.
     */
    public static NetworkRequest requestHospitalDetails(Context context, long hospitalId, int flag, Handler handler,
                                                        final HospitalInfo hospital, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalID", hospitalId);
        return post(context, "Hospital/GetHospitalDetail", params, flag, handler, new Reply() {
            @Override
            public void fill(JSONObject data) {
                readHospital(data, hospital);
            }
        });
    }

    /**
     * Adds one HospitalInfo per entry in order, so the output length equals the array length; an
     * entry that is not an object yields a blank HospitalInfo, because readHospital returns on
     * null.
     */
    public static List<HospitalInfo> parseHospitals(JSONArray list) {
        List<HospitalInfo> out = new ArrayList<HospitalInfo>();
        for (int i = 0; i < list.length(); i++) {
            HospitalInfo h = new HospitalInfo();
            readHospital(list.optJSONObject(i), h);
            out.add(h);
        }
        return out;
    }

    public static List<DoctorInfo> parseDoctors(JSONArray list) {
        List<DoctorInfo> out = new ArrayList<DoctorInfo>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.optJSONObject(i);
            DoctorInfo d = new DoctorInfo();
            d.setDoctorUserId(j.optLong("DoctorUserId"));
            d.setDoctorName(j.optString("DoctorName"));
            d.setDoctorIconUrl(j.optString("DoctorIconUrl"));
            d.setDoctorTitleName(j.optString("DoctorTitleName"));
            d.setDoctorHospital(j.optString("DoctorHospital"));
            d.setDoctorDepartment(j.optString("DoctorDepartment"));
            d.setSourceCount(j.optInt("SourceCount"));
            d.setDoctorScore(j.optString("DoctorScore"));
            d.setDoctorServicePrice(j.optString("DoctorServicePrice"));
            out.add(d);
        }
        return out;
    }

    /**
     * Either argument null makes this a no-op. Telephone and address come from the HosTel and
     * HosAddress keys.
     */
    private static void readHospital(JSONObject j, HospitalInfo h) {
        if (j == null || h == null) {
            return;
        }
        h.setHospitalId(j.optString("HospitalId"));
        h.setHospitalName(j.optString("HospitalName"));
        h.setLargeHospitalIcon(j.optString("LargeHospitalIcon"));
        h.setHosDescription(j.optString("HosDescription"));
        h.setTelephone(j.optString("HosTel"));
        h.setHospitalAddress(j.optString("HosAddress"));
        h.setBusLine(j.optString("BusLine"));
    }

    /** Posts path with params; see the class comment for the message the handler gets. */
    public static NetworkRequest post(Context context, String path, Map<String, Object> params, final int flag,
                                      final Handler handler, final Reply reply) {
        // Created before the request so the callback can check its cancel state; the caller gets
        // it back as the handle for cancelling.
        final NetworkRequest request = new NetworkRequest();
        HttpClient.getInstance(context).request(path, "", params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
                if (request.isCancelled()) {
                    return;
                }
                // A success with null data becomes an empty object, so fill and the handler both
                // get a non-null JSONObject.
                JSONObject d = data != null ? data : new JSONObject();
                if (reply != null) {
                    reply.fill(d);
                }
                Message.obtain(handler, flag, 1, 0, d).sendToTarget();
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                // A success without a data object is reported like an error, with arg1 0 and the
                // server's message as obj.
                failed(msg);
            }

            @Override
            public void onError(String msg) {
                failed(msg);
            }

            private void failed(String msg) {
                if (!request.isCancelled()) {
                    Message.obtain(handler, flag, 0, 0, msg).sendToTarget();
                }
            }
        });
        return request;
    }
}
