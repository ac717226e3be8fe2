/*
 * Service request screen that packs the entered title, description, images and voice clips into
 * chat messages, then opens the doctor chat with them queued to send. initData needs a DoctorInfo
 * in the "DoctorObj" extra and closes the screen without one; the doctor id also keys the saved
 * draft. postToHandler sends a handler message that carries this doctor. onDataReceived casts its
 * argument to DoctorInfo and builds the conversation from it.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hk515.patient.activity.im.base.BaseStartChatActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.LogUtils.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.UserInfo;

import java.util.ArrayList;

/**
 * 申请服务页面
 * <p/>
 * 组装待发送的消息并跳转至聊天页
 */
public class StartServiceOnceActivity extends BaseStartChatActivity {

    /**
     * Doctor passed in by the caller, read in initData.
     */
    private DoctorInfo doctorInfo;

    @Override
    public void initData() {
        super.initData();
        doctorInfo = (DoctorInfo) getIntent().getSerializableExtra("DoctorObj");
        if (null == doctorInfo) {
            AppLogger.e("提交页面没有获取到医生信息实体");
            finish();
            return;
        }
        setDraftKey(doctorInfo.getDoctorId());
    }

    @Override
    public void initChatView() {
        setPageCode("");
        titleBar.setTextTitle("");
        titleBar.setFunctionText("");
    }

    @Override
    public void handleChildMessage(Message msg) {

    }

    @Override
    public void onDataReceived(Object obj) {
        // Builds one conversation from the logged-in user and the received doctor, and every
        // queued message is created from it.
        DoctorInfo doctorInfo = (DoctorInfo) obj;
        UserInfo user = LoginManager.getInstance().getUserInfo();
        Conversation conversation = new Conversation(user.getUserID(), doctorInfo.getDoctorId(), doctorInfo.getChatId(),
                doctorInfo.getDoctorName(), doctorInfo.getIconUrl(), 0, "", "", 0, 1, 1, "");

        ArrayList<ChatMessage> msgs = new ArrayList<>();
        // Messages are queued in send order: the title text first, then the description text, then
        // images, then voice clips. Both text messages use content type 1.
        ChatMessage orderMsg = ChatImManager.createChatMessage(conversation);
        orderMsg.setMessageContentType(1);
        orderMsg.setTextContent(titleEdit.getText().toString());
        ChatMessage diseaseInfoMsg = ChatImManager.createChatMessage(conversation);
        diseaseInfoMsg.setMessageContentType(1);
        diseaseInfoMsg.setTextContent(contentEdit.getText().toString());
        msgs.add(orderMsg);
        msgs.add(diseaseInfoMsg);

        // Only image items whose status is 0 are turned into messages; others are left out.
        for (ChatItem li : imageItems) {
            if (li.status == 0) {
                ChatMessage imgMsg = ChatImManager.createChatMessage(conversation);
                imgMsg.setMaxPictureLocalPath(li.path);
                imgMsg.setMaxPictureUrl(li.label);
                imgMsg.setPictureSize(li.remoteUrl);
                imgMsg.setMessageContentType(3);
                msgs.add(imgMsg);
            }
        }

        for (ChatItem li : voiceItems) {
            // Voice items follow the same rule: only status 0 items are queued.
            if (li.status == 0) {
                ChatMessage imgMsg = ChatImManager.createChatMessage(conversation);
                imgMsg.setVoiceDataLocalPath(li.path);
                imgMsg.setVoiceDataUrl(li.label);
                imgMsg.setVoiceDuration(li.duration);
                imgMsg.setMessageContentType(2);
                msgs.add(imgMsg);
            }
        }
        // Draft saving is suspended before the chat screen is opened.
        suspendDraftSave();
        Intent intent = new Intent(this, DoctorChatActivity.class);
        intent.putExtra("EXTRA_DATA", conversation);
        intent.putExtra("EXTRA_ABOUT_TO_SEND_MESSAGE", msgs);
        // The chat screen receives the conversation, the queued messages and a true flag under
        // EXTRA_IS_STEP_OUT_REQUEST_STATE.
        intent.putExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", true);
        startActivity(intent);
    }

    @Override
    public void postToHandler(Handler handler, int content) {
        // Sends content to the handler with the stored doctor attached and a final argument of 0.
        AppUtil.sendDelayedMessage(handler, content, true, doctorInfo, 0);
    }
}
