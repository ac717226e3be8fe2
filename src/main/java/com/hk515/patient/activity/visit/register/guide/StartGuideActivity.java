/*
 * Starts a guide consultation and opens the guide chat screen for it. The static start() first
 * looks through the user's stored conversations for one whose remark JSON does not have a true
 * IsFinished flag, and reopens it. If none is found, requestGuide asks the server for an open
 * dialog: it reopens that dialog if the server reports one, and otherwise launches this activity
 * for a result. Inside the activity, postToHandler fetches a guide doctor, and onDataReceived
 * passes it to sendGuideRequest. sendGuideRequest builds a Conversation, clears the user's system
 * messages and stored conversations, and starts the chat with the typed text and ready media as
 * pending messages. StartGuideCallback tells the caller which of these paths was taken.
 */
package com.hk515.patient.activity.visit.register.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.hk515.patient.R;
import com.hk515.patient.activity.im.base.BaseStartChatActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.ChatMessageDao;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.im.chat.DoctorChatApi;
import com.hk515.patient.activity.im.chat.GuideChatActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallbackWithData;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.entity.GuideDoctor;
import com.hk515.patient.entity.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：发起导诊界面
 */
public class StartGuideActivity extends BaseStartChatActivity {

    /**
     * Forwards the received object with isOnlyMessage false, so the title, content, images and
     * voices are sent along; sendGuideRequest casts it to GuideDoctor, so any other type fails
     * with a ClassCastException.
     */
    @Override
    public void onDataReceived(Object object) {
        sendGuideRequest(object, false);
    }

    /**
     * 发起导诊消息，并跳转到聊天界面
     *
     * @param isOnlyMessage 为true时不附带待发送的消息，并关闭当前界面
     */
    protected void sendGuideRequest(Object o, boolean isOnlyMessage) {
        // The result is set before anything else, so a caller that launched this screen through
        // requestGuide's startActivityForResult receives RESULT_OK.
        setResult(RESULT_OK, null);
        GuideDoctor guideDoctor = (GuideDoctor) o;
        guideDoctor.setDoctorName("导诊医生");

        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // If building the JSON throws, extra stays an empty string; otherwise it holds the
        // dialogId and notificationType 0 and becomes the last Conversation argument.
        String extra = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dialogId", guideDoctor.getDialogId());
            jsonObject.put("notificationType", 0);
            extra = jsonObject.toString();
        } catch (JSONException e) {
        }

        // userInfo is dereferenced without a null check, so a logged-in user is required here.
        Conversation conversation = new Conversation(userInfo.getUserID(), guideDoctor.getUserId(),
                guideDoctor.getChatId(), guideDoctor.getDoctorName(),
                guideDoctor.getMinPhotoUrl(), 0,
                "", "", 0,
                204, 1, extra);

        // Both branches below run after this clear, before the chat screen is started.
        ChatMessageDao.deleteSystemMessages(userInfo.getUserID());
        ConversationStore.clearConversations(userInfo.getUserID());

        Intent intent = new Intent(this, GuideChatActivity.class);
        // When isOnlyMessage is true, no pending messages are attached and this screen finishes
        // instead.
        if (!isOnlyMessage) {
            // 设置需要发送的数据ArrayList
            ArrayList<ChatMessage> messages = new ArrayList<>();

            // The two text messages (content type 1) come first in the list: title, then content.
            // Image and voice messages follow in that order.
            ChatMessage doctorMessage = ChatImManager.createChatMessage(conversation);
            doctorMessage.setMessageContentType(1);
            doctorMessage.setTextContent(titleEdit.getText().toString());
            ChatMessage introMessage = ChatImManager.createChatMessage(conversation);
            introMessage.setMessageContentType(1);
            introMessage.setTextContent(contentEdit.getText().toString());
            messages.add(doctorMessage);
            messages.add(introMessage);

            // Only items with status 0 are sent. An image message stores note as the small picture
            // URL, label as the large one, and remoteUrl as the picture size.
            for (ChatItem ap : imageItems) {
                if (ap.status == 0) {
                    ChatMessage message = ChatImManager.createChatMessage(conversation);
                    message.setMaxPictureLocalPath(ap.path);
                    message.setMinPictureUrl(ap.note);
                    message.setMaxPictureUrl(ap.label);
                    message.setPictureSize(ap.remoteUrl);
                    message.setMessageContentType(3);
                    messages.add(message);
                }
            }

            // Voice items use content type 2 and are added after all images.
            for (ChatItem ap : voiceItems) {
                if (ap.status == 0) {
                    ChatMessage message = ChatImManager.createChatMessage(conversation);
                    message.setVoiceDataLocalPath(ap.path);
                    message.setVoiceDataUrl(ap.label);
                    message.setVoiceDuration(ap.duration);
                    message.setMessageContentType(2);
                    messages.add(message);
                }
            }
            intent.putExtra("EXTRA_ABOUT_TO_SEND_MESSAGE", messages);
            intent.putExtra("NEED_SHOW_DOCTOR_RECEIVED", true);
        } else {
            // finish() does not stop the startActivity call below, so the chat still opens.
            finish();
        }

        // Both branches pass the conversation with the step-out flag true; hasUnfinishedGuide is
        // the only place that passes false.
        intent.putExtra("EXTRA_DATA", conversation);
        intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", true);
        startActivity(intent);
    }

    @Override
    public void postToHandler(Handler handler, int what) {
        // The fetch is delegated to DoctorChatApi with the handler and message code supplied by
        // the caller.
        DoctorChatApi.getGuideDoctor(this, handler, what);
    }

    @Override
    public void initChatView() {
        setPageCode("DZ1000");// 设置监控页面的名称
        titleBar.setTextTitle("免费导诊");
    }

    /**
     * Left empty: this screen handles no extra handler messages.
     */
    @Override
    public void handleChildMessage(Message msg) {

    }

    /**
     * Returns true after opening the first stored conversation whose remark parses as JSON and
     * whose IsFinished is false or missing, since optBoolean defaults to false. A remark that
     * fails to parse skips that conversation. The method returns false with no user, an empty or
     * null list, or no match.
     */
    private static boolean hasUnfinishedGuide(Activity activity) {
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ArrayList<Conversation> conversations = ConversationStore.getConversations(userInfo.getUserID());
            if (conversations != null && conversations.size() > 0) {
                for (Conversation conversation : conversations) {
                    try {
                        JSONObject objRemark = new JSONObject(conversation.getRemark());
                        if (objRemark != null && !objRemark.optBoolean("IsFinished")) {
                            // has unfinished
                            Intent intent = new Intent(activity, GuideChatActivity.class);
                            intent.putExtra("EXTRA_DATA", conversation);
                            intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", false);
                            activity.startActivity(intent);

                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        return false;
    }

    /**
     * The local check runs first, and the network is queried only when nothing is found. callback
     * may be null.
     */
    public static void start(Activity activity, @Nullable StartGuideCallback callback, int requestCode) {
        if (!hasUnfinishedGuide(activity)) {
            requestGuide(activity, callback, requestCode);
        } else if (callback != null) {
            callback.onGuideFound();
        }
    }

    private static void requestGuide(Activity activity, StartGuideCallback callback, int requestCode) {
        JsonCallbackWithData jsonCallback = new JsonCallbackWithData() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                if (response != null) {
                    // An open dialog on the server is reported as found. A GuideDoctor is then
                    // rebuilt from doctorUserId, accid and dialogId; optString yields an empty
                    // string for any missing key.
                    if (response.optBoolean("hasUnFinishDialog")) {
                        if (callback != null) {
                            callback.onGuideFound();
                        }
                        GuideDoctor doctor = new GuideDoctor();
                        doctor.setUserId(response.optString("doctorUserId"));
                        doctor.setChatId(response.optString("accid"));
                        doctor.setDialogId(response.optString("dialogId"));

                        openGuideChat(activity, doctor);
                    } else {
                        // A null response or a false flag both lead to onError, which opens a new
                        // guide screen.
                        onError("");
                    }
                } else {
                    onError("");
                }
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                // A success without a data object is treated the same as having no open dialog.
                onError(message);
            }

            // Handles every path without an open dialog: it launches this activity for a result
            // with the caller's requestCode, then reports onGuideDone.
            @Override
            public void onError(String error) {
                // 没有进行中的导诊
                activity.startActivityForResult(new Intent(activity, StartGuideActivity.class), requestCode);
                if (callback != null) {
                    callback.onGuideDone();
                }
            }
        };

        RequestConfig requestConfig = new RequestConfig();
        // The request is silent and bound to the calling activity; the answer is handled entirely
        // by jsonCallback.
        requestConfig.setSilent(true);
        requestConfig.setActivity(activity);
        requestConfig.setErrorMessage("加载中");
        requestConfig.setCallback(jsonCallback);
        HttpManager.getInstance(activity).getGuidDoctorOpenDialog(requestConfig);
    }

    /**
     * Does the same as sendGuideRequest, but also stores a conversation and sends no pending
     * messages; a null doctor does nothing.
     */
    private static void openGuideChat(Activity activity, GuideDoctor guideDoctor) {
        if (guideDoctor != null) {
            guideDoctor.setDoctorName("导诊医生");

            UserInfo userInfo = LoginManager.getInstance().getUserInfo();
            String extra = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dialogId", guideDoctor.getDialogId());
                jsonObject.put("notificationType", 0);
                extra = jsonObject.toString();
            } catch (JSONException e) {
            }

            Conversation conversation = new Conversation(userInfo.getUserID(), guideDoctor.getUserId(),
                    guideDoctor.getChatId(), guideDoctor.getDoctorName(),
                    guideDoctor.getMinPhotoUrl(), 0,
                    "", "", 0,
                    204, 1, extra);

            ChatMessageDao.deleteSystemMessages(userInfo.getUserID());
            ConversationStore.clearConversations(userInfo.getUserID());

            // 保存最新会话及其lastmessage
            String time = DateUtils.formatTime(0.0);
            String lastMessage = activity.getResources().getString(R.string.eh);
            // The save comes after the clear, so it is not removed by it. The stored copy differs
            // from the intent's conversation only in its last message and time.
            ConversationStore.saveConversation(new Conversation(userInfo.getUserID(), guideDoctor.getUserId(), guideDoctor.getChatId(),
                    guideDoctor.getDoctorName(), guideDoctor.getMinPhotoUrl(), 0, lastMessage,
                    time, 0, 204, 1, extra));

            Intent intent = new Intent();
            intent.putExtra("EXTRA_DATA", conversation);
            intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", true);
            ActivityNavigator.startActivityClass(intent, activity, GuideChatActivity.class);
        }

    }

    /**
     * These three overrides only delegate to the base class.
     */
    @Override
    protected void submitQuestion() {
        super.submitQuestion();
    }

    @Override
    protected void showImageMenu() {
        super.showImageMenu();
    }

    @Override
    protected void showVoiceMenu() {
        super.showVoiceMenu();
    }

    /**
     * onGuideFound fires when an open guide is found, locally or on the server. onGuideDone fires
     * after the new-guide screen has been launched.
     */
    public interface StartGuideCallback {

        void onGuideFound();

        void onGuideDone();
    }
}
