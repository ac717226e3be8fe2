/*
 * Runs a chat screen with one doctor, whose buttons and input depend on that doctor's service
 * state. When the window first gains focus, the screen asks GuideChatLauncher for the bind state
 * if the chat id is unknown, and otherwise for the doctor info. Replies arrive on mUiHandler and
 * are routed by request code into handleExtraUiMessage. That method stores doctorChatInfo and uses
 * it to set whether input is enabled, the title bar's function text and which service panels are
 * visible. The function text also acts as state: onViewClicked picks the action by comparing that
 * string. Sent messages lower the free-reply count, and onDestroy reports the usage total.
 */
package com.hk515.patient.message;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.hk515.patient.R;
import com.hk515.patient.advice.ApplyBindDoctorActivity;
import com.hk515.patient.advice.BuyServiceDetail;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.advice.SecondarySelectionActivity;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.entity.DoctorChatInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.ServiceTradeEvent;
import com.hk515.patient.im.BaseChatActivity;
import com.hk515.patient.im.ChatMessage;
import com.hk515.patient.im.ChatMessageDao;
import com.hk515.patient.im.ConversationManager;
import com.hk515.patient.im.ImManager;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DateUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.utils.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DoctorChatActivity extends BaseChatActivity {

    /**
     * These request codes come back as msg.what on mUiHandler; requestComment is instead the
     * activity request code for the comment page.
     */
    private final int requestDoctorInfo = 501;
    private final int requestEndService = 502;
    private final int requestBindState = 504;

    private final int requestComment = 601;

    private View consultView;
    private View endServiceView;
    private View appointmentView;
    private View defaultServiceView;
    private View registerView;

    /**
     * Stays null until the first successful doctor-info reply; handleEndConsult,
     * openServiceDetailPage and openCommentPage dereference it without a null check.
     */
    DoctorChatInfo doctorChatInfo = null;
    /**
     * Shown by handleInputLocked when the user tries to type while input is disabled;
     * handleEndConsult replaces it.
     */
    private String disabledReason = "不能发送消息";

    /**
     * Makes onWindowFocusChanged start its queries only once, on the first time focus is gained.
     */
    private boolean initialized = false;

    @Override
    protected void initView() {

    }

    @Override
    protected void handleExtraUiMessage(Message msg) {
        switch (msg.what) {
            case requestDoctorInfo:
                // A reply counts only when arg1 is 1001 and obj is non-null; the other two paths
                // show a toast and open the service panels instead.
                if (msg.arg1 == 1001) {
                    if (msg.obj != null) {
                        doctorChatInfo = (DoctorChatInfo) msg.obj;
                        // Input is enabled exactly when isHasRight. When enabled, the divider is
                        // shown and the extra panel is hidden.
                        setInputEnabled(doctorChatInfo.isHasRight());
                        if (isInputEnabled()) {
                            dividerView.setVisibility(View.VISIBLE);
                            extraPanel.setVisibility(View.GONE);
                        }
                        // The register view is visible exactly when the doctor info has a
                        // non-empty register id.
                        if (StringUtils.isEmpty(doctorChatInfo.getRegisterId())) {
                            registerView.setVisibility(View.GONE);
                        } else {
                            registerView.setVisibility(View.VISIBLE);
                        }
                        if (!doctorChatInfo.isBindDoctor()) {
                            // The link uses titleText as its scheme; onLinkClick recognises the
                            // BindDoctor part and opens the bind request page. The message is not
                            // stored (record is false).
                            String msgContent = "您还不是该医生的患者。请先发起绑定申请，医生通过后，才能聊天。<a href=\"" + titleText + "://BindDoctor\">发起绑定申请</a>";
                            sendSystemMessage(msgContent, false);
                        }
                        if (doctorChatInfo.isBindDoctor()) {
                            // Handled only for bound doctors. For type 1 the screen may offer
                            // evaluation and checks free replies; type 2 offers ending the
                            // consult; type 3 offers evaluation or the home page. Any other type
                            // opens the service panels.
                            switch (doctorChatInfo.getServiceType()) {
                                case 1:
                                    if (doctorChatInfo.isUnAppraiseConsultant() && !StringUtils.isEmpty(doctorChatInfo.getUnAppraiseConsultantServiceId())) {
                                        titleBar.setFunctionText("评价");
                                    }
                                    // Only an exact 0 triggers this; -1, which
                                    // deductFreeReplyCount treats as uncounted, does not open the
                                    // panels.
                                    if (doctorChatInfo.getRemainFreeConsultTimes() == 0) {
                                        sendSystemMessage("医生免费回复条数已用完", false);
                                        sendEmptyUiMessageDelayed(MSG_SCROLL_BOTTOM, 50);
                                        showServiceViews(extraPanel, (ViewGroup) dividerView);
                                    }
                                    break;
                                case 2:
                                    titleBar.setFunctionText("结束咨询");
                                    break;
                                case 3:
                                    if (doctorChatInfo.isUnAppraiseConsultant()) {
                                        if (!StringUtils.isEmpty(doctorChatInfo.getUnAppraiseConsultantServiceId())) {
                                            titleBar.setFunctionText("评价");
                                        }
                                    } else {
                                        titleBar.setFunctionText("医生主页");
                                    }
                                    break;
                                default:
                                    showServiceViews(extraPanel, (ViewGroup) dividerView);
                                    break;
                            }
                        }
                    } else {
                        ToastUtils.show("服务请求失败，暂不能发送消息");
                        showServiceViews(extraPanel, (ViewGroup) dividerView);
                    }

                } else {
                    ToastUtils.show("服务请求失败，暂不能发送消息");
                    showServiceViews(extraPanel, (ViewGroup) dividerView);
                }
                break;
            case requestEndService:
                if (msg.arg1 == 1001) {
                    // After arg1 1001, the consult is closed locally first and then the end notice
                    // goes to the doctor.
                    handleEndConsult();
                    sendEndNotice();
                } else {
                    ToastUtils.show("操作失败");
                }
                break;
            case requestBindState:
                if (msg.arg1 == 1001 && msg.obj != null) {
                    // The returned chat id is stored on the conversation and saved. The
                    // doctor-info query then follows, so the two requests run in a chain.
                    conversation.setOppositeChatId(msg.obj.toString());
                    ConversationManager.saveConversation(conversation, false);
                    GuideChatLauncher.queryDoctorInfo(this, mUiHandler, requestDoctorInfo, "", conversation.getOppositeId());
                } else {
                    ToastUtils.show("服务请求失败，暂不能发送消息");
                }
                break;
        }

    }

    /**
     * Sends the remark {"didEndService":true,"notificationType":202}; onNewMessageArrived reads
     * the same didEndService key from incoming type-4 messages.
     */
    private void sendEndNotice() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("didEndService", true);
        map.put("notificationType", 202);
        sendNotification("本次咨询已结束。", new JSONObject(map).toString(), false);
    }

    /**
     * Hides replace and shows parent. It then shows one view for each service type 1, 2 or 3 in
     * the list, ignoring other values, or only the default view when the info or its list is null
     * or empty. It only ever makes views visible and never hides one.
     */
    private void showServiceViews(ViewGroup parent, ViewGroup replace) {
        if (replace != null) {
            replace.setVisibility(View.GONE);
        }
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
            if (doctorChatInfo != null) {
                List<Integer> types = doctorChatInfo.getServiceTypeList();
                if (types != null && types.size() > 0) {
                    for (Integer type : types) {
                        switch (type) {

                            case 1:
                                consultView.setVisibility(View.VISIBLE);
                                break;

                            case 2:
                                endServiceView.setVisibility(View.VISIBLE);
                                break;

                            case 3:
                                appointmentView.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } else {
                    defaultServiceView.setVisibility(View.VISIBLE);
                }
            } else {
                defaultServiceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initDataSource() {

    }

    @Override
    protected void initListeners() {
        titleBar.setTextTitle(conversation.getName());
    }

    @Override
    protected void initSubViews() {
        setPageCode("YSXX1000");
        titleBar.setFunctionText("医生主页");
        consultView = findViewById(R.id.g0);
        appointmentView = findViewById(R.id.g2);
        endServiceView = findViewById(R.id.g1);
        defaultServiceView = findViewById(R.id.g3);
        registerView = findViewById(R.id.fu);
        CacheKeyUtils.setClickListeners((View.OnClickListener) this, new View[]{consultView, appointmentView, endServiceView, defaultServiceView, registerView});

        // R.id.fw is bound by id here and sends the add-appointment request text in onViewClicked.
        CacheKeyUtils.setClickListenersByIds(this, this, new int[]{R.id.fw});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || initialized)
            return;
        initialized = true;
        // Without a stored chat id, the bind-state query runs first, and its reply starts the
        // doctor-info query.
        if (StringUtils.isEmpty(conversation.getOppositeChatId())) {
            GuideChatLauncher.queryBindState(this, mUiHandler, requestBindState, conversation.getOppositeId());
        } else {
            GuideChatLauncher.queryDoctorInfo(this, mUiHandler, requestDoctorInfo, "", conversation.getOppositeId());
        }
    }

    @Override
    protected void handleInputLocked() {
        ToastUtils.show(disabledReason);
    }

    @Override
    protected void onMessageSendFinished(ChatMessage chatMessage) {
        // Runs after each send, so every finished send may use up one free reply.
        deductFreeReplyCount();
    }

    @Override
    protected void onNewMessageArrived(ChatMessage chatMessage) {
        // doctorChatInfo stays null until the info query returns, so a type-4 message that arrives
        // before then is not checked for an ended service.
        if (chatMessage.getMessageContentType() == 4
                && doctorChatInfo != null
                && doctorChatInfo.getServiceType() == 2
                && !StringUtils.isEmpty(chatMessage.getRemark())) {
            // A remark that is not valid JSON is logged and skipped.
            try {
                JSONObject jo = new JSONObject(chatMessage.getRemark());
                if (jo.optBoolean("didEndService"))
                    handleEndConsult();
            } catch (Exception e) {
                LogUtils.printError(e);
            }
        }
        // A notificationType of 101 or 102 in any incoming remark disables input and queries the
        // info again. The reply then turns input back on according to isHasRight. Remarks that
        // cannot be parsed are ignored without logging.
        if (!StringUtils.isEmpty(chatMessage.getRemark())) {
            try {
                JSONObject jo = new JSONObject(chatMessage.getRemark());
                int type = jo.optInt("notificationType");
                if (type == 101 || type == 102) {
                    setInputEnabled(false);
                    GuideChatLauncher.queryDoctorInfo(this, mUiHandler, requestDoctorInfo, "", conversation.getOppositeId());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected boolean onMessageLongPress(View v, int pos) {
        // Content type 1 offers copy and delete, while types 2 and 3 offer delete only. Other
        // types show no popup, yet true is still returned, so the long press is consumed.
        ChatMessage message = messages.get(pos);
        ArrayList<PopupItem> popupItems = new ArrayList<>();
        switch (message.getMessageContentType()) {
            case 2:
                popupItems.add(new PopupItem(R.id.n, "删除"));
                showMessagePopup(messages.get(pos), popupItems);
                break;

            case 3:
                popupItems.add(new PopupItem(R.id.n, "删除"));
                showMessagePopup(messages.get(pos), popupItems);
                break;

            case 1:
                popupItems.add(new PopupItem(R.id.m, "复制"));
                popupItems.add(new PopupItem(R.id.n, "删除"));
                showMessagePopup(messages.get(pos), popupItems);
                break;
        }
        return true;
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.sr:
                // Dispatches on the current function text; "已评价", set after a successful comment,
                // matches no case and does nothing.
                switch (titleBar.getFunctionText()) {
                    case "医生主页":
                        backToDoctorHomePage();
                        break;

                    case "评价":
                        openCommentPage();
                        break;

                    case "结束咨询":
                        DialogUtils2.showConfirm(this, "确定结束本次咨询？", "确定", "取消", new DialogUtils2.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The result returns as requestEndService in handleExtraUiMessage.
                                GuideChatLauncher.queryEndService(DoctorChatActivity.this, mUiHandler, requestEndService, "", conversation.getOppositeId());
                            }
                        }, null);
                        break;
                }
                break;
            case R.id.g0:
                // The consult and end-service panel views open the purchase page for service types
                // 1 and 2; the appointment, default and register views go to the home page.
                openServiceDetailPage(1);
                break;
            case R.id.g1:
                openServiceDetailPage(2);
                break;
            case R.id.g3:
                backToDoctorHomePage();
                break;
            case R.id.g2:
                backToDoctorHomePage();
                break;
            case R.id.fu:
                backToDoctorHomePage();
                break;
            case R.id.fw:
                sendTextMessage(conversation.getName() + "医生您好，我想申请加号");
                break;

            case R.id.wd:
                Object obj = v.getTag(R.id.t);
                if (obj == null)
                    break;
                // The tag here is an adapter position, not a message; only a message with layout
                // type 0 opens the home page.
                ChatMessage chatMessage = (ChatMessage) adapter.getItem((Integer) obj);
                if (chatMessage.getLayoutType() == 0)
                    backToDoctorHomePage();
                break;

            case R.id.n://删除
                obj = v.getTag(R.id.t);
                if (obj == null)
                    break;
                deleteMessage((ChatMessage) obj);
                break;

            case R.id.m://复制
                obj = v.getTag(R.id.t);
                if (obj == null)
                    break;
                ChatMessage message = (ChatMessage) obj;
                // Above SDK 11 the content ClipboardManager with ClipData is used; older versions
                // use the text ClipboardManager.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Shared to RC", message.getTextContent());
                    clipboard.setPrimaryClip(clipData);
                } else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(message.getTextContent());
                }
                break;
        }
    }

    /**
     * Ends the current consult: disables input, records an end notice with an evaluate link,
     * and broadcasts a ServiceTradeEvent. If an evaluation is pending, the order service id
     * becomes the id to evaluate.
     */
    private void handleEndConsult() {
        setInputEnabled(false);
        disabledReason = "服务已结束，不能发送消息";
        String msg = "本次咨询已结束。<a href=\"" + titleText + "://appraise_doctorservice/" + doctorChatInfo.getUnAppraiseConsultantServiceId() + "\">评价本次服务</a>";
        // Passing true also writes the notice into ChatMessageDao, so it is stored as well as
        // shown.
        sendSystemMessage(msg, true);
        if (!doctorChatInfo.isUnAppraiseConsultant()) {
            titleBar.setFunctionText("医生主页");
        } else {
            doctorChatInfo.setIsUnAppraiseConsultant(true);
            doctorChatInfo.setUnAppraiseConsultantServiceId(doctorChatInfo.getPatientOrderServiceId());
            titleBar.setFunctionText("评价");
        }
        showServiceViews(extraPanel, (ViewGroup) dividerView);
        // Posted on the default EventBus for any subscriber outside this screen.
        ServiceTradeEvent event = new ServiceTradeEvent(1, 2);
        EventBus.getDefault().post(event);
    }

    /**
     * When record is true, a copy is inserted into ChatMessageDao. The message is always appended
     * in memory as content type 4, layout 2, and the list is scrolled to the bottom. The adapter
     * must already exist.
     */
    private void sendSystemMessage(String content, boolean record) {
        if (record) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            ChatMessageDao.insert(new ChatMessage(UUID.randomUUID().toString(), userInfo.getUserID(),
                    DateUtils.formatTime(0.0), conversation.getOppositeId(), conversation.getName(),
                    userInfo.getUserID(), userInfo.getLoginName(), 0,
                    1, "", conversation.getOppositeId(), conversation.getName(),
                    1, 1, 2, 4,
                    true, 0, content, "", "", "", "", "", "", 0, "", "", false, ""));
        }
        ChatMessage chatMessage = ImManager.createSystemMessage(conversation);
        chatMessage.setMessageContentType(4);
        chatMessage.setTextContent(content);
        chatMessage.setLayoutType(2);
        messages.add(chatMessage);
        adapter.notifyDataSetChanged();
        sendEmptyUiMessageDelayed(MSG_SCROLL_BOTTOM, 0);
    }

    private void openServiceDetailPage(int serviceType) {
        // Bound patients go straight to the purchase page for the type; unbound ones are asked to
        // apply for binding first.
        if (doctorChatInfo.isBindDoctor()) {
            Intent intent = new Intent(this, BuyServiceDetail.class);
            intent.putExtra("Doctor_Id", conversation.getOppositeId());
            intent.putExtra("Service_Type", serviceType);
            startActivity(intent);
        } else {
            DialogUtils2.showConfirm(this, "您未绑定该医生，请先申请绑定", "申请绑定", "取消", new DialogUtils2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorId", conversation.getOppositeId());
                    IntentUtils.startActivity((Activity) DoctorChatActivity.this, ApplyBindDoctorActivity.class, bundle);
                }
            }, null);
        }

    }

    private void backToDoctorHomePage() {
        // When the intent flag shows this screen was opened from the home page, finishing returns
        // there. Otherwise a new home page starts with the flag set to true.
        if (getIntent().getBooleanExtra("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", false))
            finish();
        else {
            Intent intent = new Intent(this, DoctorHomePageActivity.class);
            intent.putExtra("DoctorId", conversation.getOppositeId());
            intent.putExtra("Doctor_Type", 1);
            intent.putExtra("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onExtraActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case requestComment:
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK clears the pending evaluation. That empties the service id,
                    // so later evaluate links reach the already-evaluated toast in onLinkClick.
                    titleBar.setFunctionText("已评价");
                    doctorChatInfo.setIsUnAppraiseConsultant(false);
                    doctorChatInfo.setUnAppraiseConsultantServiceId("");
                }
                break;
        }
    }

    @Override
    public void onLinkClick(View v, String url) {
        super.onLinkClick(v, url);
        // The registration check stands apart from the chain below, so a matching URL could also
        // run one of the branches that follow.
        if (url.contains(titleText + "://registration")) {
            startActivity(new Intent(this, SecondarySelectionActivity.class));
        }
        String cmd = url.replaceFirst(titleText + "://", "");
        if (cmd.contains("BindDoctor")) {
            Intent intent = new Intent(this, ApplyBindDoctorActivity.class);
            intent.putExtra("DoctorId", conversation.getOppositeId());
            intent.putExtra("Doctor_Type", 1);
            startActivity(intent);
        } else if (cmd.contains("appraise_doctorservice") && doctorChatInfo != null) {
            if (!doctorChatInfo.isUnAppraiseConsultant() && StringUtils.isEmpty(doctorChatInfo.getUnAppraiseConsultantServiceId())) {
                ToastUtils.show("本次咨询已评价，感谢支持");
            } else {
                String id = cmd.substring(cmd.lastIndexOf("/") + 1, cmd.length());
                // Only a link carrying the currently pending service id opens the comment page;
                // links from older notices get the toast.
                if (id.equals(doctorChatInfo.getUnAppraiseConsultantServiceId())) {
                    openCommentPage();
                } else {
                    ToastUtils.show("本次咨询已评价，感谢支持");
                }
            }
        }
    }

    private void openCommentPage() {
        Intent intent = new Intent(this, DoctorCommentActivity.class);
        intent.putExtra("DoctorUserId", conversation.getOppositeId());
        intent.putExtra("PatientServiceId", doctorChatInfo.getUnAppraiseConsultantServiceId());
        intent.putExtra("serviceType", doctorChatInfo.getServiceType());
        intent.putExtra("Doctor_Type", 1);
        intent.putExtra("Comment_Type", 1);
        // The comment page's result comes back through onExtraActivityResult under requestComment.
        startActivityForResult(intent, requestComment);
    }

    private void deductFreeReplyCount() {
        if (doctorChatInfo != null && doctorChatInfo.getServiceType() == 1) {
            // Counting applies only to service type 1 with a remaining count other than -1. It
            // also needs more than two messages, with the second-to-last (the one before the
            // message just sent) having layout type 0.
            if (doctorChatInfo.getRemainFreeConsultTimes() != -1 && messages.size() > 2
                    && messages.get(messages.size() - 2).getLayoutType() == 0) {
                doctorChatInfo.setRemainFreeConsultTimes(doctorChatInfo.getRemainFreeConsultTimes() - 1);
                doctorChatInfo.setUesTime(doctorChatInfo.getUesTime() + 1);
                // With a remaining count of 1, one send brings it to 0, which is below 1. Input
                // then locks, the panels open and the title offers the home page.
                if (doctorChatInfo.getRemainFreeConsultTimes() < 1) {
                    sendSystemMessage("医生免费回复条数已用完", false);
                    setInputEnabled(false);
                    showServiceViews(extraPanel, (ViewGroup) dividerView);
                    titleBar.setFunctionText("医生主页");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled so their replies no longer arrive on the handler after
        // this screen is gone.
        RequestManager.getInstance(this).cancelAll();
        if (doctorChatInfo != null && doctorChatInfo.getServiceType() == 1) {
            if (doctorChatInfo.getRemainFreeConsultTimes() != -1) {
                // Reports the usage total counted up by deductFreeReplyCount. With a null handler
                // and code 0, no reply is handled.
                GuideChatLauncher.reportUseTime(this, null, 0, "", conversation.getOppositeId(), doctorChatInfo.getUesTime());
            }
        }
    }
}
