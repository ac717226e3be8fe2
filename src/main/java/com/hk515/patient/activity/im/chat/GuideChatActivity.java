/*
 * Runs the guide-consultation chat on top of BaseChatActivity and decides whether the user may
 * type. The conversation's remark JSON supplies dialogId and IsFinished. Server calls made through
 * DoctorChatApi post their results to mUiHandler with the request code as msg.what, and
 * onExtraUiMessage handles them. A session ends in one of three ways: a state query that reports
 * something other than 1, the user confirming the end-guide dialog, or an incoming type-4 message
 * flagged as finished. Each of these goes through markConversationFinished and endGuide, which
 * lock input and show the free-guide button. The awaitingDoctorReceived flag is shared between
 * onExtraUiMessage and refreshMessage so that the doctor statement message is inserted at most
 * once.
 */
package com.hk515.patient.activity.im.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.activity.im.base.BaseChatActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.ChatMessageDao;
import com.hk515.patient.activity.im.base.Conversation;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.activity.visit.register.guide.StartGuideActivity;
import com.hk515.patient.common.utils.cache.ViewStateCache;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.GuideDoctor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 导诊会话聊天界面
 */

public class GuideChatActivity extends BaseChatActivity {

    /**
     * These request codes come back as msg.what in onExtraUiMessage, and guideRequestCode is also
     * the startActivityForResult code. They must not clash with the literal 222 and 10086 or
     * scrollToBottomWhat messages used in this class.
     */
    private final int stateQueryRequestCode = 302;
    private final int endRequestCode = 303;
    private final int guideRequestCode = 501;
    private final int oppositeChatRequestCode = 504;

    /**
     * Filled from the conversation remark. It stays empty when the remark is not valid JSON, and
     * is passed to both the state query and the close request.
     */
    private String dialogId = "";
    /**
     * Shown by handleInputLocked when the user tries to send while input is locked. endGuide and
     * onMessageReceived replace it once the session ends.
     */
    private String unsendableHint = "暂不能发送消息";
    private boolean consultationFinished = false;
    /**
     * Set from the intent extra NEED_SHOW_DOCTOR_RECEIVED and cleared as soon as the statement
     * message is queued.
     */
    private boolean awaitingDoctorReceived = false;

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Sets the avatar drawn beside the other side's messages.
        chatAdapter.setOppositePhoto(R.drawable.o6);
    }

    @Override
    public void onUrlClick(View v, String url) {
        super.onUrlClick(v, url);
        // The base handler runs first. Only URLs containing chatTitle followed by
        // "://registration" also open SecondarySelectionActivity.
        if (url.contains(chatTitle + "://registration")) {
            startActivity(new Intent(this, SecondarySelectionActivity.class));
        }
    }

    @Override
    protected void initView() {
        setPageCode("DZ1100");
        ViewStateCache.removeIds("", new int[]{R.id.l0, R.id.l4});
    }

    @Override
    protected void initExtraViews() {
        titleBar.setTextTitle(conversation.getName());
    }

    @Override
    protected void initExtraListeners() {
        // Parse errors are ignored. In that case dialogId stays empty and consultationFinished
        // stays false, so the server state query runs with an empty dialogId.
        try {
            JSONObject jsonObject = new JSONObject(conversation.getRemark());
            dialogId = jsonObject.optString("dialogId");
            consultationFinished = jsonObject.optBoolean("IsFinished");
        } catch (Exception e) {
        }

        boolean skipStateRequest = getIntent().getBooleanExtra("EXTRA_IS_STEP_OUT_REQUEST_STATE", false);
        awaitingDoctorReceived = getIntent().getBooleanExtra("NEED_SHOW_DOCTOR_RECEIVED", false);
        // If the intent says the state is already known, the server state query is skipped and
        // input is enabled at once. Otherwise a finished session is locked locally, and any other
        // session asks the server through requestGuideState.
        if (skipStateRequest) {
            setInputEnabled(true);
            showEndGuideButton();
        } else if (consultationFinished) {
            // No end notice is added here, because loadRecentMessages adds one whenever
            // consultationFinished is true.
            endGuide(false);
        } else {
            requestGuideState();
        }

        // The view is hidden only if this layout contains it.
        View view = findViewById(R.id.fp);
        if (view != null) view.setVisibility(View.GONE);
    }

    @Override
    protected void loadRecentMessages() {
        super.loadRecentMessages();
        if (consultationFinished) addEndNotice();
    }

    /**
     * Locks input, swaps the hint, and replaces the input area with the free-guide button. It also
     * clears the title bar's function text so the end-guide action is no longer offered. Pass
     * withEndNotice as false when a notice is added elsewhere or is not wanted.
     */
    private void endGuide(boolean withEndNotice) {
        setInputEnabled(false);
        unsendableHint = "本次导诊已结束，不能发送消息";
        if (withEndNotice) addEndNotice();
        showFreeGuideButton();
        titleBar.setFunctionText("");
    }

    @Override
    protected void handleInputLocked() {
        ToastUtils.show(unsendableHint);
    }

    @Override
    protected void onExtraUiMessage(Message msg) {
        switch (msg.what) {
            case stateQueryRequestCode:
                StatusViewUtils.dismissLoading();
                // The query counts only when arg1 is 1001 and a GuideDoctor object is present.
                // Otherwise a toast is shown and the input state is left unchanged.
                if (msg.arg1 != 1001 || msg.obj == null) {
                    ToastUtils.show("获取导诊会话状态失败，暂时不能聊天");
                } else {
                    GuideDoctor guideDoctor = (GuideDoctor) msg.obj;
                    // State 1 opens input and offers the end-guide button. Any other state
                    // persists the finished flag and ends the session with a visible notice.
                    if (guideDoctor.getState() == 1) {
                        setInputEnabled(true);
                        showEndGuideButton();
                    } else {
                        markConversationFinished();
                        endGuide(true);
                    }
                }
                break;
            case endRequestCode:
                StatusViewUtils.dismissLoading();
                // On arg1 1001 the session is closed locally first. A custom message then tells
                // the other side, with a remark holding the dialogId and notificationType 203,
                // which onMessageReceived treats as an end signal. If building the remark fails,
                // the message is still sent with an empty remark.
                if (msg.arg1 == 1001) {
                    markConversationFinished();
                    endGuide(true);

                    String remark = "";
                    try {
                        // This local dialogId hides the field and is re-read from the current
                        // remark.
                        String dialogId = new JSONObject(conversation.getRemark()).optString("dialogId");
                        JSONObject object = new JSONObject();
                        object.put("dialogId", dialogId);
                        object.put("notificationType", 203);
                        remark = object.toString();
                    } catch (Exception e) {
                    }
                    sendCustomMessage("本次导诊已结束", remark, false);
                } else {
                    ToastUtils.show("服务请求失败,请稍候再试");
                }
                break;
            case oppositeChatRequestCode:
                StatusViewUtils.dismissLoading();
                if (msg.arg1 == 1001 && msg.obj != null) {
                    // The returned id is stored on the conversation and saved at once, so later
                    // sends can use it.
                    conversation.setOppositeChatId((msg.obj.toString()));
                    ConversationStore.save(conversation, false);
                } else
                    ToastUtils.show("服务请求失败，暂不能发送消息");

                break;
            case 222:
                // Both this message and refreshMessage can insert the statement. Clearing the
                // flag before posting 10086 makes sure it is inserted only once.
                if (msg.arg1 == 1001 && awaitingDoctorReceived) {
                    LogUtils.debug("添加导诊医生申明！");
                    awaitingDoctorReceived = false;
                    sendEmptyUiMessageDelayed(10086, 0);
                }
                break;

            case 10086:
                // 插入导诊医生声明消息并更新会话
                ChatMessage message = new ChatMessage("",
                        conversation.getOwnerId(),
                        DateUtils.formatTime(0.0),
                        conversation.getOppositeId(),
                        conversation.getName(),
                        conversation.getOppositeId(),
                        conversation.getName(),
                        conversation.getSex(), 1,
                        conversation.getPhotoUrl(),
                        conversation.getOwnerId(),
                        LoginManager.getInstance().getUserInfo().getRealUserName(),
                        1,
                        204,
                        0,
                        1,
                        false,
                        0,
                        getResources().getString(R.string.eh),
                        "", "", "", "", "", "",
                        0,
                        "", "",
                        false,
                        conversation.getRemark());

                // The statement is shown first, then stored in ChatMessageDao. Unlike the end
                // notice, it survives a reload.
                messages.add(message);
                chatAdapter.notifyDataSetChanged();
                ChatMessageDao.insertMessage(message);

                // A fresh Conversation copies every field except the last-message text and time,
                // so the conversation list shows the statement as the latest message.
                Conversation newConversation = new Conversation(conversation.getOwnerId(),
                        conversation.getOppositeId(),
                        conversation.getOppositeChatId(),
                        conversation.getName(),
                        conversation.getPhotoUrl(),
                        conversation.getSex(),
                        getResources().getString(R.string.eh),
                        DateUtils.formatTime(0.0),
                        conversation.getUnreadCount(),
                        conversation.getMessageType(),
                        conversation.getChatType(),
                        conversation.getRemark());

                ConversationStore.save(newConversation, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshMessage(ChatMessage message) {
        super.refreshMessage(message);
        // Same one-shot check as message 222, but here it triggers when a refreshed message has
        // send state 0 while the flag is still set.
        if (message.getSendState() == 0 && awaitingDoctorReceived) {
            LogUtils.debug("添加导诊医生申明！");
            awaitingDoctorReceived = false;
            sendEmptyUiMessageDelayed(10086, 0);
        }
    }

    private void showEndGuideButton() {
        titleBar.setFunctionText("结束导诊");
        titleBar.findViewById(R.id.sr).setOnClickListener(this);
    }

    private void showFreeGuideButton() {
        overlayView.setVisibility(View.GONE);
        findViewById(R.id.fz).setVisibility(View.VISIBLE);
        Button guideButton = findViewById(R.id.g0);
        guideButton.setVisibility(View.VISIBLE);
        guideButton.setText("免费导诊");
        guideButton.setOnClickListener(this);
    }


    @Override
    protected void onExtraMessageSent(ChatMessage message) {

    }

    @Override
    protected void onMessageReceived(ChatMessage message) {
        // Runs only while input is enabled and only for content type 4. A remark with IsFinished
        // equal to 1, or with notificationType 203, ends the session. The signal message is
        // deleted from storage, and no extra notice is added. Remarks that fail to parse are
        // ignored.
        if (isInputEnabled() && message.getMessageContentType() == 4) {
            try {
                JSONObject jsonObject = new JSONObject(message.getRemark());
                int IsFinished = jsonObject.optInt("IsFinished") == 1 ? 1 : 0;
                int notificationType = jsonObject.optInt("notificationType");
                if (IsFinished != 0 || notificationType == 203) {
                    setInputEnabled(false);
                    unsendableHint = "导诊已结束，不能发送消息";
                    ChatMessageDao.deleteMessage(message.getMessageId());
                    markConversationFinished();
                    endGuide(false);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected boolean onExtraLongClick(View v, int position) {
        // Menu items depend on content type: 1 gets copy and delete, while 2 and 3 get delete
        // only. Other types get no menu, yet the long click is still consumed because the method
        // returns true.
        final ChatMessage message = messages.get(position);
        ArrayList<MessageMenuItem> itemList = new ArrayList<>();
        switch (message.getMessageContentType()) {
            case 1:
                itemList.add(new MessageMenuItem(R.id.m, "复制"));
                itemList.add(new MessageMenuItem(R.id.n, "删除"));
                showMessageMenu(messages.get(position), itemList);
                break;
            case 2:
                itemList.add(new MessageMenuItem(R.id.n, "删除"));
                showMessageMenu(messages.get(position), itemList);
                break;
            case 3:
                itemList.add(new MessageMenuItem(R.id.n, "删除"));
                showMessageMenu(messages.get(position), itemList);
                break;
        }
        return true;
    }

    @Override
    protected void onExtraClick(View v) {
        Intent intent;
        ClipboardManager clipboardManager;
        switch (v.getId()) {
            case R.id.m:
                // Menu item views carry their ChatMessage in the R.id.t tag. A missing tag makes
                // the action do nothing.
                Object tag = v.getTag(R.id.t);
                if (tag != null) {
                    ChatMessage chatMessage = (ChatMessage) tag;
                    clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(chatMessage.getTextContent());
                }
                break;
            case R.id.n:
                Object object = v.getTag(R.id.t);
                if (object != null) {
                    deleteMessage((ChatMessage) object);
                }
                break;
            case R.id.g0:
                // Starting a new guide needs user info with a non-empty accid and imToken. Without
                // them the login screen opens instead.
                if (LoginManager.getInstance().getUserInfo() == null || StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getAccid()) || StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getImToken())) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    StartGuideActivity.start(this, new StartGuideActivity.StartGuideCallback() {
                        @Override
                        public void onGuideFound() {
                            // A guide found by StartGuideActivity replaces this chat, so this
                            // screen closes.
                            finish();
                        }

                        @Override
                        public void onGuideDone() {

                        }
                    }, guideRequestCode);
                }
                break;
            case R.id.sr:
                DialogUtils.showConfirmDialog(this, "结束这次导诊？", "结束导诊", "取消",
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // requestEndGuide closes the dialog on the
                                // server, and the result comes back as endRequestCode.
                                requestEndGuide();
                            }
                        }, null);
                break;
        }
    }

    @Override
    protected void onExtraActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // RESULT_OK from the guide flow started with guideRequestCode also closes this chat.
            case guideRequestCode:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initExtraData() {

    }

    private void requestGuideState() {
        // The activity is passed as a WeakReference. The result arrives on mUiHandler with
        // stateQueryRequestCode as msg.what.
        DoctorChatApi.getGuideDoctorState(new WeakReference<Activity>(this), mUiHandler, stateQueryRequestCode, dialogId);
    }

    private void requestEndGuide() {
        DoctorChatApi.closeDialog(new WeakReference<Activity>(this), mUiHandler, endRequestCode, dialogId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void addEndNotice() {
        // The end notice is added only to the in-memory list and is not written to ChatMessageDao,
        // so a reload recreates it from consultationFinished.
        ChatMessage message = ChatImManager.createChatMessage(conversation);
        message.setMessageContentType(4);
        message.setTextContent("本次导诊已结束");
        message.setLayoutType(2);
        messages.add(message);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
            // scrollToBottomWhat is posted after the list is refreshed. If chatAdapter is null, the
            // notice is only added to the list and nothing is posted.
            sendEmptyUiMessageDelayed(scrollToBottomWhat, 0);
        }
    }

    /**
     * The remark is rewritten and saved only when IsFinished is not already true, so repeated
     * calls do not save again. If the remark is not valid JSON, nothing is stored and the
     * conversation keeps its old state.
     */
    private void markConversationFinished() {
        try {
            JSONObject jsonObject = new JSONObject(conversation.getRemark());
            if (jsonObject != null && !jsonObject.optBoolean("IsFinished")) {
                jsonObject.put("IsFinished", true);
                conversation.setRemark(jsonObject.toString());
                ConversationStore.save(conversation, false);
            }
        } catch (Exception e) {
        }
    }


}
