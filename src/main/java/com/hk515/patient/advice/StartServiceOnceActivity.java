/*
 * Turns the single-consultation form into a doctor chat: the user's typed text, pictures and voice
 * clips become pending messages that are handed to the doctor chat screen. initData must run
 * first, because it reads the doctor from the starting intent and keys the draft by that doctor's
 * id. dispatchMessage passes that stored doctor, with the handler and message id it is given, to
 * CacheKeyUtils.requestDoctorService. onDataReceived builds the chat from the DoctorInfo it
 * receives, not from the stored field.
 */
package com.hk515.patient.advice;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.im.Conversation;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.message.DoctorChatActivity;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

public class StartServiceOnceActivity extends BaseStartChatActivity {
    /**
     * Set in initData from the "DoctorObj" extra and read by dispatchMessage.
     */
    private DoctorInfo doctorInfo;

    @Override
    protected void onUiMessage(Message msg) {

    }

    @Override
    protected void onDataReceived(Object data) {
        // The incoming data is cast without a check, so anything other than a DoctorInfo throws
        // ClassCastException here; the conversation is keyed by the signed-in user's id and this
        // doctor's id and chat id.
        DoctorInfo doctor = (DoctorInfo) data;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        Conversation conversation = new Conversation(userInfo.getUserID(), doctor.getDoctorId(),
                doctor.getChatId(), doctor.getDoctorName(), doctor.getIconUrl(),
                0, "", "", 0, 1, 1, "");

        // Messages go in the order they are added: problem text, then detail text, then pictures,
        // then voice clips.
        List<ChatMessage> aboutToSendList = new ArrayList<>();
        ChatMessage diseaseFeature = ImManager.createMessage(conversation);
        diseaseFeature.setMessageContentType(1);
        diseaseFeature.setTextContent(questionEdit.getText().toString());

        ChatMessage requirement = ImManager.createMessage(conversation);
        requirement.setMessageContentType(1);
        requirement.setTextContent(detailEdit.getText().toString());

        aboutToSendList.add(diseaseFeature);
        aboutToSendList.add(requirement);

        // Only picture items whose status is 0 are included; each carries both its local path and
        // its remote URL, with content type 3 where the text messages use 1.
        for (ChatItem item : imageItems) {
            if (item.status == 0) {
                ChatMessage imageMessage = ImManager.createMessage(conversation);
                imageMessage.setMaxPictureLocalPath(item.path);
                imageMessage.setMaxPictureUrl(item.remoteUrl);
                imageMessage.setPictureSize(item.thumbnail);
                imageMessage.setMessageContentType(3);
                aboutToSendList.add(imageMessage);
            }
        }

        // Voice items pass the same status-0 filter and also carry their duration, with content
        // type 2.
        for (ChatItem item : voiceItems) {
            if (item.status == 0) {
                ChatMessage voiceMessage = ImManager.createMessage(conversation);
                voiceMessage.setVoiceDataLocalPath(item.path);
                voiceMessage.setVoiceDataUrl(item.remoteUrl);
                voiceMessage.setVoiceDuration(item.duration);
                voiceMessage.setMessageContentType(2);
                aboutToSendList.add(voiceMessage);
            }
        }

        // The draft set up in initData is cleared only after its contents have been copied into
        // messages.
        clearDraft();
        Intent intent = new Intent(this, DoctorChatActivity.class);
        intent.putExtra("EXTRA_DATA", conversation);
        // The cast succeeds because the list was built as an ArrayList, and it selects the
        // Serializable overload of putExtra.
        intent.putExtra("EXTRA_ABOUT_TO_SEND_MESSAGE", (ArrayList<ChatMessage>) aboutToSendList);
        intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", true);
        startActivity(intent);
    }

    @Override
    protected void dispatchMessage(Handler handler, int msgId) {
        CacheKeyUtils.requestDoctorService(handler, msgId, true, doctorInfo, 0);
    }

    @Override
    protected void loadData() {
        setPageCode("DCZX1100");
        titleBar.setTextTitle("单次咨询");
        titleBar.setFunctionText("提交咨询");
    }

    @Override
    public void initData() {
        super.initData();
        doctorInfo = (DoctorInfo) getIntent().getSerializableExtra("DoctorObj");
        // Without a doctor the page has nothing to request, so it logs and closes; the return
        // keeps setDraft from dereferencing null.
        if (doctorInfo == null) {
            LogUtils.e("提交页面没有获取到医生信息实体");
            finish();
            return;
        }
        setDraft(doctorInfo.getDoctorId());
    }
}
