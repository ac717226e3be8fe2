/*
 * Runs the patient's chat screen with one doctor, filling in the hooks of BaseChatActivity. On the
 * first window focus it fetches the doctor's chat id if the conversation lacks one, then the
 * doctor's service status. Each reply comes back through mUiHandler into onExtraUiMessage, which
 * stores doctorChatInfo and decides from it whether input is enabled, which notices appear, the
 * title function text and which service panel shows. doctorChatInfo is then read by click and link
 * handlers, by incoming-message handling, by the free reply counter after each sent message, and
 * by onDestroy, which reports the used reply count.
 */
package com.hk515.patient.activity.im.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.hk515.patient.R;
import com.hk515.patient.activity.im.base.BaseChatActivity;
import com.hk515.patient.activity.im.base.ChatImManager;
import com.hk515.patient.activity.im.base.ChatMessage;
import com.hk515.patient.activity.im.base.ChatMessageDao;
import com.hk515.patient.activity.im.base.ConversationStore;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.service.ApplyBindDoctorActivity;
import com.hk515.patient.activity.visit.doctor.service.BuyServiceDetail;
import com.hk515.patient.activity.visit.hospital.info.SecondarySelectionActivity;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.DoctorChatInfo;
import com.hk515.patient.entity.UserInfo;
import com.hk515.patient.entity.event.ServiceTradeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DoctorChatActivity extends BaseChatActivity {
    /**
     * Handler what codes used in the DoctorChatApi calls below and matched again in
     * onExtraUiMessage; 601 is the request code for the comment screen, checked in
     * onExtraActivityResult.
     */
    private final int MSG_SERVICE_STATUS = 501;//IM服务状态
    private final int MSG_END_CONSULT = 502;//结束会话
    private final int MSG_OPPOSITE_CHAT_ID = 504;//根据当前会话的用户id，获取对方的聊天id
    private final int REQUEST_COMMENT_DOCTOR = 601;//评价医生

    private View serviceTypeOneView;
    private View serviceTypeTwoView;
    private View serviceTypeThreeView;
    private View noServiceView;
    private View registerView;
    /**
     * Stays null until a MSG_SERVICE_STATUS reply arrives with arg1 1001 and a non-null obj.
     * handleEndConsult, openServiceDetailPage and openCommentPage read it without a null check, so
     * they assume that reply has already come in.
     */
    DoctorChatInfo doctorChatInfo = null;//IM服务状态
    /**
     * Shown by handleInputLocked when the user tries to send while input is locked;
     * handleEndConsult replaces it with the service-ended text.
     */
    private String lockedTip = "不能发送消息";
    /**
     * Focus can be gained many times, for example after returning from another screen, so this
     * flag limits the status request to the first gain.
     */
    private boolean serviceStatusRequested = false;

    @Override
    protected void onExtraUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_SERVICE_STATUS:
                // Only arg1 1001 together with a non-null obj is used; every other reply shows a
                // toast and falls back to the service panel through updateServiceLayout.
                if (msg.arg1 == 1001) {
                    if (msg.obj != null) {
                        doctorChatInfo = (DoctorChatInfo) msg.obj;
                        // Input follows isHasRight. The overlay and extra panel are only switched
                        // when input ends up enabled; otherwise they keep their current
                        // visibility.
                        setInputEnabled(doctorChatInfo.isHasRight());
                        if (isInputEnabled()) {
                            overlayView.setVisibility(View.VISIBLE);
                            panelExtra.setVisibility(View.GONE);
                        }
                        if (StringUtils.isEmpty(doctorChatInfo.getRegisterId())) {
                            registerView.setVisibility(View.GONE);
                        } else {
                            registerView.setVisibility(View.VISIBLE);
                        }
                        if (!doctorChatInfo.isBindDoctor()) {
                            // Unbound patients get an unsaved notice whose link is chatTitle +
                            // "://BindDoctor"; onUrlClick strips that prefix and opens the bind
                            // application when it sees "BindDoctor".
                            addNoticeMessage("您还不是该医生的患者。请先发起绑定申请，医生通过后，才能聊天。<a href=\"" + chatTitle + "://BindDoctor\">发起绑定申请</a>", false);
                        }
                        if (doctorChatInfo.isBindDoctor()) {
                            // For bound patients the service type chooses the title text. Type 1
                            // also shows the service panel, but only when the remaining free count
                            // is exactly 0, so the value -1 (skipped by the counter below) never
                            // triggers it. Any type outside 1 to 3 shows the panel directly.
                            switch (doctorChatInfo.getServiceType()) {
                                case 1:
                                    if (doctorChatInfo.isUnAppraiseConsultant() && !StringUtils.isEmpty(doctorChatInfo.getUnAppraiseConsultantServiceId()))
                                        titleBar.setFunctionText("");
                                    if (doctorChatInfo.getRemainFreeConsultTimes() == 0) {
                                        addNoticeMessage("医生免费回复条数已用完", false);
                                        // Scrolls after 50 ms so the list has room to take in the
                                        // notice that was just appended.
                                        sendEmptyUiMessageDelayed(scrollToBottomWhat, 50L);
                                        updateServiceLayout(panelExtra, (ViewGroup) overlayView);
                                    }
                                    break;
                                case 2:
                                    titleBar.setFunctionText("");
                                    break;
                                case 3:
                                    if (doctorChatInfo.isUnAppraiseConsultant()) {
                                        if (!StringUtils.isEmpty(doctorChatInfo.getUnAppraiseConsultantServiceId()))
                                            titleBar.setFunctionText("");
                                    } else
                                        titleBar.setFunctionText("");
                                    break;
                                default:
                                    updateServiceLayout(panelExtra, (ViewGroup) overlayView);
                                    break;

                            }
                        }
                    } else {
                        ToastUtils.showToast("服务请求失败，暂不能发送消息");
                        updateServiceLayout(panelExtra, (ViewGroup) overlayView);
                    }

                } else {
                    ToastUtils.showToast("服务请求失败，暂不能发送消息");
                    updateServiceLayout(panelExtra, (ViewGroup) overlayView);
                }
                break;
            case MSG_END_CONSULT://终止会话
                if (msg.arg1 == 1001) {
                    // After a successful stop request the screen is locked locally first. The end
                    // notice sent next carries the same didEndService flag that onMessageReceived
                    // looks for in incoming notices.
                    handleEndConsult();
                    sendEndNotice();
                } else {
                    ToastUtils.showToast("");
                }
                break;
            case MSG_OPPOSITE_CHAT_ID://通过用户id 获取对方的聊天id
                if (msg.arg1 == 1001 && msg.obj != null) {
                    // Two-step start: the fetched chat id is stored on the conversation and saved
                    // through ConversationStore, and only then is the service status requested,
                    // with its reply landing in the MSG_SERVICE_STATUS case.
                    conversation.setOppositeChatId(msg.obj.toString());
                    ConversationStore.saveConversation(conversation, false);
                    DoctorChatApi.getDoctorChatInfo(this, mUiHandler, MSG_SERVICE_STATUS, "", conversation.getOppositeId());
                } else {
                    ToastUtils.showToast("服务请求失败，暂不能发送消息");
                }
                break;
        }
    }

    /**
     * 会话结束后 发送结束通知消息
     */
    private void sendEndNotice() {
        // Builds the payload {"didEndService":true,"notificationType":202} and sends it as a
        // custom message alongside the visible end text.
        HashMap resultMap = new HashMap();
        resultMap.put("didEndService", true);
        resultMap.put("notificationType", 202);
        sendCustomMessage("本次咨询已结束。", new JSONObject(resultMap).toString(), false);
    }

    public DoctorChatActivity() {
    }

    /**
     * Service Layout
     *
     * @param showLayout 要显示的布局
     * @param hideLayout 要隐藏的布局
     */
    private void updateServiceLayout(ViewGroup showLayout, ViewGroup hideLayout) {
        if (hideLayout != null) {
            hideLayout.setVisibility(View.GONE);
        }
        if (showLayout != null) {
            showLayout.setVisibility(View.VISIBLE);
            if (doctorChatInfo != null) {
                List<Integer> serviceTypes = doctorChatInfo.getServiceTypeList();
                if (serviceTypes != null && serviceTypes.size() > 0) {
                    for (Integer service : serviceTypes) {
                        switch (service) {
                            case 1:
                                serviceTypeOneView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                serviceTypeTwoView.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                serviceTypeThreeView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    noServiceView.setVisibility(View.VISIBLE);
                }
            } else {
                noServiceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initExtraData() {

    }

    @Override
    protected void initExtraViews() {
        // The title is the conversation's name, which is the same name used in the add-slot
        // request text and in the notices.
        titleBar.setTextTitle(conversation.getName());
    }

    @Override
    protected void initExtraListeners() {
        setPageCode("");
        titleBar.setFunctionText("");
        // Binds the service entries and the registration view. The ids registered here are the
        // ones that the cases in onExtraClick handle.
        serviceTypeOneView = findViewById(R.id.g0);
        serviceTypeThreeView = findViewById(R.id.g2);
        serviceTypeTwoView = findViewById(R.id.g1);
        noServiceView = findViewById(R.id.g3);
        registerView = findViewById(R.id.fu);
        AppUtil.setOnClickListenersArray(this, new View[]{serviceTypeOneView, serviceTypeTwoView, serviceTypeThreeView, noServiceView, registerView});
        AppUtil.setOnClickListenersByActivityIds(this, this, new int[]{R.id.fw});
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain picks one of two paths. Without an opposite chat id it requests the
        // id, and the MSG_OPPOSITE_CHAT_ID case then chains to the status request; with an id it
        // requests status directly.
        if (hasFocus && !serviceStatusRequested) {
            serviceStatusRequested = true;
            if (StringUtils.isEmpty(conversation.getOppositeChatId()))//看会话实体中是否有对方的聊天id
            {
                //没有，就去服务器请求
                DoctorChatApi.getChatUserAccid(this, mUiHandler, MSG_OPPOSITE_CHAT_ID, conversation.getOppositeId());
            } else {
                //请求服务状态
                DoctorChatApi.getDoctorChatInfo(this, mUiHandler, MSG_SERVICE_STATUS, "", conversation.getOppositeId());
            }
        }
    }

    @Override
    protected void handleInputLocked() {
        ToastUtils.showToast(lockedTip);
    }

    @Override
    protected void onExtraMessageSent(ChatMessage message) {
        // Every sent message goes through the free reply counter, which does nothing unless the
        // service type is 1.
        deductFreeReplyCount();
    }

    /**
     * 接收消息回调
     *
     * @param message 收到的消息
     */
    @Override
    protected void onMessageReceived(ChatMessage message) {
        if (message.getMessageContentType() == 4) {
            if (doctorChatInfo != null && doctorChatInfo.getServiceType() == 2) {
                if (!StringUtils.isEmpty(message.getRemark())) {
                    try {
                        JSONObject isClose = new JSONObject(message.getRemark());
                        if (isClose.optBoolean("didEndService"))
                            handleEndConsult();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(message.getRemark())) {
            try {
                JSONObject jsonObject = new JSONObject(message.getRemark());
                int notificationType = jsonObject.optInt("notificationType");
                if (notificationType == 101 ||
                        notificationType == 102) {
                    setInputEnabled(false);
                    DoctorChatApi.getDoctorChatInfo(this, mUiHandler, MSG_SERVICE_STATUS, "", conversation.getOppositeId());
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected boolean onExtraLongClick(View v, int position) {
        // The menu depends on the content type: type 1 gets both the copy entry (R.id.m) and the
        // delete entry (R.id.n), types 2 and 3 get delete only, and other types get no menu. True
        // is returned in every case, so the long click is always consumed.
        ArrayList<BaseChatActivity.MessageMenuItem> menuList = new ArrayList<>();
        ChatMessage message = messages.get(position);
        switch (message.getMessageContentType()) {
            case 1:
                menuList.add(new BaseChatActivity.MessageMenuItem(R.id.m, ""));
                menuList.add(new BaseChatActivity.MessageMenuItem(R.id.n, ""));
                showMessageMenu(messages.get(position), menuList);
                break;
            case 2:
                menuList.add(new BaseChatActivity.MessageMenuItem(R.id.n, ""));
                showMessageMenu(messages.get(position), menuList);
                break;
            case 3:
                menuList.add(new BaseChatActivity.MessageMenuItem(R.id.n, ""));
                showMessageMenu(messages.get(position), menuList);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onExtraClick(View v) {
        switch (v.getId()) {
            case R.id.m:
                // The message that was long-pressed is carried as the view tag under R.id.t.
                Object oo = v.getTag(R.id.t);
                if (oo != null) {
                    ChatMessage msg = (ChatMessage) oo;
                    // Above Honeycomb the ClipData API is used; older releases only have the
                    // deprecated text ClipboardManager, which takes plain text.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = android.content.ClipData.newPlainText("Shared to RC", msg.getTextContent());
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(msg.getTextContent());
                    }
                }
                break;
            case R.id.n:
                Object o = v.getTag(R.id.t);
                if (o != null) {
                    ChatMessage msg = (ChatMessage) o;
                    deleteMessage(msg);
                }
                break;
            case R.id.fw:
                //给点击的私信医生发送消息
                String sendMessage = conversation.getName() + "医生您好，我想申请加号";
                sendTextMessage(sendMessage);
                break;
            case R.id.fu:
            case R.id.g2:
                backToDoctorHomePage();
                break;
            case R.id.g0:
                openServiceDetailPage(1);
                break;
            case R.id.g1:
                openServiceDetailPage(2);
                break;
            case R.id.wd://点击了消息列表项，对方的消息打开医生主页
                // Here the tag holds the adapter position, not a message. Only items with layout
                // type 0 open the doctor's home page; notices use layout type 2 and are ignored.
                Object object = v.getTag(R.id.t);
                if (object != null) {
                    int position = (int) object;
                    ChatMessage item = (ChatMessage) chatAdapter.getItem(position);
                    if (item.getLayoutType() == 0)
                        backToDoctorHomePage();
                }
                break;
            case R.id.g3:
                backToDoctorHomePage();
                break;
            case R.id.sr://右上角功能按钮
                // Dispatches on the label currently shown on the title button. A label that
                // matches no case does nothing.
                switch (titleBar.getFunctionText()) {
                    case "结束咨询":
                        DialogUtils.showConfirmDialog(this, "", "", "", new DialogUtils.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        //这里申请结束咨询
                                        DoctorChatApi.stopPatientOrderService(DoctorChatActivity.this, mUiHandler, MSG_END_CONSULT, "", conversation.getOppositeId());
                                    }
                                }
                                , null);
                        break;
                    case "医生主页":
                        backToDoctorHomePage();
                        break;
                    case "评价":
                        openCommentPage();
                        break;
                    default:
                        break;
                }
                break;

        }
    }

    /**
     * 结束咨询处理
     */
    private void handleEndConsult() {
        // Locks input, swaps the lock tip and appends a saved notice whose link ends in the
        // unappraised service id, for example chatTitle + "://appraise_doctorservice/123".
        // onUrlClick compares the text after the last "/" with that id. The link is built from the
        // id as it stands before the else branch replaces it with the patient order service id.
        // Finally a ServiceTradeEvent(1, 2) is posted on the default EventBus.
        setInputEnabled(false);
        lockedTip = "服务已结束，不能发送消息";
        addNoticeMessage("本次咨询已结束。<a href=\"" + chatTitle + "://appraise_doctorservice/" + doctorChatInfo.getUnAppraiseConsultantServiceId() + "\">评价本次服务</a>", true);
        if (!doctorChatInfo.isUnAppraiseConsultant()) {
            titleBar.setFunctionText("");
        } else {
            doctorChatInfo.setIsUnAppraiseConsultant(true);
            doctorChatInfo.setUnAppraiseConsultantServiceId(doctorChatInfo.getPatientOrderServiceId());
            titleBar.setFunctionText("");
        }
        updateServiceLayout(panelExtra, (ViewGroup) overlayView);
        ServiceTradeEvent serviceTradeEvent = new ServiceTradeEvent(1, 2);
        EventBus.getDefault().post(serviceTradeEvent);
    }

    /**
     * 添加提示消息，需要时同时保存到本地
     *
     * @param content 消息内容
     * @param isSend  是否保存到本地
     */
    private void addNoticeMessage(String content, boolean isSend) {
        // With isSend true the notice is also written as a full ChatMessage row, with a random
        // UUID as its id, through ChatMessageDao. In every case an in-memory notice with content
        // type 4 and layout type 2 is appended and the list scrolls to the bottom with no delay.
        if (isSend) {
            UserInfo user = LoginManager.getInstance().getUserInfo();
            ChatMessage ms = new ChatMessage(java.util.UUID.randomUUID().toString(), user.getUserID(), DateUtils.formatDate(0.0),
                    conversation.getOppositeId(), conversation.getName(),
                    user.getUserID(), user.getLoginName(), 0,
                    1, "", conversation.getOppositeId(),
                    conversation.getName(), 1, 1, 2, 4, true, 0, content, "", "", "", "", "", "", 0, "", "", false, "");
            ChatMessageDao.insertMessage(ms);
        }
        ChatMessage rcmessage = ChatImManager.createChatMessage(this.conversation);
        rcmessage.setMessageContentType(4);
        rcmessage.setTextContent(content);
        rcmessage.setLayoutType(0x2);
        this.messages.add(rcmessage);
        chatAdapter.notifyDataSetChanged();
        sendEmptyUiMessageDelayed(scrollToBottomWhat, 0L);
    }

    /**
     * 打开详细的服务列表页面
     */
    private void openServiceDetailPage(int serviceType) {
        // Bound patients go straight to the purchase detail for the chosen service type. Unbound
        // patients first get a confirm dialog that leads to the bind application.
        if (doctorChatInfo.isBindDoctor()) {
            Intent intent = new Intent(this, BuyServiceDetail.class);
            intent.putExtra("Doctor_Id", conversation.getOppositeId());
            intent.putExtra("Service_Type", serviceType);
            startActivity(intent);
        } else {
            DialogUtils.showConfirmDialog(this, "", ""
                    , "", new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Bundle data = new Bundle();
                            data.putString("DoctorId", conversation.getOppositeId());
                            ActivityNavigator.startActivity((Activity) DoctorChatActivity.this, ApplyBindDoctorActivity.class, data);
                        }
                    }
                    , null);
        }
    }

    /**
     * 回到医生主页
     */
    private void backToDoctorHomePage() {
        // When the extra flag is set this chat was opened from the doctor's page, so finishing
        // returns there instead of stacking another copy. Otherwise the home page is started with
        // the flag set to true.
        if (getIntent().getBooleanExtra("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", false)) {
            finish();
        } else {
            Intent i = new Intent(this, DoctorHomePageActivity.class);//进入医生详情
            i.putExtra("DoctorId", conversation.getOppositeId());
            i.putExtra("Doctor_Type", 1);
            i.putExtra("IS_FROM_DOCTOR_INFORMATION_ACTIVITY", true);
            startActivity(i);
        }
    }

    @Override
    protected void onExtraActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_COMMENT_DOCTOR:
                // After a successful comment the unappraised state is cleared, so any later click
                // on an appraise link falls into the already-rated toast in onUrlClick.
                if (resultCode == Activity.RESULT_OK) {
                    titleBar.setFunctionText("");
                    doctorChatInfo.setIsUnAppraiseConsultant(false);
                    doctorChatInfo.setUnAppraiseConsultantServiceId("");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onUrlClick(View view, String url) {
        super.onUrlClick(view, url);
        // The registration check does not return, so the link text is still tested against the
        // cases below.
        if (url.contains(chatTitle + "://registration")) {
            startActivity(new Intent(this, SecondarySelectionActivity.class));
        }
        String type = url.replaceFirst(chatTitle + "://", "");
        if (type.contains("BindDoctor")) {
            Intent intent = new Intent(this, ApplyBindDoctorActivity.class);
            intent.putExtra("DoctorId", conversation.getOppositeId());
            intent.putExtra("Doctor_Type", 1);
            startActivity(intent);
        } else if (type.contains("appraise_doctorservice")) {
            if (doctorChatInfo == null)
                return;
            // A false unappraised flag together with an empty service id means nothing is waiting
            // to be rated.
            if (!doctorChatInfo.isUnAppraiseConsultant() && StringUtils.isEmpty(doctorChatInfo.getUnAppraiseConsultantServiceId())) {
                ToastUtils.showToast("本次咨询已评价，感谢支持");
                return;
            }
            String serviceId = type.substring(type.lastIndexOf("/") + 1, type.length());
            // Only a link carrying the current unappraised id opens the comment page; links left
            // over from older consults get the already-rated toast.
            if (serviceId.equals(doctorChatInfo.getUnAppraiseConsultantServiceId())) {
                openCommentPage();
            } else {
                ToastUtils.showToast("本次咨询已评价，感谢支持");
            }
        }
    }

    /**
     * 去评价页面
     */
    private void openCommentPage() {
        Intent intent = new Intent(this, DoctorCommentActivity.class);
        intent.putExtra("DoctorUserId", conversation.getOppositeId());
        intent.putExtra("PatientServiceId", doctorChatInfo.getUnAppraiseConsultantServiceId());
        intent.putExtra("serviceType", doctorChatInfo.getServiceType());
        intent.putExtra("Doctor_Type", 1);
        intent.putExtra("Comment_Type", 1);
        // Started for a result so that onExtraActivityResult can clear the unappraised state when
        // the comment succeeds.
        startActivityForResult(intent, REQUEST_COMMENT_DOCTOR);
    }

    // 医生回复后扣减免费回复条数，用完时锁定输入
    private void deductFreeReplyCount() {
        // The count is only lowered for service type 1, when the remaining count is not -1, when
        // there are more than two messages and when the message before the last one has layout
        // type 0. For example, with 1 remaining, a send after such a message drops it to 0 and
        // raises uesTime by 1. Since 0 is below 1, a notice is added, input is locked and the
        // service panel is shown.
        if (doctorChatInfo != null)
            if (doctorChatInfo.getServiceType() == 1)
                if (doctorChatInfo.getRemainFreeConsultTimes() != -1 && messages.size() > 2 && messages.get(messages.size() - 2).getLayoutType() == 0) {
                    doctorChatInfo.setRemainFreeConsultTimes(doctorChatInfo.getRemainFreeConsultTimes() - 1);
                    doctorChatInfo.setUesTime(doctorChatInfo.getUesTime() + 1);
                    if (doctorChatInfo.getRemainFreeConsultTimes() < 1) {
                        addNoticeMessage("医生免费回复条数已用完", false);
                        setInputEnabled(false);
                        updateServiceLayout(panelExtra, (ViewGroup) overlayView);
                        titleBar.setFunctionText("");
                    }
                }
    }

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        // For service type 1 with a count other than -1, the accumulated uesTime is reported to
        // the server. A null handler and what code 0 are passed, so no reply is handled here.
        super.onDestroy();
        if (doctorChatInfo != null)
            if (doctorChatInfo.getServiceType() == 1)
                if (doctorChatInfo.getRemainFreeConsultTimes() != -1) {
                    DoctorChatApi.updateFreeConsultTimes(this, null, 0, "", conversation.getOppositeId(), doctorChatInfo.getUesTime());
                }
    }
}
