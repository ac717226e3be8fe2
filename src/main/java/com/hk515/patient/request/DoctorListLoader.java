/*
 * Builds request parameters for hospital, department, doctor and remote-order calls and passes
 * them to one of two posting paths. The post pair goes through HttpClient. Each call returns a
 * NetworkRequest whose cancel state the callback checks. A ReturnData array goes to a Parser that
 * refills the caller's list, after which the handler gets the success code. An error or a plain
 * success reply runs failed() and sends the failure code with the message. The remote-doctor calls
 * go through RequestHelper.post instead, with a Reply that fills a list, or with no Reply when the
 * caller reads the reply itself.
 */
package com.hk515.patient.request;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.hk515.entity.DepartmentInfo;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The oldest version's doctor and department lists of the smart hospital. A reply fills the
 * caller's list (cleared first) and the handler gets the success code; a failure gets the same
 * code with the message as obj (loadDoctors: 6000, and 6003 on failure). A cancelled request's
 * reply is dropped.
 */
public final class DoctorListLoader {

    /**
     * Static helpers only; no instances.
     */
    private DoctorListLoader() {
    }

    /**
     * A hospital's departments, StartIndex..EndIndex (0..0: all). progressView, when given, shows
     * while the request runs, and hides on its reply or failure.
     */
    public static NetworkRequest requestDepartments(Activity activity, final List<DepartmentInfo> departments,
                                                    final View progressView, int startIndex, int endIndex, int what,
                                                    Handler handler, int requestType, long hospitalId, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalId", hospitalId);
        params.put("RequestType", requestType);
        params.put("StartIndex", startIndex);
        params.put("EndIndex", endIndex);
        // Shown before posting. The parser's parse and failed methods below both hide it again,
        // while a cancelled request reaches neither.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // what serves as both the success and the failure code through the short post overload.
        return post(activity, "SapientialHospital/GetHospitalDepartments", pageCode, params, what, handler, new Parser() {
            @Override
            public void parse(JSONArray list) {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                // Cleared only when a reply arrives, so the old departments stay in place until
                // then.
                departments.clear();
                departments.addAll(parseDepartments(list));
            }

            @Override
            public void failed() {
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Doctors as the request names them; the handler gets request.getHandler_flag(). */
    public static NetworkRequest requestDoctors(Activity activity, List<DoctorInfo> doctors, RequestInfo request,
                                                Handler handler) {
        // Success and failure both report the request's handler flag, so a receiver can't tell
        // them apart by what alone.
        return post(activity, "SapientialHospital/GetDoctors", request.getViewUICode(), doctorParams(request),
                request.getHandler_flag(), handler, doctorParser(doctors));
    }

    /** One page of doctors: the handler gets 6000, or 6003 on failure. */
    public static NetworkRequest loadDoctors(Activity activity, List<DoctorInfo> doctors, RequestInfo request,
                                             Handler handler) {
        // Same parameters and parser as requestDoctors; only the codes differ.
        return post(activity, "SapientialHospital/GetDoctors", request.getViewUICode(), doctorParams(request),
                6000, 6003, handler, doctorParser(doctors));
    }

    /**
     * Maps each element to a DepartmentInfo. A key missing from an element takes the optLong,
     * optString or optInt default, which is 0 or an empty string. post supplies an empty array,
     * not null, when ReturnData is missing.
     */
    public static List<DepartmentInfo> parseDepartments(JSONArray list) {
        List<DepartmentInfo> out = new java.util.ArrayList<DepartmentInfo>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            DepartmentInfo info = new DepartmentInfo();
            info.setDepartmentId(o.optLong("DepartmentId"));
            info.setDepartmentName(o.optString("DepartmentName"));
            info.setSourceCount(o.optInt("SourceCount"));
            out.add(info);
        }
        return out;
    }

    /**
     * RegisterDoctorId is stored through setYyghDoctorId. Missing keys fall back to 0 or an empty
     * string.
     */
    public static DoctorInfo parseDoctor(JSONObject o) {
        DoctorInfo info = new DoctorInfo();
        info.setDoctorUserId(o.optLong("DoctorUserId"));
        info.setYyghDoctorId(o.optLong("RegisterDoctorId"));
        info.setDoctorName(o.optString("DoctorName"));
        info.setDoctorIconUrl(o.optString("DoctorIconUrl"));
        info.setDoctorTitleName(o.optString("DoctorTitleName"));
        info.setDoctorHospitalID(o.optLong("HospitalId"));
        info.setDoctorHospital(o.optString("HospitalName"));
        info.setDoctorDepartmentID(o.optLong("DepartmentId"));
        info.setDoctorDepartment(o.optString("DepartmentName"));
        info.setDoctorGoodAtDisease(o.optString("GoodAtDisease"));
        info.setDoctorScore(o.optString("DoctorScore"));
        info.setDoctorType(o.optInt("DoctorType"));
        info.setSourceCount(o.optInt("SourceCount"));
        return info;
    }

    /**
     * A null DoctorName is sent as an empty string. The other values, including the
     * StartIndex..EndIndex page, are sent as the request holds them.
     */
    private static Map<String, Object> doctorParams(RequestInfo request) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalId", request.getHospitalID());
        params.put("DepartmentId", request.getDepartmentID());
        params.put("CityId", request.getCityID());
        params.put("DoctorName", request.getDoctorName() == null ? "" : request.getDoctorName());
        params.put("IsRecommendDoctor", request.isRecommendDoctor());
        params.put("IsShowGuahaoDoctors", request.isShowGuahaoDoctors());
        params.put("DoctorServiceType", request.getDoctorServiceType());
        params.put("LocationAttributeID", request.getLocationAttributeID());
        params.put("StartIndex", request.getStartIndex());
        params.put("EndIndex", request.getEndIndex());
        return params;
    }

    /**
     * Each reply replaces the whole list by clearing and refilling it, so a list reused across
     * pages keeps only the latest page.
     */
    private static Parser doctorParser(final List<DoctorInfo> doctors) {
        return new Parser() {
            @Override
            public void parse(JSONArray list) {
                doctors.clear();
                for (int i = 0; i < list.length(); i++) {
                    doctors.add(parseDoctor(list.optJSONObject(i)));
                }
            }
        };
    }

    /** Fills the caller's list from the reply's ReturnData; failed() runs on a failure instead. */
    public interface Parser {
        void parse(JSONArray list);

        /**
         * The default does nothing, so parsers with no cleanup only override parse.
         */
        default void failed() {
        }
    }

    /**
     * Reports success and failure with the same code.
     */
    public static NetworkRequest post(Activity activity, String path, String pageCode, Map<String, Object> params,
                                      int what, Handler handler, Parser parser) {
        return post(activity, path, pageCode, params, what, what, handler, parser);
    }

    /** failed: the code a failure is reported with (its message as obj). */
    public static NetworkRequest post(Activity activity, String path, String pageCode, Map<String, Object> params,
                                       final int what, final int failed, final Handler handler, final Parser parser) {
        // Created before the request starts and returned at once. Every callback path checks its
        // cancel state.
        final NetworkRequest request = new NetworkRequest();
        // A null pageCode is sent as an empty string.
        HttpClient.getInstance(activity).request(path, pageCode == null ? "" : pageCode, params, false, activity,
                new HttpCallback() {
                    @Override
                    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                        if (request.isCancelled()) {
                            return;
                        }
                        // A null data and a missing ReturnData both become an empty array, so
                        // parse always gets a non-null array.
                        JSONArray list = data == null ? null : data.optJSONArray("ReturnData");
                        parser.parse(list == null ? new JSONArray() : list);
                        // Sent after parse, so the list is already filled when the handler runs.
                        handler.sendEmptyMessage(what);
                    }

                    @Override
                    public void onSuccess(JSONObject reply, String msg) {
                        fail(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        fail(msg);
                    }

                    // Shared by both failure paths. A cancelled request skips both the parser's
                    // failed hook and the message.
                    private void fail(String msg) {
                        if (!request.isCancelled()) {
                            parser.failed();
                            // obtainMessage puts msg in obj, with what set to the failure code:
                            // for example, 6003 for loadDoctors.
                            handler.obtainMessage(failed, msg).sendToTarget();
                        }
                    }
                });
        // Returned before any reply arrives; keep it in order to cancel.
        return request;
    }

    // ---- remote doctor (RequestHelper.post: the handler gets the flag, arg1 = 1 on success with the
    // reply's data as obj, 0 with the server's message) ----

    /** A page (StartIndex..EndIndex) of remote doctors of a hospital/department, or found by name in a city. */
    public static NetworkRequest load(android.content.Context context,
                                      final List<com.hk515.patient.entity.DoctorInfo> doctors, RequestInfo info,
                                      Handler handler) {
        // These keys are spelled HospitalID, DepartmentID and CityID, unlike the Id spelling used
        // by the GetDoctors parameters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalID", info.getHospitalID());
        params.put("DepartmentID", info.getDepartmentID());
        params.put("CityID", info.getCityID());
        params.put("DoctorName", info.getDoctorName() == null ? "" : info.getDoctorName());
        params.put("StartIndex", info.getStartIndex());
        params.put("EndIndex", info.getEndIndex());
        return com.hk515.patient.net.RequestHelper.post(context, "RemoteDoctor/QueryDoctors", params,
                info.getHandler_flag(), handler, new com.hk515.patient.net.RequestHelper.Reply() {
                    @Override
                    public void fill(JSONObject data) {
                        doctors.clear();
                        // A missing ReturnData leaves the list empty after the clear.
                        JSONArray list = data.optJSONArray("ReturnData");
                        if (list != null) {
                            doctors.addAll(com.hk515.patient.net.RequestHelper.parseDoctors(list));
                        }
                    }
                });
    }

    /** The service as offered: ServicePrice, SurplusPeople, OrderNote, OrderTag, ServiceProtocol. */
    public static NetworkRequest requestOrderInfo(android.content.Context context, RequestInfo info, Handler handler) {
        // No Reply is passed, so the caller reads the fields from the message it receives.
        return com.hk515.patient.net.RequestHelper.post(context, "RemoteDoctor/GetOrderInfo", remoteOrder(info),
                info.getHandler_flag(), handler, null);
    }

    /** The price to pay (ServicePrice). */
    public static NetworkRequest requestPayInfo(android.content.Context context, RequestInfo info, Handler handler) {
        // Same parameters as requestOrderInfo, sent to GetPayInfo instead.
        return com.hk515.patient.net.RequestHelper.post(context, "RemoteDoctor/GetPayInfo", remoteOrder(info),
                info.getHandler_flag(), handler, null);
    }

    /** Places the order, unpaid: the reply's WapPayUrl is the pay page of info's PayType. */
    public static NetworkRequest submitOrder(android.content.Context context, RequestInfo info, Handler handler) {
        Map<String, Object> params = remoteOrder(info);
        // PayType is added only here; the other order calls send just the three base keys.
        params.put("PayType", info.getPayType());
        return com.hk515.patient.net.RequestHelper.post(context, "RemoteDoctor/SubmitOrder", params,
                info.getHandler_flag(), handler, null);
    }

    /**
     * Builds a fresh map on every call, so the PayType that submitOrder adds doesn't reach other
     * requests.
     */
    private static Map<String, Object> remoteOrder(RequestInfo info) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DoctorUserID", info.getDoctorUserID());
        params.put("DoctorServiceType", info.getDoctorServiceType());
        params.put("IsRenew", info.isRenew());
        return params;
    }
}
