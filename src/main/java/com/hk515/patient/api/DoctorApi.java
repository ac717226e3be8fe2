/*
 * Every call goes through post, which runs the request on HttpClient and reports the result to the
 * caller's handler. Parameters always start from ids, the patient and doctor user ids, and each
 * method adds its own keys from RequestInfo. When a reply has data, the optional Reply fills
 * caller-owned objects before the handler message is sent, so the handler can read them at once.
 * getOrderDetail and loadServiceState return their object immediately; it stays unfilled until
 * that success message arrives.
 */
package com.hk515.patient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hk515.entity.ChatReturnDataInfo;
import com.hk515.entity.DoctorScheduleInfo;
import com.hk515.entity.DoctorScheduleListInfo;
import com.hk515.entity.RequestInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The oldest version's doctor-service requests, over the app's request layer. Each posts its path
 * with the RequestInfo's values, fills what the caller passed from the reply, then sends the
 * caller's handler a message: what = the request's handler_flag, arg1 = 1 when the server
 * answered with success (0 otherwise), obj = the server's message. A cancelled request sends none.
 */
public class DoctorApi {

    /** A doctor's extra time slots by month: months gets one entry a month, slots all of them in order. */
    public static NetworkRequest getDoctorSchedule(Context context, final List<DoctorScheduleListInfo> months,
                                                   final List<DoctorScheduleInfo> slots, RequestInfo info, Handler handler) {
        Map<String, Object> params = ids(info);
        return post(context, "DoctorService/GetDoctorExtraScheduling", params, info, handler, new Reply() {
            @Override
            public void fill(JSONObject data) {
                // Both lists are cleared only when a reply with data arrives; a failed or
                // cancelled request leaves them as they were.
                months.clear();
                slots.clear();
                JSONArray list = data.optJSONArray("ScheduleList");
                // A missing ScheduleList or DoctorScheduleList gives no entries rather than an
                // exception. A month with no days is still added, with an empty list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject month = list.optJSONObject(i);
                    DoctorScheduleListInfo m = new DoctorScheduleListInfo();
                    m.setDoctorExtraSchedulingMonth(month.optString("DoctorExtraSchedulingMonth"));
                    List<DoctorScheduleInfo> ofMonth = new ArrayList<>();
                    JSONArray days = month.optJSONArray("DoctorScheduleList");
                    for (int j = 0; days != null && j < days.length(); j++) {
                        JSONObject d = days.optJSONObject(j);
                        DoctorScheduleInfo s = new DoctorScheduleInfo();
                        s.setExtraSchedulingId(d.optLong("ExtraSchedulingId"));
                        s.setSchedulingDate(d.optString("SchedulingDate"));
                        s.setExtraSchedulingDateTime(d.optString("ExtraSchedulingDateTime"));
                        s.setAppointment(d.optBoolean("IsAppointment"));
                        ofMonth.add(s);
                    }
                    m.setDoctorScheduleList(ofMonth);
                    months.add(m);
                    // The same DoctorScheduleInfo objects sit in the month's list and in slots, in
                    // month order, so a change through one is seen through the other.
                    slots.addAll(ofMonth);
                }
            }
        });
    }

    /** The doctor and the patient's service order with them; the returned object is filled when the reply comes. */
    public static DoctorInfo getOrderDetail(Context context, RequestInfo info, Handler handler) {
        // Created before the request and captured by the Reply, so the caller gets it at once. Its
        // fields stay unset until the success message.
        final DoctorInfo doctor = new DoctorInfo();
        Map<String, Object> params = ids(info);
        params.put("DoctorServiceType", info.getDoctorServiceType());
        // The NetworkRequest from post is discarded here; the caller only gets the object that
        // will be filled.
        post(context, "DoctorService/GetOrderDetail", params, info, handler, new Reply() {
            @Override
            public void fill(JSONObject data) {
                doctor.setDoctorId(data.optString("DoctorUserId"));
                doctor.setDoctorName(data.optString("DoctorName"));
                doctor.setJob(data.optString("DoctorTitleName"));
                doctor.setHospitalName(data.optString("DoctorHospital"));
                doctor.setDepartment(data.optString("DoctorDepartment"));
                doctor.setGoodAt(data.optString("DoctorGoodAtDisease"));
                doctor.setIconUrl(data.optString("DoctorIconUrl"));
                doctor.setRecommendScore(data.optString("DoctorScore"));
                doctor.setServicePrice(data.optString("DoctorServicePrice"));
                doctor.setServiceDate(data.optString("ServiceDate"));
                doctor.setMyScore(data.optString("MyScore"));
            }
        });
        return doctor;
    }

    /** A complaint about the doctor of a service order (the text is the request's messageContent). */
    public static NetworkRequest complainDoctor(Context context, RequestInfo info, Handler handler) {
        Map<String, Object> params = ids(info);
        params.put("DoctorServiceType", info.getDoctorServiceType());
        params.put("Content", info.getMessageContent());
        params.put("ViewUICode", info.getViewUICode());
        // No Reply: a success only sends the handler message with arg1 1.
        return post(context, "DoctorService/AddComplaint", params, info, handler, null);
    }

    /** The patient's score for the doctor of a service order (the request's myGrade). */
    public static NetworkRequest gradeDoctor(Context context, RequestInfo info, Handler handler) {
        Map<String, Object> params = ids(info);
        params.put("DoctorServiceType", info.getDoctorServiceType());
        params.put("Score", info.getMyGrade());
        return post(context, "DoctorService/AddScore", params, info, handler, null);
    }

    /**
     * Fills caller-owned objects from a reply's data. It is called only on success, before the
     * handler message, and never with null.
     */
    private interface Reply {
        void fill(JSONObject data);
    }

    /**
     * Returns a new mutable map on each call, so callers can add their own keys without affecting
     * other requests.
     */
    private static Map<String, Object> ids(RequestInfo info) {
        Map<String, Object> params = new HashMap<>();
        params.put("PatientUserId", info.getPatientUserID());
        params.put("DoctorUserId", info.getDoctorUserID());
        return params;
    }

    private static NetworkRequest post(Context context, String path, Map<String, Object> params, RequestInfo info,
                                       final Handler handler, final Reply reply) {
        // This object is never passed to HttpClient. Only its cancelled state is read, so
        // cancelling it suppresses the fill and the message, but the call itself still completes.
        final NetworkRequest request = new NetworkRequest();
        // Read once when the request is made, so later changes to info do not change the message's
        // what.
        final int flag = info.getHandler_flag();
        HttpClient.getInstance(context).request(path, "", params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
                if (request.isCancelled()) {
                    return;
                }
                if (reply != null) {
                    // Null data becomes an empty object, so fill sees every key as missing and
                    // gets the opt defaults: empty strings, false, 0, or the explicit default 1
                    // for PromptMessageType.
                    reply.fill(data != null ? data : new JSONObject());
                }
                Message.obtain(handler, flag, 1, 0, msg).sendToTarget();
            }

            @Override
            public void onSuccess(JSONObject data, String msg) {
                // A success reply without data is reported like an error, with arg1 0.
                failed(msg);
            }

            @Override
            public void onError(String msg) {
                failed(msg);
            }

            // Shared by both failure paths, so each checks cancellation before sending the
            // message.
            private void failed(String msg) {
                if (!request.isCancelled()) {
                    Message.obtain(handler, flag, 0, 0, msg).sendToTarget();
                }
            }
        });
        return request;
    }

    /** The patient's service state with the doctor (may they send, what to prompt); the returned object is filled when the reply comes. */
    public static ChatReturnDataInfo loadServiceState(Context context, RequestInfo info, Handler handler) {
        // Same pattern as getOrderDetail: the object is returned at once and filled only by a
        // reply with data.
        final ChatReturnDataInfo state = new ChatReturnDataInfo();
        Map<String, Object> params = ids(info);
        params.put("EnterType", info.getEnterType());
        post(context, "DoctorService/GetChatServiceState", params, info, handler, new Reply() {
            @Override
            public void fill(JSONObject data) {
                state.setCanSendMessage(data.optBoolean("CanSendMessage"));
                // Falls back to 1, not 0, when the key is missing or the reply had no data.
                state.setPromptMessageType(data.optInt("PromptMessageType", 1));
                state.setPromptMessage(data.optString("PromptMessage"));
                state.setShowGradeDialog(data.optBoolean("ShowGradeDialog"));
                state.setShowOrderLink(data.optBoolean("ShowOrderLink"));
                state.setDoctorServiceType(data.optInt("DoctorServiceType"));
                state.setDoctorPatientRelationship(data.optInt("DoctorPatientRelationship"));
                state.setLastBoughtServiceType(data.optInt("LastBoughtServiceType"));
            }
        });
        return state;
    }

    /** Asks to go on chatting with the doctor (the request's myGrade; "0" = no score); success = allowed. */
    public static NetworkRequest requestPermission(Context context, RequestInfo info, Handler handler) {
        Map<String, Object> params = ids(info);
        params.put("MyGrade", info.getMyGrade());
        return post(context, "DoctorService/ContinueChatService", params, info, handler, null);
    }
}
