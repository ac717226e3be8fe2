/*
 * Sends smart-hospital and booking requests to the server. Each method builds a parameter map,
 * hands it to DoctorListLoader.post, RequestHelper.post or HttpClient, and parses the JSON reply
 * into objects or lists the caller owns. The caller reads those when its handler receives the
 * message. requestBespeakInfo also writes the static pbId from its reply, so that value is shared
 * across every caller. requestCities can wrap the caller's handler to close a loading dialog
 * before the caller sees the reply.
 */
package com.hk515.patient.request;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.hk515.entity.IndexInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;
import com.hk515.util.ActivityUtils;
import com.hk515.util.CacheUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The oldest version's smart-hospital requests (cities, hospitals, doctors, schedules, bookings).
 * Replies as in DoctorListLoader: the caller's list is filled, the handler gets the success code,
 * or the code + 1 with the message as obj.
 */
public final class BespeakRequests {

    /**
     * Only static members, so the class is never instantiated.
     */
    private BespeakRequests() {
    }
    /**
     * The cities with hospitals of a type (2 smart hospital, 1 remote consultation); the reply
     * replaces the list. showProgress: the loading dialog shows until the reply; saveCache: the
     * reply is kept as the type's city cache (HK_YY_SMART_CITY / HK_YY_REMOTE_CITY), which the city
     * page shows without a request. The handler gets what, or what + 1 on failure.
     */
    public static NetworkRequest requestCities(final Activity activity, int startIndex, int endIndex,
                                               final List<IndexInfo> cities, int what, Handler handler, final int cityType,
                                               String pageCode, boolean showProgress, final boolean saveCache) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CityType", cityType);
        params.put("StartIndex", startIndex);
        params.put("EndIndex", endIndex);
        // Without showProgress, the caller's handler receives the reply unchanged.
        Handler reply = handler;
        if (showProgress) {
            ActivityUtils.showProgress(activity);
            final Handler target = handler;
            // The wrapper runs on the main looper, so dismissProgress touches the dialog on the UI
            // thread. It passes every message through, success or failure, so the dialog always
            // closes. It calls target.handleMessage directly, so the caller handles the message at
            // once instead of having it queued a second time.
            reply = new Handler(android.os.Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ActivityUtils.dismissProgress(activity);
                    target.handleMessage(msg);
                }
            };
        }
        // Success arrives as what and failure as what + 1, e.g. what 300 gives 300 or 301.
        return DoctorListLoader.post(activity, "SapientialHospital/GetCities", pageCode, params, what, what + 1, reply,
                new DoctorListLoader.Parser() {
                    @Override
                    public void parse(JSONArray list) {
                        // cities is cleared before adding, so after a reply it holds only that
                        // reply's rows.
                        cities.clear();
                        cities.addAll(parseCities(list));
                        if (saveCache) {
                            // A cityType of 1 saves under the remote key; any other value,
                            // including 2, saves under the smart-hospital key.
                            CacheUtil.saveCache(activity, list.toString(), cityType == 1 ? "HK_YY_REMOTE_CITY" : "HK_YY_SMART_CITY");
                        }
                    }
                });
    }

    /** The index's city grid: a page of the cities (0, 0: all), as requestCities. */
    public static NetworkRequest queryCities(Activity activity, int pageIndex, int pageSize, List<IndexInfo> cities,
                                             int what, Handler handler, int cityType, String pageCode, boolean showProgress,
                                             boolean saveCache) {
        // pageIndex counts from 0 and the range is 1-based and inclusive. For example, pageIndex 0
        // with pageSize 10 gives 1..10, and pageIndex 2 gives 21..30. A pageSize of 0 sends 0, 0
        // whatever the pageIndex.
        int start = pageSize == 0 ? 0 : pageIndex * pageSize + 1;
        int end = pageSize == 0 ? 0 : start + pageSize - 1;
        return requestCities(activity, start, end, cities, what, handler, cityType, pageCode, showProgress, saveCache);
    }

    public static List<IndexInfo> parseCities(JSONArray list) {
        List<IndexInfo> out = new ArrayList<IndexInfo>();
        // One IndexInfo per element, in array order; missing fields take the opt defaults of 0 or
        // an empty string.
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            IndexInfo city = new IndexInfo();
            city.setId(o.optLong("CityId"));
            city.setName(o.optString("CityName"));
            city.setHospitalCount(o.optInt("HospitalCount"));
            out.add(city);
        }
        return out;
    }

    /**
     * The hospital a scanned QR code names: the handler gets what with Hospital_Name and the ids
     * (int) in its data, or 4011 when there is no such hospital.
     */
    public static NetworkRequest queryHospitalByScan(Activity activity, final int what, final Handler handler,
                                                     String hospitalNumber, String pageCode) {
        // The returned request is only a cancel flag: both callbacks check it, and once it is
        // cancelled neither sends anything to the handler.
        final NetworkRequest request = new NetworkRequest();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("HospitalNumber", hospitalNumber);
        HttpClient.getInstance(activity).request("SapientialHospital/GetHospitalByCode", pageCode, params, false, activity,
                new HttpCallback() {
                    @Override
                    public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                        // A success without a data object sends nothing from this callback.
                        if (request.isCancelled() || data == null) {
                            return;
                        }
                        Message m = handler.obtainMessage(what);
                        Bundle bundle = new Bundle();
                        bundle.putString("Hospital_Name", data.optString("HospitalName"));
                        // Both ids are read with optInt, so a missing id arrives as 0.
                        bundle.putInt("Guahao_Hospital_Id", data.optInt("GuahaoHospitalId"));
                        bundle.putInt("Hospital_Id", data.optInt("HospitalId"));
                        m.setData(bundle);
                        m.sendToTarget();
                    }

                    @Override
                    public void onSuccess(JSONObject reply, String msg) {
                        if (!request.isCancelled()) {
                            // A success reply taken without data reports 4011, whatever what the
                            // caller passed.
                            handler.sendEmptyMessage(4011);
                        }
                    }
                });
        return request;
    }

    // ---- booking (SmartHospitalActivity, DoctorActivity, BespeakSchedulingActivity, BespeakConfirmActivity).
    // Each hands on to RequestHelper.post: the handler gets what, arg1 = 1 on success (obj = the
    // reply's data), 0 with the server's message as obj.

    /** The schedule the booking form was opened for, as the form's reply names it (submitBespeak sends it). */
    public static String pbId;

    /**
     * A page (startIndex..endIndex) of the city's hospitals (listType 2: smart hospitals). The
     * handler gets requestType: 2 (the next page) fills newHospitals, 1 and 4000 refill list.
     */
    public static NetworkRequest requestHospitals(android.content.Context context, long cityId, int startIndex, int endIndex,
                                                  final int requestType, Handler handler,
                                                  final List<com.hk515.patient.entity.HospitalInfo> list,
                                                  final List<com.hk515.patient.entity.HospitalInfo> newHospitals,
                                                  int listType, String pageCode) {
        // ListType chooses which kind of hospital the server lists; the range is inclusive like
        // the city paging.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("CityId", cityId);
        params.put("StartIndex", startIndex);
        params.put("EndIndex", endIndex);
        params.put("ListType", listType);
        return com.hk515.patient.net.RequestHelper.post(context, "SapientialHospital/GetHospitals", params, requestType, handler,
                new com.hk515.patient.net.RequestHelper.Reply() {
                    @Override
                    public void fill(JSONObject data) {
                        // requestType 2 fills newHospitals and leaves list untouched, so a caller
                        // loading the next page can append newHospitals itself. Every other
                        // requestType refills list. The target is cleared first, so it holds only
                        // this page.
                        List<com.hk515.patient.entity.HospitalInfo> target = requestType == 2 ? newHospitals : list;
                        target.clear();
                        JSONArray rows = data.optJSONArray("ReturnData");
                        // A reply without ReturnData leaves the target list empty.
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            JSONObject o = rows.optJSONObject(i);
                            com.hk515.patient.entity.HospitalInfo h = new com.hk515.patient.entity.HospitalInfo();
                            h.setHospitalId(o.optString("HospitalId"));
                            h.setGuahaoHospitalId(o.optLong("GuahaoHospitalId"));
                            h.setHospitalName(o.optString("HospitalName"));
                            h.setHospitalLevel(o.optString("HospitalLevel"));
                            h.setSmallHospitalIcon(o.optString("SmallHospitalIcon"));
                            h.setLargeHospitalIcon(o.optString("LargeHospitalIcon"));
                            h.setHosDoctorCount(o.optInt("HosDoctorCount"));
                            JSONArray services = o.optJSONArray("OpenServices");
                            // Each service code is appended to that hospital's own OpenServices
                            // list.
                            for (int j = 0; services != null && j < services.length(); j++) {
                                h.getOpenServices().add(services.optInt(j));
                            }
                            target.add(h);
                        }
                    }
                });
    }

    /** The doctor's page; the returned doctor is filled when the handler gets request's flag. */
    public static com.hk515.patient.entity.DoctorInfo requestDoctorInfo(android.content.Context context,
                                                                        com.hk515.entity.RequestInfo request, Handler handler) {
        // The doctor is returned at once, still empty, and fill sets its fields only when the
        // reply arrives. The caller must wait for the handler's message before reading it, and a
        // failed request leaves it empty.
        final com.hk515.patient.entity.DoctorInfo doctor = new com.hk515.patient.entity.DoctorInfo();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("DoctorUserID", request.getDoctorUserID());
        params.put("RegisterDoctorID", request.getRegisterDoctorID());
        params.put("PatientUserID", request.getPatientUserID());
        params.put("DoctorType", request.getDoctorType());
        params.put("DoctorServiceType", request.getDoctorServiceType());
        // The what the handler receives comes from the request's handler flag rather than from a
        // separate argument.
        com.hk515.patient.net.RequestHelper.post(context, "SapientialHospital/GetDoctorInfo", params, request.getHandler_flag(),
                handler, new com.hk515.patient.net.RequestHelper.Reply() {
                    @Override
                    public void fill(JSONObject o) {
                        doctor.setDoctorUserId(o.optLong("DoctorUserId"));
                        doctor.setDoctorName(o.optString("DoctorName"));
                        doctor.setDoctorIconUrl(o.optString("DoctorIconUrl"));
                        doctor.setDoctorTitleName(o.optString("DoctorTitleName"));
                        doctor.setHospitalId(o.optString("HospitalId"));
                        doctor.setDoctorHospital(o.optString("HospitalName"));
                        doctor.setDepartmentId(o.optString("DepartmentId"));
                        doctor.setDoctorDepartment(o.optString("DepartmentName"));
                        doctor.setGoodAt(o.optString("GoodAtDisease"));
                        doctor.setInfoDetail(o.optString("DoctorDescribe"));
                        doctor.setDoctorScore(o.optString("DoctorScore"));
                        doctor.setPatientCount(o.optString("ManagePeople"));
                        doctor.setDoctorServicePrice(o.optString("DoctorServicePrice"));
                        doctor.setSourceCount(o.optInt("SourceCount"));
                    }
                });
        return doctor;
    }

    /** The registration doctor's half-day schedules into schedules (cachedSchedules keeps the last reply); the handler gets what. */
    public static NetworkRequest requestSchedules(android.content.Context context, long doctorId, long hospitalId, long departmentId,
                                                  int what, Handler handler,
                                                  final List<com.hk515.entity.BespeakSchedulingInfo> schedules,
                                                  final List<com.hk515.entity.BespeakSchedulingInfo> cachedSchedules, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("RegisterDoctorId", doctorId);
        params.put("HospitalId", hospitalId);
        params.put("DepartmentId", departmentId);
        return com.hk515.patient.net.RequestHelper.post(context, "Guahao/GetDoctorSchedulings", params, what, handler,
                new com.hk515.patient.net.RequestHelper.Reply() {
                    @Override
                    public void fill(JSONObject data) {
                        // cachedSchedules is rebuilt from the reply and then copied into
                        // schedules. After a successful reply both lists hold the same
                        // BespeakSchedulingInfo objects, since addAll copies references, not the
                        // objects.
                        cachedSchedules.clear();
                        JSONArray rows = data.optJSONArray("ReturnData");
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            JSONObject o = rows.optJSONObject(i);
                            com.hk515.entity.BespeakSchedulingInfo s = new com.hk515.entity.BespeakSchedulingInfo();
                            s.setPbId(o.optString("PbId"));
                            s.setWorkDate(o.optString("WorkDate"));
                            s.setDayOrWeek(o.optString("DayOrWeek"));
                            s.setResetCount(o.optInt("ResetCount"));
                            s.setDoctorId(o.optLong("DoctorId"));
                            s.setTimeType(o.optInt("TimeType"));
                            cachedSchedules.add(s);
                        }
                        schedules.clear();
                        schedules.addAll(cachedSchedules);
                    }
                });
    }

    /**
     * The booking form: the account's patients (each with the document kinds) into families, the
     * half-day's times ("ShowTime", "TimeId") into papers; pbId becomes the reply's.
     */
    public static NetworkRequest requestBespeakInfo(android.content.Context context, Handler handler,
                                                    final List<com.hk515.entity.FamilyInfo> families,
                                                    final List<Map<String, String>> papers, com.hk515.entity.RequestInfo info) {
        // The four keys from bespeakParams identify the schedule slot the form is for.
        Map<String, Object> params = bespeakParams(info);
        return com.hk515.patient.net.RequestHelper.post(context, "Guahao/GetBespeakInfo", params, info.getHandler_flag(), handler,
                new com.hk515.patient.net.RequestHelper.Reply() {
                    @Override
                    public void fill(JSONObject data) {
                        // pbId is overwritten by every successful reply, so the most recent form
                        // loaded on any screen decides its value.
                        pbId = data.optString("PbId");
                        families.clear();
                        JSONArray rows = data.optJSONArray("Families");
                        for (int i = 0; rows != null && i < rows.length(); i++) {
                            JSONObject o = rows.optJSONObject(i);
                            com.hk515.entity.FamilyInfo f = new com.hk515.entity.FamilyInfo();
                            f.setFamilyId(o.optString("FamilyId"));
                            f.setFamilyName(o.optString("FamilyName"));
                            // Each family's document kinds are appended to that FamilyInfo's own
                            // list, one CertificateInfo per entry.
                            JSONArray kinds = o.optJSONArray("Certificates");
                            for (int j = 0; kinds != null && j < kinds.length(); j++) {
                                com.hk515.entity.CertificateInfo c = new com.hk515.entity.CertificateInfo();
                                c.setCertificateID(kinds.optJSONObject(j).optLong("CertificateId"));
                                c.setCertificateName(kinds.optJSONObject(j).optString("CertificateName"));
                                f.getList().add(c);
                            }
                            families.add(f);
                        }
                        papers.clear();
                        JSONArray times = data.optJSONArray("Times");
                        for (int i = 0; times != null && i < times.length(); i++) {
                            // Each time becomes a two-key map, read by "ShowTime" for display and
                            // "TimeId" for the booking.
                            Map<String, String> time = new HashMap<String, String>();
                            time.put("ShowTime", times.optJSONObject(i).optString("ShowTime"));
                            time.put("TimeId", times.optJSONObject(i).optString("TimeId"));
                            papers.add(time);
                        }
                    }
                });
    }

    /** Books the form's patient and time; the handler's obj is the reply that parseAppointSuccess reads. */
    public static NetworkRequest submitBespeak(android.content.Context context, Handler handler,
                                               List<com.hk515.entity.FamilyInfo> families, com.hk515.entity.RequestInfo info) {
        // The same slot keys as the form request, plus the chosen patient, time, document and code
        // number taken from info.
        Map<String, Object> params = bespeakParams(info);
        params.put("FamilyId", info.getFamilyId());
        params.put("FamilyTime", info.getFamilyTime());
        params.put("CardTypeID", info.getCardTypeID());
        params.put("CardNumber", info.getCardNumber());
        params.put("GetCodeNumber", info.getGetCodeNumber());
        // No Reply parser is given, so nothing is filled here; the caller turns the handler's obj
        // into a result with parseAppointSuccess.
        return com.hk515.patient.net.RequestHelper.post(context, "Guahao/SubmitBespeak", params, info.getHandler_flag(), handler, null);
    }

    /**
     * Copies the booking reply's fields one for one; any missing field takes the opt default of ""
     * or 0.
     */
    public static com.hk515.entity.AppointSuccessInfo parseAppointSuccess(JSONObject o) {
        com.hk515.entity.AppointSuccessInfo info = new com.hk515.entity.AppointSuccessInfo();
        info.setTreatmentId(o.optString("TreatmentId"));
        info.setTreatmentCode(o.optString("TreatmentCode"));
        info.setHospitalId(o.optString("HospitalId"));
        info.setHospitalName(o.optString("HospitalName"));
        info.setDepartmentName(o.optString("DepartmentName"));
        info.setDoctorName(o.optString("DoctorName"));
        info.setRealName(o.optString("RealName"));
        info.setFamilyId(o.optString("FamilyId"));
        info.setCardId(o.optString("CardId"));
        info.setSeeDoctorDate(o.optString("SeeDoctorDate"));
        info.setSeeTime(o.optString("SeeTime"));
        info.setTimeType(o.optInt("TimeType"));
        info.setRegPrice(o.optString("RegPrice"));
        info.setShowFlag(o.optInt("ShowFlag"));
        info.setSupportPayType(o.optInt("SupportPayType"));
        info.setPayTime(o.optString("PayTime"));
        info.setSeeDoctorNotice(o.optString("SeeDoctorNotice"));
        return info;
    }

    /**
     * Shared by requestBespeakInfo and submitBespeak, so both send the same PbId, TimeType, PbDate
     * and DoctorUserID for a slot.
     */
    private static Map<String, Object> bespeakParams(com.hk515.entity.RequestInfo info) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PbId", info.getPbId());
        params.put("TimeType", info.getTimeType());
        params.put("PbDate", info.getPbDate());
        params.put("DoctorUserID", info.getDoctorUserID());
        return params;
    }
}
