/*
 * Sends chat messages through a shared singleton. send stores the message with ChatMessageDao and
 * marks it pending. For voice or picture content it first uploads a base64 payload through
 * DoctorChatApi, then hands the message to ChatImManager or the message's own callback. Replies to
 * both stages come back to one main-looper Handler, keyed by what codes 102 for upload and 101 for
 * send. The handler retries failures after 10 seconds, at most twice per message, and finishes
 * every outcome through broadcastResult, which sends a local broadcast with the message and a
 * success flag.
 */
package com.hk515.patient.activity.im.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.im.chat.DoctorChatApi;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatSender {
    /**
     * The double-checked locking in getInstance relies on this field being volatile, so another
     * thread never sees a partly built instance. The public constructor still allows separate
     * instances, each with its own pending list and handler.
     */
    public static volatile ChatSender instance = null;

    public static ChatSender getInstance() {
        if (instance == null) {
            synchronized (ChatSender.class) {
                if (instance == null) {
                    instance = new ChatSender();
                }
            }
        }
        return instance;
    }

    /**
     * Attached to the message as its tag. It carries both actions, so the handler can retry with
     * the original sendAction and report on resultAction without other state.
     */
    private class SendTag {
        public String resultAction = "";// 发送成功或失败时的广播action
        public String sendAction = "";// 发送消息时使用的action

        public SendTag(String resultAction, String sendAction) {
            super();
            this.resultAction = resultAction;
            this.sendAction = sendAction;
        }
    }

    /**
     * The Handler switches on these two values, telling send replies apart from upload replies.
     */
    private final int sendMessageWhat = 101;
    private final int uploadMessageWhat = 102;
    private final int retryDelayMillis = 10000;// 重发消息间隔时间（毫秒）
    /**
     * An id is added in send and removed only in broadcastResult. While a delayed retry waits, the
     * id stays in the list.
     */
    public List<Long> pendingMessageIds = new ArrayList<Long>();// 待发送消息ID队列

    public ChatSender() {
        super();
    }

    /**
     * @param sendAction    发送消息时使用的action
     * @param message       消息实体
     * @param resultAction  发送成功或失败时的广播action
     */
    public void send(final String sendAction, final ChatMessage message,
                     final String resultAction) {
        // Set first because every later handler reply reads the actions from this tag.
        message.setTag(new SendTag(resultAction, sendAction));
        // The insert sees state 2. The object then moves to 1 in memory, and on the success path
        // the handler writes 0 back with ChatMessageDao.updateSendState.
        message.setSendState(2);
        message.setMessageId(ChatMessageDao.insertMessage(message));
        message.setSendState(1);
        pendingMessageIds.add(message.getMessageId());
        switch (message.getMessageContentType()) {
            case 2:
                if (!StringUtils.isEmpty(message.getVoiceDataUrl())) {// 已有录音远程地址
                    dispatchSend(sendAction, message);
                } else if (!StringUtils.isEmpty(message.getVoiceDataLocalPath())) {// 存在本地录音文件
                    if (StringUtils.isEmpty(message.getVoiceBase64Str())) {
                        // 录音base64
                        message.setVoiceBase64Str(FileUtils.fileToBase64(message.getVoiceDataLocalPath()));
                    }

                    // Type argument 2 asks for a voice upload and 1 for an image upload. The reply
                    // arrives on the handler as uploadMessageWhat with this message as obj.
                    DoctorChatApi.getMessageMediaUrls(null, handler, uploadMessageWhat, 2, message.getVoiceBase64Str(), message);
                } else {// 语音文件未能找到
                    ToastUtils.show("语音发送错误，未能找到文件");
                    // Fails at once without reaching the handler, so no retry is attempted for a
                    // missing file.
                    broadcastResult(message, resultAction, false);
                }
                break;
            case 3:
                if (!StringUtils.isEmpty(message.getMaxPictureUrl())) {// 已有上传后返回的远程地址
                    dispatchSend(sendAction, message);
                } else if (!StringUtils.isEmpty(message.getMaxPictureLocalPath())) {// 存在图片本地文件
                    if (StringUtils.isEmpty(message.getImageBase64Str())) {
                        // Decodes the local image synchronously through ImageLoader and converts
                        // the bitmap to base64 with ChatImManager.
                        message.setImageBase64Str(ChatImManager.bitmapToBase64(ImageLoader.getInstance().loadImageSync(message.getMaxPictureLocalPath())));
                    }
                    DoctorChatApi.getMessageMediaUrls(null, handler, uploadMessageWhat, 1, message.getImageBase64Str(), message);
                } else {// 图片文件未能找到
                    ToastUtils.show("图片发送错误，未能找到文件");
                    broadcastResult(message, resultAction, false);
                }
                break;
            default:
                dispatchSend(sendAction, message);
                break;
        }
    }


    /**
     * Bound to the application's main looper, so replies, postDelayed retries and broadcasts all
     * run on the main thread whichever thread posted the reply.
     */
    private Handler handler = new Handler(BaseApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case sendMessageWhat:
                    if (msg.obj != null) {
                        final ChatMessage chatMessage = (ChatMessage) msg.obj;
                        if (chatMessage.getTag() == null
                                || !(chatMessage.getTag() instanceof SendTag))
                            break;
                        final SendTag tag = (SendTag) chatMessage.getTag();
                        // arg1 1001 means success. Otherwise arg2 is checked for 404 and 403,
                        // which fail without retry; any other failure goes to the retry path.
                        if (msg.arg1 == 1001) {// 消息发送成功
                            chatMessage.setSendState(0);
                            ChatMessageDao.updateSendState(chatMessage);
                            broadcastResult(chatMessage, tag.resultAction, true);
                        } else if (msg.arg2 == 404) {//404，该医生还没开通服务
                            ToastUtils.show("该医生还没开通服务");
                            chatMessage.setSendState(2);
                            broadcastResult(chatMessage, tag.resultAction, false);
                        } else if (msg.arg2 == 403) {
                            chatMessage.setSendState(2);
                            broadcastResult(chatMessage, tag.resultAction, false);
                        } else {
                            // Example: sendCount 0 fails, becomes 1 and retries after 10 seconds.
                            // It fails again, becomes 2 and retries. A third failure reaches the
                            // else branch and broadcasts failure.
                            if (chatMessage.getSendCount() < 2) {// 重发次数未达2次
                                chatMessage.setSendCount(chatMessage.getSendCount() + 1);
                                // 延时重发
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dispatchSend(tag.sendAction, chatMessage);
                                    }
                                }, retryDelayMillis);
                            } else {
                                chatMessage.setSendState(2);
                                broadcastResult(chatMessage, tag.resultAction, false);
                            }
                        }
                    }
                    break;
                case uploadMessageWhat:
                    if (msg.obj != null) {
                        final ChatMessage chatMessage = (ChatMessage) msg.obj;
                        // Unlike the send stage, this branch only checks for a null tag before
                        // casting it to SendTag.
                        if (chatMessage.getTag() == null) break;
                        final SendTag tag = (SendTag) chatMessage.getTag();
                        if (msg.arg1 == 1001) {// 上传成功
                            // Stores the message's content URLs in the database, then goes
                            // straight into the send stage with the same tag and sendCount.
                            ChatMessageDao.updateContentUrls(chatMessage);
                            dispatchSend(tag.sendAction, chatMessage);
                        } else if (chatMessage.getSendCount() < 2) {
                            chatMessage.setSendCount(chatMessage.getSendCount() + 1);
                            // 延时重发
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-uploads from the cached base64 string chosen by content
                                    // type. A message of any other type does nothing here and
                                    // stays pending.
                                    if (chatMessage.getMessageContentType() == 3) {
                                        DoctorChatApi.getMessageMediaUrls(null, handler, uploadMessageWhat, 1, chatMessage.getImageBase64Str(), chatMessage);
                                    } else if (chatMessage.getMessageContentType() == 2) {
                                        DoctorChatApi.getMessageMediaUrls(null, handler, uploadMessageWhat, 2, chatMessage.getVoiceBase64Str(), chatMessage);
                                    }
                                }
                            }, retryDelayMillis);
                        } else {
                            chatMessage.setSendState(2);
                            broadcastResult(chatMessage, tag.resultAction, false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 发送结果广播
     *
     * @param message 消息实体
     * @param action  发送成功或失败时的广播action
     * @param isOk    发送是否成功
     */
    private void broadcastResult(ChatMessage message, String action, boolean isOk) {
        // The argument is a long, which cannot narrow to int. Java therefore picks remove(Object)
        // with a boxed Long and removes the id by value, not by index.
        pendingMessageIds.remove(message.getMessageId());
        message.setSendState(isOk ? 0 : 2);
        Intent returnIntent = new Intent(action);
        returnIntent.putExtra(BroadcastKeys.SEND_STATE_EXTRA, isOk);
        // The message travels as a Serializable extra next to the boolean under SEND_STATE_EXTRA.
        // Its sendState has just been set to 0 or 2.
        returnIntent.putExtra(BroadcastKeys.CHAT_MESSAGE_ACTION, message);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(returnIntent);
    }

    /**
     * Both paths report back to the same handler with sendMessageWhat, so a custom callback goes
     * through the same success, 404/403 and retry handling as ChatImManager.
     */
    private void dispatchSend(String sendAction, ChatMessage message) {
        if (message.getSendCall() == null) {
            ChatImManager.sendMessage(sendAction, ChatImManager.buildMessageJson(message, sendAction).toString(), handler, message, sendMessageWhat);
        } else {// 特殊消息发送方式
            message.getSendCall().send(message, handler, sendMessageWhat);
        }
    }

    /**
     * An implementation must eventually send the handler a message with the given what, the
     * ChatMessage as obj and arg1 1001 on success. Otherwise the message stays pending and no
     * result is broadcast.
     */
    public interface SendCallback {
        void send(ChatMessage msg, Handler handler, int what);
    }

}
