/*
 * Wraps the chat-related server calls used by the patient chat screens. Each static method builds
 * a parameter map and a RequestConfig, attaches an anonymous JsonCallback, and hands the config to
 * one named request method on the HttpManager instance for the given activity. Results never come
 * back as return values. Each callback instead parses the reply and reports through
 * AppUtil.sendDelayedMessage on the caller's Handler, tagged with the caller's what code and a
 * true or false flag. The methods share no state, and the payload differs per method: a parsed
 * entity, a list, an integer-keyed map, the caller's own item updated in place, a plain string or
 * null.
 */
package com.hk515.patient.activity.im.chat;

import android.app.Activity;
import android.os.Handler;

import com.hk515.patient.activity.im.base.BaseStartChatActivity;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.Vcard;
import com.hk515.patient.activity.im.base.VcardDao;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.doctor.service.ApplyBindDoctorActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.DoctorChatInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.entity.GuideDoctor;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.PatientInfo;
import com.hk515.patient.entity.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods, so callers never create an instance. The Handler and what pair passed
 * into each method decides where each result is posted and under which code.
 */
public class DoctorChatApi {

    /**
     * 获取医生的聊天信息
     */
    public static void getDoctorChatInfo(final Activity activity, final Handler handler,final int what,String dialogId, String doctorId) {
        // A true message carries the filled DoctorChatInfo. A false message carries the server
        // description for a data-less reply, or an empty string when obj is missing or the request
        // errored.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                // A reply without data is logged and then reported as a failure, with the
                // description as payload.
                AppLogger.log("", description);
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, description, 0);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                if (obj != null) {
                    DoctorChatInfo chatInfo = new DoctorChatInfo();
                    // optBoolean, optString and optInt give false, an empty string and 0 for
                    // missing keys, so a sparse reply still yields an object with those defaults
                    // instead of failing.
                    chatInfo.setIsHasRight(obj.optBoolean("hasRight"));
                    chatInfo.setIsBindDoctor(obj.optBoolean("bindDoctor"));
                    chatInfo.setPatientOrderServiceId(obj.optString("patientOrderServiceId"));
                    chatInfo.setServiceType(obj.optInt("serviceType"));
                    chatInfo.setRemainFreeConsultTimes(obj.optInt("remainFreeConsultTimes"));
                    // The reply's appointmentDoctorId is the value stored as the register id.
                    chatInfo.setRegisterId(obj.optString("appointmentDoctorId"));
                    chatInfo.setTicketPoolName(obj.optString("ticketPoolName"));
                    chatInfo.setPatientAccid(obj.optString("patientAccid"));

                    // Only entries flagged open are collected, in reply order. Example: entries
                    // {open true, doctorServiceType 1}, {open false, doctorServiceType 3} and
                    // {open true, doctorServiceType 3} give the list [1, 3], and the third entry
                    // sets the open-register flag. When the array is absent or empty,
                    // setServiceTypeList is never called, so the list keeps whatever
                    // DoctorChatInfo starts with.
                    JSONArray services = obj.optJSONArray("doctorServices");
                    if (services != null && services.length() > 0) {
                        List<Integer> serviceTypeList = new ArrayList<Integer>();
                        for (int i = 0; i < services.length(); i++) {
                            JSONObject object = services.optJSONObject(i);
                            if (object != null && object.optBoolean("open")) {
                                int type = object.optInt("doctorServiceType");
                                serviceTypeList.add(type);
                                // 3 is the only type value that sets the open-register flag.
                                // Nothing here sets it back to false, so a repeated 3 changes
                                // nothing.
                                if (type == 3) {
                                    chatInfo.setIsOpenRegisterService(true);
                                }
                            }
                        }
                        chatInfo.setServiceTypeList(serviceTypeList);
                    }

                    // The pending-appraisal fields are filled only when this nested object exists;
                    // otherwise they keep the entity's defaults.
                    JSONObject unAppraise = obj.optJSONObject("unAppraiseConsultant");
                    if (unAppraise != null) {
                        chatInfo.setIsUnAppraiseConsultant(unAppraise.optBoolean("canAppraise"));
                        chatInfo.setUnAppraiseConsultantServiceId(unAppraise.optString("canAppraiseConsultantServiceId"));
                    }

                    //网络请求成功
                    AppUtil.sendDelayedMessage(handler, what, true, chatInfo, 0);
                } else {
                    //网络请求失败
                    AppUtil.sendDelayedMessage(handler, what, false, "", 0);
                }
            }

            @Override
            public void onError(String errMsg) {
                AppLogger.log("", errMsg);
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, "", 0);
            }
        };

        Map<String, Object> params = new HashMap<>();
        // doctorUserId is the only parameter sent.
        params.put("doctorUserId", doctorId);
        RequestConfig config = new RequestConfig();
        config.setSilent(true);
        config.setActivity(activity);
        config.setErrorMessage("");
        config.setParams(params);
        config.setCallback(jsonCallback);
        HttpManager.getInstance(activity).checkIsHasRightToSendMessageToDoctor(config);
    }

    /**
     * 停止就诊服务
     */
    public static void stopPatientOrderService(final Activity activity, final Handler handler,final int what,String dialogId, String doctorId) {
        // Reports only an outcome, never parsed fields: both the data reply and the data-less
        // reply carry the server description as payload, and a network error carries an empty
        // string.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, description, 0);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                //网络请求成功
                AppUtil.sendDelayedMessage(handler, what, true, description, 0);
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, "", 0);
            }
        };

        Map<String, Object> params = new HashMap<>();
        // doctorUserId is the only parameter sent, as in the lookup above.
        params.put("doctorUserId", doctorId);
        RequestConfig config = new RequestConfig();
        config.setSilent(true);
        config.setErrorMessage("");
        config.setActivity(activity);
        config.setParams(params);
        config.setCallback(jsonCallback);
        HttpManager.getInstance(activity).stopPatientOrderService(config);
    }

    /**
     * 修改免费咨询剩余次数
     */
    public static void updateFreeConsultTimes(final Activity activity, final Handler handler,final int what, String dialogId, String doctorId, int times) {
        // Every outcome here is only logged, so no message reaches the caller's handler and the
        // caller cannot learn whether the count changed.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                //网络请求失败
                AppLogger.logMessage("updateFreeConsultantRemainTimes: " + description);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                //网络请求成功
                AppLogger.logMessage("updateFreeConsultantRemainTimes: " + data);
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppLogger.logMessage("updateFreeConsultantRemainTimes: " + errMsg);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("doctorUserId", doctorId);
        // useTimes carries the caller's times value unchanged. No range check is made here, so
        // zero or negative values are sent as given.
        params.put("useTimes", times);
        RequestConfig config = new RequestConfig();
        // No activity is attached to this config, unlike the other requests in this class.
        config.setSilent(false);
        config.setParams(params);
        config.setCallback(jsonCallback);
        HttpManager.getInstance(activity).updateFreeConsultantRemainTimes(config);
    }

    /**
     * Fetches the hospital's services through getHospitalDetail and posts an ArrayList of
     * HospitalService. An absent or empty list still counts as success, but its payload is null
     * and its final sendDelayedMessage argument is 100, so the receiver must check for null before
     * iterating.
     */
    public static void getHospitalServices(final Activity activity, final Handler handler, final int what, String hospitalId) {
        Map<String, Object> params = new HashMap<>();
        params.put("hospitalId", hospitalId);

        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                // A reply without data is routed into onError, so the handler sees it exactly as
                // it would see a network failure.
                onError("");
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                // A missing obj is a failure with an empty payload, the same as onError sends.
                if (obj != null) {
                    JSONArray services = obj.optJSONArray("hospitalServices");
                    if (services != null && services.length() > 0) {
                        ArrayList<HospitalService> serviceList = new ArrayList<HospitalService>();
                        for (int i = 0; i < services.length(); i++) {
                            // Non-object array entries are skipped, so the list can be shorter
                            // than the array. canServiceCount is kept as the string read from the
                            // reply.
                            JSONObject item = services.optJSONObject(i);
                            if (item != null) {
                                HospitalService service = new HospitalService();
                                service.setId(item.optString("hospitalServiceId"));
                                service.setServiceName(item.optString("hospitalServiceName"));
                                service.setEnumValue(item.optInt("enumValue"));
                                service.setCanServiceCount(item.optString("canServiceCount"));
                                serviceList.add(service);
                            }
                        }
                        //网络请求成功
                        AppUtil.sendDelayedMessage(handler, what, true, serviceList, 0);
                    } else {
                        //网络请求成功
                        AppUtil.sendDelayedMessage(handler, what, true, null, 100);
                    }
                } else {
                    //网络请求失败
                    AppUtil.sendDelayedMessage(handler, what, false, "", 50);
                }
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, "", 50);
            }
        };

        RequestConfig config = new RequestConfig();
        // The RequestConfig setters return the config, which lets these three calls chain. This
        // request sets neither silent mode nor an error message.
        config.setActivity(activity).setParams(params).setCallback(jsonCallback);
        HttpManager.getInstance(activity).getHospitalDetail(config);
    }

    /**
     * 获取所有患者列表
     */
    public static void getPatientMemberList(final Activity activity, final Handler handler, final int what, String hospitalId, final HospitalService service) {

        // Posts a HashMap keyed by small integers instead of a typed result. Key 1 holds the
        // canUpload flag, key 2 the patient list, and key 3 the HospitalService passed in, handed
        // back untouched so the receiver gets the same service it asked with.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError("");
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                ArrayList<PatientInfo> patientList = new ArrayList<PatientInfo>();
                // Unlike the other parsers in this class, this one reads the data argument.
                // GetEntity.getPatientMember fills patientList in place and returns the upload
                // flag.
                boolean canUpload = GetEntity.getPatientMember(data, patientList);
                HashMap<Integer, Object> map = new HashMap<Integer, Object>();
                map.put(1, canUpload);
                map.put(2, patientList);
                map.put(3, service);
                //网络请求成功
                AppUtil.sendDelayedMessage(handler, what, true, map, 0);
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, "", 50);
            }
        };

        Map<String, Object> params = new HashMap<>();
        // hospitalId is the only parameter sent.
        params.put("hospitalId", hospitalId);
        RequestConfig config = new RequestConfig().setActivity(activity).setErrorMessage("").setParams(params).setCallback(jsonCallback);
        HttpManager.getInstance(activity).queryOfPatientInfomation(config);
    }

    /**
     * 获取图片等多媒体文件的存储地址
     */
    public static void getMessageMediaUrls(final Activity activity, final Handler handler, final int what, int fileType, String path, ChatMessage msg) {

        // Copied into a final local so the anonymous callback can reach it. The same ChatMessage
        // is the payload on both success and failure, so the receiver can match the result to its
        // message.
        final ChatMessage message = msg;
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError("");
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                // result turns false only when obj is null. That case reuses onError, so the
                // failure message is built in one place.
                boolean result = true;
                if (obj != null) {
                    // All three URLs are written whatever the file type. A key missing from the
                    // reply is written as an empty string by optString.
                    message.setMinPictureUrl(obj.optString("smallImagePath"));
                    message.setMaxPictureUrl(obj.optString("largeImagePath"));
                    message.setVoiceDataUrl(obj.optString("audioPath"));
                } else {
                    result = false;
                }
                if (result) {
                    AppUtil.sendDelayedMessage(handler, what, true, message, 0);
                } else {
                    onError("");
                }
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, message, 0);
            }
        };

        // With an empty path nothing is sent and no handler message is posted for this call.
        if (!StringUtils.isEmpty(path)) {
            Map<String, Object> params = new HashMap<>();
            params.put("fileType", fileType);
            // fileData carries the caller's path string as given. Unlike uploadChatItem, no Base64
            // encoding happens here.
            params.put("fileData", path);
            RequestConfig config = new RequestConfig();
            config.setSilent(false);
            config.setActivity(activity);
            config.setParams(params);
            config.setCallback(jsonCallback);
            HttpManager.getInstance(activity).singleUploadMultimedia(config);
        }
    }

    /**
     * 上传图片，获取图片存储地址
     */
    public static void uploadBindImage(final Activity activity, final Handler handler, final int what, int fileType, ApplyBindDoctorActivity.ImageItem item) {
        // The server's URLs are written into the item's own params map under thumbImgUrl and
        // originImgUrl, and the updated item is the payload. The caller therefore reads the
        // results from the object it passed in, on success and failure alike.
        final ApplyBindDoctorActivity.ImageItem imageItem = item;
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError("");
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                boolean result = true;
                if (obj != null) {
                    // smallImagePath becomes the thumbnail URL and largeImagePath the
                    // original-image URL; a missing key stores an empty string.
                    imageItem.params.put("thumbImgUrl", obj.optString("smallImagePath"));
                    imageItem.params.put("originImgUrl", obj.optString("largeImagePath"));
                } else {
                    result = false;
                }
                if (result) {
                    //网络请求成功
                    AppUtil.sendDelayedMessage(handler, what, true, imageItem, 0);
                } else {
                    onError("");
                }
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, imageItem, 0);
            }
        };

        // A null item sends nothing and posts no message.
        if (item != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("fileType", fileType);
            // The upload uses the path returned by getCompressedPath, not a raw image path.
            params.put("fileData", item.getCompressedPath());
            RequestConfig config = new RequestConfig();
            config.setSilent(false);
            config.setActivity(activity);
            config.setParams(params);
            config.setCallback(jsonCallback);
            HttpManager.getInstance(activity).singleUploadMultimedia(config);
        }
    }

    /**
     * 上传chatItem的文件，获取聊天消息存储地址
     */
    public static void uploadChatItem(final Activity activity, final Handler handler, final int what, final int fileType, BaseStartChatActivity.ChatItem item) {

        // item and its path must both be non-null, because both are dereferenced before any
        // request is built. The same ChatItem is the payload of every message this call posts.
        final BaseStartChatActivity.ChatItem chatItem = item;
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError("");
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                boolean result = true;
                if (obj != null) {
                    // fileType 1 takes largeImagePath as the data URL; any other type takes
                    // audioPath. note always gets smallImagePath, which is empty when the reply
                    // lacks it.
                    String dataUrl = (fileType == 1) ? obj.optString("largeImagePath") : obj.optString("audioPath");
                    chatItem.note = obj.optString("smallImagePath");
                    chatItem.label = dataUrl;
                } else {
                    result = false;
                }
                if (result) {
                    AppUtil.sendDelayedMessage(handler, what, true, chatItem, 0);
                } else {
                    onError("");
                }
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, chatItem, 0);
            }
        };

        String path = item.path;
        //图片文件 and 音频文件
        String filePath = (fileType == 1) ? FileUtils.encodeFileBase64(path.replace("file://", "")) : FileUtils.encodeUriBase64(path);

        Map<String, Object> params = new HashMap<>();
        params.put("fileType", fileType);
        params.put("fileData", filePath);
        RequestConfig config = new RequestConfig();
        config.setSilent(false);
        config.setActivity(activity);
        config.setParams(params);
        config.setCallback(jsonCallback);
        HttpManager.getInstance(activity).singleUploadMultimedia(config);
    }

    /**
     * 获取导诊医生的会话信息
     */
    public static void getGuideDoctor(final Activity activity, final Handler handler, final int what) {
        // Every failure goes through onError, including a data-less reply, and the server
        // description is passed along when there is one.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError(description);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                if (obj != null) {
                    GuideDoctor guideDoctor = new GuideDoctor();
                    guideDoctor.setUserId(obj.optString("userId"));
                    // The reply's accid field becomes the chat id, which the Vcard update below
                    // also uses.
                    guideDoctor.setChatId(obj.optString("accid"));
                    guideDoctor.setDialogId(obj.optString("dialogId"));
                    guideDoctor.setDoctorName(obj.optString("doctorName"));
                    guideDoctor.setMaxPhotoUrl(obj.optString("largeFaceUrl"));
                    guideDoctor.setMinPhotoUrl(obj.optString("smallFaceUrl"));
                    //更新导诊医生头像
                    UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                    // The cached Vcard for the guide doctor is updated before the screen is
                    // notified. The update uses the doctor's user id, chat id and small photo URL,
                    // keyed to the logged-in user, so getUserInfo must return a non-null user at
                    // this point.
                    VcardDao.updateVcard(new Vcard(userInfo.getUserID(), guideDoctor.getUserId(), guideDoctor.getChatId(), "",
                            guideDoctor.getMinPhotoUrl(), 0, 0, 1, ""));
                    //网络请求成功
                    AppUtil.sendDelayedMessage(handler, what, true, guideDoctor, 0);
                } else {
                    onError("");
                }
            }

            // An errMsg that StringUtils.isEmpty rejects is sent as an empty string. A non-empty
            // one is passed through, so the screen can show it.
            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, StringUtils.isEmpty(errMsg) ? "" : errMsg, 50);
            }
        };

        // No parameters are set on this request; only silent mode, the activity and the callback
        // are set.
        RequestConfig config = new RequestConfig();
        config.setSilent(true);
        config.setActivity(activity);
        config.setCallback(jsonCallback);
        HttpManager.getInstance(activity).getGuideDoctorRecord(config);
    }

    /**
     * 获取结束会话状态
     */
    public static void getGuideDoctorState(final WeakReference<Activity> activity, final Handler handler, final int what, String dialogId) {
        // Success requires a status field that is present and not JSON null, as isNull is true for
        // both cases. The payload is a GuideDoctor holding only that state, with its other fields
        // unset.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError(description);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                AppLogger.log("", data.toString());
                if (obj != null && !obj.isNull("status")) {
                    GuideDoctor guideDoctor = new GuideDoctor();
                    guideDoctor.setState(obj.optInt("status"));
                    //网络请求成功
                    AppUtil.sendDelayedMessage(handler, what, true, guideDoctor, 0);
                } else {
                    onError("");
                }
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, StringUtils.isEmpty(errMsg) ? "" : errMsg, 50);
            }
        };

        // dialogId is logged with an empty-string prefix, so a null id shows up in the log as the
        // text null.
        AppLogger.log("", "" + dialogId);
        Map<String, Object> params = new HashMap<>();
        params.put("dialogId", dialogId);
        // The activity is held weakly. Once it has been cleared, nothing is sent and no message is
        // posted, so the call ends silently.
        if (activity != null && activity.get() != null) {
            RequestConfig config = new RequestConfig();
            config.setSilent(true);
            config.setActivity(activity.get());
            config.setParams(params);
            config.setErrorMessage("");
            config.setCallback(jsonCallback);
            // The status request goes through closeGuideDialog, carrying only the dialogId.
            HttpManager.getInstance(activity.get()).closeGuideDialog(config);
        }
    }

    /**
     * Sends the dialogId to endGuideDialog. A data reply posts null as its payload, so the
     * receiver learns only the success flag. The same weak-reference guard skips the request once
     * the activity is gone.
     */
    public static void closeDialog(final WeakReference<Activity> activity, final Handler handler, final int what, String dialogId) {
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError(description);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                // The reply is only logged; nothing from it reaches the handler.
                AppLogger.log("", data.toString());
                //网络请求成功
                AppUtil.sendDelayedMessage(handler, what, true, null, 0);
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, StringUtils.isEmpty(errMsg) ? "" : errMsg, 50);
            }
        };

        Map<String, Object> params = new HashMap<>();
        params.put("dialogId", dialogId);
        if (activity != null && activity.get() != null) {
            RequestConfig config = new RequestConfig();
            config.setSilent(true);
            config.setActivity(activity.get());
            config.setErrorMessage("");
            config.setParams(params);
            config.setCallback(jsonCallback);
            HttpManager.getInstance(activity.get()).endGuideDialog(config);
        }

    }

    /**
     * 获取用户的会话ID（accid）
     */
    public static void getChatUserAccid(final Activity activity, final Handler handler, final int what, String userId) {
        // On success the payload is the accid string itself, empty when the reply lacks it. A
        // missing obj is a failure with an empty payload.
        JsonCallback jsonCallback = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj, String description) {
                onError(description);
            }

            @Override
            public void onSuccessWithData(JSONObject obj, JSONObject data, String description) {
                if (obj != null) {
                    //网络请求成功
                    AppUtil.sendDelayedMessage(handler, what, true, obj.optString("accid"), 0);
                } else {
                    //网络请求失败
                    AppUtil.sendDelayedMessage(handler, what, false, "", 50);
                }
            }

            @Override
            public void onError(String errMsg) {
                //网络请求失败
                AppUtil.sendDelayedMessage(handler, what, false, StringUtils.isEmpty(errMsg) ? "" : errMsg, 50);
            }
        };

        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // sendUserType is fixed at 2 for every call from this method; only userId varies.
        params.put("sendUserType", 2);
        RequestConfig config = new RequestConfig();
        config.setActivity(activity);
        config.setErrorMessage("");
        config.setParams(params);
        config.setCallback(jsonCallback);
        HttpManager.getInstance(activity).getIMID(config);
    }
}
