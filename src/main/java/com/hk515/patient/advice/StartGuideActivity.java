/*
 * Starts or resumes a free guide chat. launch first opens any locally saved conversation whose
 * remark JSON does not mark it finished. Otherwise it asks the server whether an unfinished guide
 * dialog exists, and if so saves a conversation with a welcome line and opens the chat. Any other
 * server outcome opens this activity for result so the user can write a question. When the
 * inherited flow delivers data, openGuideChat queues the typed text, images and voice notes as
 * messages for GuideChatActivity to send.
 */
package com.hk515.patient.advice;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.hk515.patient.R;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.GuideDoctor;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.im.ChatMessageDao;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.im.ConversationManager;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.message.GuideChatActivity;
import com.hk515.patient.message.GuideChatLauncher;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始导诊
 */
public class StartGuideActivity extends BaseStartChatActivity {

    /**
     * onExistingDialog fires when an existing dialog is reused, found either locally or by the
     * server. onNewChatOpened fires when this activity is started so the user can compose.
     */
    public interface GuideCallback {
        void onExistingDialog();

        void onNewChatOpened();
    }

    @Override
    protected void onUiMessage(Message msg) {
        // nothing to do
    }

    /**
     * finishSelf is false, so the composed content is queued and this activity is not finished
     * here.
     */
    @Override
    protected void onDataReceived(Object data) {
        openGuideChat(data, false);
    }

    @Override
    protected void submit() {
        super.submit();
    }

    @Override
    protected void showCameraPopup() {
        super.showCameraPopup();
    }

    @Override
    protected void showVoicePopup() {
        super.showVoicePopup();
    }

    /**
     * Request dispatch is delegated to GuideChatLauncher with the same handler and request code.
     */
    @Override
    protected void dispatchMessage(Handler handler, int requestCode) {
        GuideChatLauncher.dispatch(this, handler, requestCode);
    }

    /**
     * Issues no request; it only sets the page code and title.
     */
    @Override
    protected void loadData() {
        setPageCode("DZ1000");
        titleBar.setTextTitle("免费导诊");
    }

    /**
     * RESULT_OK tells a caller that used startActivityForResult that a chat began. The data must
     * be a GuideDoctor or the cast throws. If building the JSON fails, the remark stays an empty
     * string, which resumeUnfinishedChat cannot parse and so skips.
     */
    protected void openGuideChat(Object data, boolean finishSelf) {
        setResult(RESULT_OK, null);
        GuideDoctor doctor = (GuideDoctor) data;
        doctor.setDoctorName("导诊医生");
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String remark = "";
        try {
            JSONObject property = new JSONObject();
            property.put("dialogId", doctor.getDialogId());
            property.put("notificationType", 0);
            remark = property.toString();
        } catch (JSONException e) {
        }
        Conversation conversation = new Conversation(userInfo.getUserID(), doctor.getUserId(),
                doctor.getChatId(), doctor.getDoctorName(), doctor.getMinPhotoUrl(),
                0, "", "", 0, 204, 1, remark);
        ChatMessageDao.init(userInfo.getUserID());
        ConversationManager.init(userInfo.getUserID());
        Intent intent = new Intent(this, GuideChatActivity.class);
        // The queue order is question, detail, then images, then voice notes. Both text messages
        // are added even when empty, and only image and voice items with status 0 are included.
        // With finishSelf true, nothing is queued and this activity closes.
        if (!finishSelf) {
            List<ChatMessage> messageList = new ArrayList<>();
            ChatMessage message = ImManager.createMessage(conversation);
            message.setMessageContentType(1);
            message.setTextContent(questionEdit.getText().toString());
            ChatMessage messageCase = ImManager.createMessage(conversation);
            messageCase.setMessageContentType(1);
            messageCase.setTextContent(detailEdit.getText().toString());
            messageList.add(message);
            messageList.add(messageCase);
            for (ChatItem item : imageItems) {
                if (item.status == 0) {
                    ChatMessage imageMessage = ImManager.createMessage(conversation);
                    imageMessage.setMaxPictureLocalPath(item.path);
                    imageMessage.setMinPictureUrl(item.name);
                    imageMessage.setMaxPictureUrl(item.remoteUrl);
                    imageMessage.setPictureSize(item.thumbnail);
                    imageMessage.setMessageContentType(3);
                    messageList.add(imageMessage);
                }
            }
            for (ChatItem item : voiceItems) {
                if (item.status == 0) {
                    ChatMessage voiceMessage = ImManager.createMessage(conversation);
                    voiceMessage.setVoiceDataLocalPath(item.path);
                    voiceMessage.setVoiceDataUrl(item.remoteUrl);
                    voiceMessage.setVoiceDuration(item.duration);
                    voiceMessage.setMessageContentType(2);
                    messageList.add(voiceMessage);
                }
            }
            // The cast selects the Serializable overload of putExtra; ArrayList implements
            // Serializable.
            intent.putExtra("EXTRA_ABOUT_TO_SEND_MESSAGE", (Serializable) messageList);
            intent.putExtra("NEED_SHOW_DOCTOR_RECEIVED", true); // 医生已接
        } else {
            finish();
        }
        intent.putExtra("EXTRA_DATA", conversation);
        // New chats pass true, while a resumed chat from resumeUnfinishedChat passes false.
        intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", true);
        startActivity(intent);
    }

    /**
     * @return 是否表示跳转
     */
    private static boolean resumeUnfinishedChat(Activity activity) {
        // Opens the first saved conversation whose remark parses as JSON and whose IsFinished is
        // absent or false, since optBoolean defaults to false. Remarks that fail to parse are
        // skipped by the catch. Returns false when there is no user or no such conversation.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            ArrayList<Conversation> conversations = ConversationManager.getConversations(userInfo.getUserID());
            if (conversations != null && conversations.size() > 0) {
                for (Conversation conversation : conversations) {
                    try {
                        JSONObject property = new JSONObject(conversation.getRemark());
                        if (property != null && !property.optBoolean("IsFinished")) {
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
     * 新开导诊<br/>
     * <u>有</u>未完成对话：跳到该对话
     *
     * @param activity    上下文
     * @param callback    回调
     * @param requestCode <code>startActivityForResult</code>请求码
     */
    public static void launch(Activity activity, @Nullable GuideCallback callback, int requestCode) {
        // A local match reports onExistingDialog right away; no match falls through to the server
        // check.
        if (!resumeUnfinishedChat(activity)) {
            requestGuideDialog(activity, callback, requestCode);
        } else if (callback != null) {
            callback.onExistingDialog();
        }
    }

    /**
     * Asks the server with a loading dialog. Only a success whose body has hasUnFinishDialog true
     * reuses that dialog, taking the doctor user id, accid and dialogId from the response. Every
     * other path, whether a null body, false, a failure or an error, goes to onError, which starts
     * this activity for result with requestCode and reports onNewChatOpened.
     */
    private static void requestGuideDialog(final Activity activity, final GuideCallback callback,
                                           final int requestCode) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject successJson, JSONObject data, String msg) {
                if (successJson != null) {
                    if (successJson.optBoolean("hasUnFinishDialog")) {
                        if (callback != null) {
                            callback.onExistingDialog();
                        }
                        GuideDoctor doctor = new GuideDoctor();
                        doctor.setUserId(successJson.optString("doctorUserId"));
                        doctor.setChatId(successJson.optString("accid"));
                        doctor.setDialogId(successJson.optString("dialogId"));
                        startNewGuideChat(activity, doctor);
                    } else {
                        onError("");
                    }
                } else {
                    onError("");
                }
            }

            @Override
            public void onFailure(JSONObject failure, String msg) {
                onError(msg);
            }

            @Override
            public void onError(String e) {
                Intent newIntent = new Intent(activity, StartGuideActivity.class);
                activity.startActivityForResult(newIntent, requestCode);
                if (callback != null) {
                    callback.onNewChatOpened();
                }
            }
        };

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setShowLoading(true);
        requestBuilder.setContext(activity);
        requestBuilder.setLoadingText("加载中");
        requestBuilder.setCallback(responseCallback);
        RequestManager.getInstance(activity).checkGuideDialog(requestBuilder);
    }

    /**
     * Two conversations are built from the same fields. The saved one also carries the welcome
     * string and a formatted time, so it appears in the stored conversation list. The one passed
     * to GuideChatActivity has both empty. A null doctor does nothing.
     */
    private static void startNewGuideChat(Activity activity, GuideDoctor doctor) {
        if (doctor != null) {
            doctor.setDoctorName("导诊医生");
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            String remark = "";
            try {
                JSONObject property = new JSONObject();
                property.put("dialogId", doctor.getDialogId());
                property.put("notificationType", 0);
                remark = property.toString();
            } catch (JSONException e) {
            }
            Conversation conversation = new Conversation(userInfo.getUserID(), doctor.getUserId(),
                    doctor.getChatId(), doctor.getDoctorName(), doctor.getMinPhotoUrl(),
                    0, "", "", 0, 204, 1, remark);
            ChatMessageDao.init(userInfo.getUserID());
            ConversationManager.init(userInfo.getUserID());
            String nowDate = DateUtils.formatTime(0.0);
            String welcome = activity.getResources().getString(R.string.eh);
            ConversationManager.save(new Conversation(userInfo.getUserID(), doctor.getUserId(), doctor
                    .getChatId(), doctor.getDoctorName(), doctor.getMinPhotoUrl(),
                    0, welcome, nowDate, 0, 204, 1, remark));
            Intent intent = new Intent();
            intent.putExtra("EXTRA_DATA", conversation);
            intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", true);
            IntentUtils.startActivityWithIntent(intent, activity, GuideChatActivity.class);
        }
    }
}
