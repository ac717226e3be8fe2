/*
 * Wraps each settings call as a POST through HttpClient, with a shared callback that turns the
 * reply into a Handler message. Every public method builds its own param map and passes it to post
 * or postOrFail, together with an optional Reader that copies the reply's JSON into lists or
 * objects the caller owns. The two helpers differ in how they handle failure. post overrides only
 * the success callback that carries data, while postOrFail also sends message 0 for a success
 * without data or for an error. Each helper returns a fresh NetworkRequest whose cancelled flag is
 * checked when the reply arrives, so the reader and handler run only while it is not cancelled.
 */
package com.hk515.patient.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hk515.entity.SetPatientInfo;
import com.hk515.entity.SetPreviewDossierInfo;
import com.hk515.net.NetworkRequest;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The oldest version's account and patient requests of the settings screens. Each posts to an old
 * API path (pageCode tags it); on success it reads the reply into the caller's list, where there
 * is one, and sends the handler message what with the reply's message as obj. A failure is shown
 * by the request layer. Cancelling the returned request drops the reply.
 */
public class ChangePwdRequest {

    /**
     * Copies a reply's data into the caller's storage. It runs before the handler message is sent,
     * so the handler already sees the filled data.
     */
    private interface Reader {
        void read(JSONObject data);
    }

    /**
     * The NetworkRequest is never handed to HttpClient. Its only effect is the isCancelled check
     * inside the callback, so cancelling it skips the reader and the message.
     */
    private static NetworkRequest post(Context context, String path, String pageCode, Map<String, Object> params,
                                       final Handler handler, final int what, final Reader reader) {
        final NetworkRequest request = new NetworkRequest();
        HttpClient.getInstance(context).request(path, pageCode, params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                // Checked before the reader runs, so a cancelled request leaves the caller's lists
                // and objects untouched.
                if (request.isCancelled()) {
                    return;
                }
                if (reader != null) {
                    // A null data becomes an empty object so that each reader can call opt methods
                    // without a null check. With {}, getPatientList for example ends with an empty
                    // patients list.
                    reader.read(data == null ? new JSONObject() : data);
                }
                // obj is the server's msg and what is the caller's own code, so one handler can
                // tell several requests apart.
                handler.sendMessage(Message.obtain(handler, what, msg));
            }
        });
        return request;
    }

    /** Sets the logged-in user's new password. */
    public static NetworkRequest send(Context context, String newPassword, Handler handler, int what, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // There is no reader, so the handler gets only the reply message. The password is sent
        // exactly as passed.
        params.put("NewPassWord", newPassword);
        return post(context, "PatientUser/UpdatePassWord", pageCode, params, handler, what, null);
    }

    /** The account's patients, in place of what patients held. */
    public static NetworkRequest getPatientList(Context context, Handler handler, final List<SetPatientInfo> patients,
                                                int what, String pageCode) {
        return post(context, "FamilyMember/GetFamilyMembers", pageCode, new HashMap<String, Object>(), handler, what,
                new Reader() {
                    @Override
                    public void read(JSONObject data) {
                        // Cleared before parsing so that a reload replaces the list rather than
                        // appending to it. With no ReturnData, the list ends empty.
                        patients.clear();
                        JSONArray list = data.optJSONArray("ReturnData");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject p = list.optJSONObject(i);
                            SetPatientInfo info = new SetPatientInfo();
                            // Missing fields take the org.json defaults: 0 for ids and Sex, and an
                            // empty string for text.
                            info.setPatientId(p.optLong("PatientId"));
                            info.setRealName(p.optString("RealName"));
                            info.setSex(p.optInt("Sex"));
                            info.setBirthDate(p.optString("BirthDate"));
                            info.setCertificateId(p.optLong("CertificateId"));
                            info.setCertificateName(p.optString("CertificateName"));
                            info.setCertificateNum(p.optString("CertificateNum"));
                            patients.add(info);
                        }
                    }
                });
    }

    /**
     * Deletes the family member whose id is patientId, sent as FamilyMemberId. No local list is
     * changed, so the caller must drop the patient itself or reload.
     */
    public static NetworkRequest deletePatient(Context context, Handler handler, int what, long patientId, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("FamilyMemberId", patientId);
        return post(context, "FamilyMember/DeleteFamilyMember", pageCode, params, handler, what, null);
    }

    /** Saves a patient's data (FamilyID names the patient). */
    public static NetworkRequest savePatient(Context context, Handler handler, int what, SetPatientInfo info, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", info.getUserID());
        // FamilyId names the record to change, and addPatient leaves it out. Apart from that, both
        // send the same fields from info.
        params.put("FamilyId", info.getFamilyID());
        params.put("ParentFamilyUserId", info.getParentFamilyUserID());
        params.put("RealName", info.getRealName());
        params.put("Sex", info.getSex());
        params.put("BirthDate", info.getBirthDate());
        params.put("CertificateId", info.getCertificateId());
        params.put("CertificateNum", info.getCertificateNum());
        return post(context, "FamilyMember/UpdateFamilyMember", pageCode, params, handler, what, null);
    }

    /** The basic data of the user's medical record, as the only entry of basicInfos. */
    public static NetworkRequest loadBasicInfo(Context context, Handler handler, final List<SetPreviewDossierInfo> basicInfos,
                                               int what, String pageCode) {
        return post(context, "MedicalRecord/GetBasicInfo", pageCode, new HashMap<String, Object>(), handler, what,
                new Reader() {
                    @Override
                    public void read(JSONObject d) {
                        // Unlike the list readers, this reads fields straight off data rather than
                        // from ReturnData. The list is cleared and always gets exactly one entry,
                        // so an empty reply {} still yields one info with RealName "", Sex 0 and
                        // IsMarried false.
                        basicInfos.clear();
                        SetPreviewDossierInfo info = new SetPreviewDossierInfo();
                        info.setRealName(d.optString("RealName"));
                        info.setSex(d.optInt("Sex"));
                        info.setBirthday(d.optString("Birthday"));
                        info.setCityName(d.optString("CityName"));
                        info.setIsMarried(d.optBoolean("IsMarried"));
                        info.setHomeAddress(d.optString("HomeAddress"));
                        info.setPhone(d.optString("Phone"));
                        info.setDiseases(d.optString("Diseases"));
                        info.setDiseaseHistory(d.optString("DiseaseHistory"));
                        basicInfos.add(info);
                    }
                });
    }

    /** As post, but a failed request also reaches the handler: message 0 with the reason as obj. */
    private static NetworkRequest postOrFail(Context context, String path, String pageCode, Map<String, Object> params,
                                             final Handler handler, final int what, final Reader reader) {
        // reader is called without a null check, so every caller must pass one; addPatient passes
        // an empty one.
        final NetworkRequest request = new NetworkRequest();
        HttpClient.getInstance(context).request(path, pageCode, params, true, context, new HttpCallback() {
            @Override
            public void onSuccessWithData(JSONObject data, JSONObject raw, String msg) {
                if (!request.isCancelled()) {
                    reader.read(data == null ? new JSONObject() : data);
                    handler.sendMessage(Message.obtain(handler, what, msg));
                }
            }

            // A success without data is reported as a failure here, unlike in post, where this
            // callback is not overridden.
            @Override
            public void onSuccess(JSONObject data, String msg) {
                failed(msg);
            }

            @Override
            public void onError(String msg) {
                failed(msg);
            }

            // Failures always use what 0, whatever the caller's code, so a handler should keep 0
            // for failure: a success code of 0 would look the same. A cancelled request sends
            // nothing.
            private void failed(String msg) {
                if (!request.isCancelled()) {
                    handler.sendMessage(Message.obtain(handler, 0, msg));
                }
            }
        });
        return request;
    }

    /** Adds a patient (family member) to the account; the reply's PatientId is the new patient. */
    public static NetworkRequest addPatient(Context context, Handler handler, int what, SetPatientInfo info, String pageCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", info.getUserID());
        params.put("ParentFamilyUserId", info.getParentFamilyUserID());
        params.put("RealName", info.getRealName());
        params.put("Sex", info.getSex());
        params.put("BirthDate", info.getBirthDate());
        params.put("CertificateId", info.getCertificateId());
        params.put("CertificateNum", info.getCertificateNum());
        // The empty reader only satisfies postOrFail. The reply's data is dropped and the handler
        // gets the message alone, so the new PatientId is not kept here.
        return postOrFail(context, "FamilyMember/AddFamilyMember", pageCode, params, handler, what, new Reader() {
            @Override
            public void read(JSONObject data) {
            }
        });
    }

    /** One page (request's StartIndex..EndIndex, oldest last) of the user's complaints and the replies, into list. */
    public static NetworkRequest getComplaints(Context context, final List<com.hk515.entity.ComplainInfo> list,
                                               com.hk515.entity.RequestInfo request, Handler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The page bounds, the page code (its view UI code) and the handler code (its handler
        // flag) all come from the one RequestInfo.
        params.put("StartIndex", request.getStartIndex());
        params.put("EndIndex", request.getEndIndex());
        return postOrFail(context, "Complaints/GetComplaints", request.getViewUICode(), params, handler,
                request.getHandler_flag(), new Reader() {
                    @Override
                    public void read(JSONObject data) {
                        // Replaced, not appended, so a caller that keeps earlier pages must copy
                        // them out before loading the next one.
                        list.clear();
                        JSONArray items = data.optJSONArray("ReturnData");
                        for (int i = 0; items != null && i < items.length(); i++) {
                            JSONObject c = items.optJSONObject(i);
                            com.hk515.entity.ComplainInfo info = new com.hk515.entity.ComplainInfo();
                            info.setComplaintID(c.optLong("ComplaintID"));
                            info.setComplaintsContent(c.optString("ComplaintsContent"));
                            info.setCreateDate(c.optString("CreateDate"));
                            info.setSendType(c.optInt("SendType"));
                            info.setRealName(c.optString("RealName"));
                            info.setUserID(c.optLong("UserID"));
                            list.add(info);
                        }
                    }
                });
    }

    /** The user's medical record: its basic data into basic, its treatment logs (newest first) into logs. */
    public static NetworkRequest getDossiers(Context context, Handler handler, final List<com.hk515.entity.SetDossierInfo> logs,
                                             final com.hk515.entity.PatientDossierInfo basic, int what, String pageCode) {
        return postOrFail(context, "MedicalRecord/GetDossier", pageCode, new HashMap<String, Object>(), handler, what,
                new Reader() {
                    @Override
                    public void read(JSONObject data) {
                        // basic is written only when BasicInfo is present; without it, basic keeps
                        // whatever values it held. logs, by contrast, is always cleared.
                        JSONObject b = data.optJSONObject("BasicInfo");
                        if (b != null) {
                            basic.setRealName(b.optString("RealName"));
                            basic.setSex(b.optInt("Sex"));
                            basic.setBirthDate(b.optString("BirthDate"));
                            basic.setCityName(b.optString("CityName"));
                            basic.setDisease(b.optString("Disease"));
                            basic.setDiseaseHistory(b.optString("DiseaseHistory"));
                        }
                        logs.clear();
                        JSONArray items = data.optJSONArray("ReturnData");
                        for (int i = 0; items != null && i < items.length(); i++) {
                            JSONObject l = items.optJSONObject(i);
                            com.hk515.entity.SetDossierInfo log = new com.hk515.entity.SetDossierInfo();
                            log.setLogId(l.optLong("LogId"));
                            log.setLayerTitle(l.optString("LayerTitle"));
                            // The reply key SeeDoctorDate is stored through setSeeDactorDate.
                            log.setSeeDactorDate(l.optString("SeeDoctorDate"));
                            log.setHospitalName(l.optString("HospitalName"));
                            log.setDepartmentName(l.optString("DepartmentName"));
                            log.setDoctorName(l.optString("DoctorName"));
                            log.setDisease(l.optString("Disease"));
                            log.setDoctorAdvice(l.optString("DoctorAdvice"));
                            logs.add(log);
                        }
                    }
                });
    }
}
