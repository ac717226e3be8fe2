/*
 * Connects the app to the NIM SDK and keeps the local chat tables in step with it.
 * registerObservers hooks incomingObserver and onlineObserver. loginIm and logoutIm drive the
 * session with the stored user's accid and IM token. sendMessage wraps a JSON body from
 * buildMessageJson in a custom P2P message. Each received message goes through handleIncoming,
 * which skips uuids already stored, parses the same JSON keys back into a ChatMessage, writes the
 * sender's Vcard, the message and the Conversation row, broadcasts locally and, in the background,
 * calls notifyMessage. The remaining static helpers prepare attachments: per-chat folders, voice
 * file names, image sizes, compression and base64.
 */
package com.hk515.patient.activity.im.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.UpdateBubbleManager;
import com.hk515.patient.activity.im.chat.DoctorChatActivity;
import com.hk515.patient.activity.im.chat.GuideChatActivity;
import com.hk515.patient.activity.im.pushMessage.HealthInformationActivity;
import com.hk515.patient.activity.im.pushMessage.HospitalMessageListActivity;
import com.hk515.patient.activity.im.pushMessage.VisitAssistantActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.FileUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.entity.UserInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天IM管理：网易云信（NIM）的登录、收发消息，以及聊天消息的构建、存储和附件处理
 */
public class ChatImManager {

    /**
     * 通知栏正在显示的消息所属会话（进入该会话的聊天页时清除通知）
     */
    public static Conversation currentConversation = null;

    /**
     * A single id for every chat notification, so each new one replaces the previous and logoutIm
     * can cancel it with the same id.
     */
    private static final int NOTIFICATION_ID = 998;

    /** 本人在聊天中的角色 */
    private static final int ROLE_PATIENT = 2;

    /**
     * 收到消息：存库、更新会话和名片、广播、通知
     */
    private static Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // The SDK delivers messages in batches, and a null batch is ignored.
            if (imMessages == null) {
                return;
            }
            // Each message is handled inside its own try, so a malformed body or a database error
            // is logged and the rest of the batch is still stored.
            for (IMMessage imMessage : imMessages) {
                try {
                    handleIncoming(imMessage);
                } catch (Exception e) {
                    AppLogger.logException("IM receive error", e);
                }
            }
        }
    };

    /**
     * IM在线状态：BaseApplication.launchFlags 取 StatusCode 的值（6 已登录，聊天页据此允许发送）
     */
    private static Observer<StatusCode> onlineObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // Only the raw status value is stored here; nothing else in this class reacts to the
            // change.
            BaseApplication.launchFlags = code.getValue();
        }
    };

    /**
     * 从清单meta-data读取云信AppKey，未配置时返回null（SDK取清单中的配置）
     */
    public static String getImAppKey() {
        try {
            Context context = BaseApplication.getInstance();
            // Reads the application's manifest meta-data; a failed lookup is logged and ends in
            // the null return below rather than propagating.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and the key may
            // also be absent, which gives null too.
            if (info.metaData != null) {
                return info.metaData.getString("com.netease.nim.appKey");
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return null;
    }

    /**
     * 注册（或注销）消息接收、在线状态观察者和自定义附件解析器
     */
    public static void registerObservers(boolean register) {
        // The parser is registered only on the register path; passing false detaches the two
        // observers and leaves the parser as it is.
        if (register) {
            NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        }
        // The same boolean adds or removes each observer, so a true call must be matched by a
        // false call to stop receiving.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineObserver, register);
    }

    /**
     * 已登录用户重新登录IM，离线期间的消息随登录送达
     */
    public static void syncRecentMessages() {
        // This delegates entirely to loginIm, so it does nothing while no user or IM credentials
        // are stored.
        loginIm();
    }

    /**
     * 请求服务器推送待收的系统消息，并确保IM在线
     */
    public static void sendSyncRequest(Context context) {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // Without a logged-in user, neither the IM login nor the server request happens.
        if (user == null) {
            return;
        }
        // The IM login is started before the request; both are asynchronous and neither is
        // awaited.
        syncRecentMessages();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", user.getUserID());
        RequestConfig config = new RequestConfig();
        // All three callbacks are empty, so the outcome of the push request is never checked.
        config.setParams(params).setCallback(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data, String msg) {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSuccessWithData(JSONObject result, JSONObject data, String msg) {
            }
        });
        HttpManager.getInstance(context).pushSystemMessage(config);
    }

    /**
     * 用当前用户的IM账号登录云信
     */
    public static void loginIm() {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // Both accid and IM token are required; if either is missing the call returns silently,
        // and LoginHelper.bindUserId is the path that fetches them.
        if (user == null || StringUtils.isEmpty(user.getAccid()) || StringUtils.isEmpty(user.getImToken())) {
            return;
        }
        // The login result only reaches the log; online state changes arrive separately through
        // onlineObserver.
        NIMClient.getService(AuthService.class).login(new LoginInfo(user.getAccid(), user.getImToken()))
                .setCallback(new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        AppLogger.info("IM登录成功:" + loginInfo.getAccount());
                    }

                    @Override
                    public void onFailed(int code) {
                        AppLogger.error("IM登录失败:" + code);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        AppLogger.error(throwable);
                    }
                });
    }

    /**
     * 退出IM，并清除消息通知
     */
    public static void logoutIm() {
        NIMClient.getService(AuthService.class).logout();
        // Resetting currentConversation and cancelling NOTIFICATION_ID removes the last chat
        // notification, so it cannot reopen a conversation after logout.
        currentConversation = null;
        Context context = BaseApplication.getInstance();
        // The application instance may be null, and then only the SDK logout and the field reset
        // take place.
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    /**
     * 以会话为模板创建一条本人发出的消息
     */
    public static ChatMessage createChatMessage(Conversation conversation) {
        ChatMessage message = new ChatMessage();
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // Sender fields come from the conversation owner and the stored user, and receiver fields
        // from the opposite side, so this mirrors handleIncoming with the roles swapped.
        message.setOwnerId(conversation.getOwnerId());
        message.setOppositeId(conversation.getOppositeId());
        message.setOppositeName(conversation.getName());
        message.setFromUserId(conversation.getOwnerId());
        // With no stored user, the sender name, sex and avatar stay unset, but both ids are still
        // filled.
        if (user != null) {
            message.setFromUserName(user.getRealUserName());
            message.setFromUserSex(user.getSex());
            message.setFromUserAvatarUrl(user.getAvatarUrl());
        }
        message.setFromUserType(ROLE_PATIENT);
        message.setToUserId(conversation.getOppositeId());
        message.setToUserName(conversation.getName());
        message.setChatType(conversation.getChatType());
        message.setMessageType(conversation.getMessageType());
        // Layout 1 marks an outgoing message; handleIncoming assigns 0, or 2 for content type 4.
        message.setLayoutType(1);
        message.setIsRead(true);
        // This is the same call handleIncoming uses when a received message carries no timestamp.
        message.setTimestamp(DateUtils.formatTime(0.0));
        return message;
    }

    /**
     * 消息的发送内容（JSON），收到时由handleIncoming解析
     *
     * @param toChatId 对方IM账号
     */
    public static JSONObject buildMessageJson(ChatMessage message, String toChatId) {
        // These keys must match the optString and optInt names read in handleIncoming. For
        // example, contentType and voiceUrl map back to setMessageContentType and setVoiceDataUrl,
        // so renaming a key on one side alone breaks the other.
        JSONObject json = new JSONObject();
        try {
            // A null getter value removes that key, so the receiver's optString then reads an
            // empty string.
            json.put("fromUserId", message.getFromUserId());
            json.put("fromUserName", message.getFromUserName());
            json.put("fromUserSex", message.getFromUserSex());
            json.put("fromUserType", message.getFromUserType());
            json.put("fromUserAvatarUrl", message.getFromUserAvatarUrl());
            json.put("toUserId", message.getToUserId());
            json.put("toChatId", toChatId);
            json.put("chatType", message.getChatType());
            json.put("messageType", message.getMessageType());
            json.put("contentType", message.getMessageContentType());
            json.put("text", message.getTextContent());
            json.put("minPictureUrl", message.getMinPictureUrl());
            json.put("maxPictureUrl", message.getMaxPictureUrl());
            json.put("pictureSize", message.getPictureSize());
            json.put("voiceUrl", message.getVoiceDataUrl());
            json.put("voiceDuration", message.getVoiceDuration());
            json.put("location", message.getLocation());
            json.put("locationDesc", message.getLocationDesc());
            json.put("remark", message.getRemark());
            json.put("timestamp", message.getTimestamp());
        } catch (JSONException e) {
            AppLogger.error(e);
        }
        return json;
    }

    /**
     * 通过云信发送消息，结果以 what/arg1(1001成功,1002失败)/arg2(错误码)/obj(消息) 发给handler
     */
    public static void sendMessage(String toChatId, String json, final Handler handler, final ChatMessage message, final int what) {
        // An empty target account fails at once with code 404 in arg2, without touching the SDK.
        if (StringUtils.isEmpty(toChatId)) {
            AppUtil.sendDelayedMessageWithArg2(handler, what, false, message, 0, 404);
            return;
        }
        IMMessage imMessage;
        try {
            // The string is parsed again here, so callers normally pass
            // buildMessageJson(...).toString(); invalid JSON is reported with code 403.
            imMessage = MessageBuilder.createCustomMessage(toChatId, SessionTypeEnum.P2P,
                    new MessageAttachment(new JSONObject(json)));
        } catch (JSONException e) {
            AppLogger.error(e);
            AppUtil.sendDelayedMessageWithArg2(handler, what, false, message, 0, 403);
            return;
        }
        if (message != null) {
            // The NIM uuid is set before sending so the caller can store it; handleIncoming's
            // duplicate check and deleteMessageByUuid both key on that uuid.
            message.setNim_msg_id(imMessage.getUuid());
        }
        // false is the SDK's resend flag. Each of the three outcomes posts exactly one message to
        // the handler, and an SDK exception is reported with code -1.
        NIMClient.getService(MsgService.class).sendMessage(imMessage, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                AppUtil.sendDelayedMessage(handler, what, true, message, 0);
            }

            @Override
            public void onFailed(int code) {
                AppUtil.sendDelayedMessageWithArg2(handler, what, false, message, 0, code);
            }

            @Override
            public void onException(Throwable throwable) {
                AppUtil.sendDelayedMessageWithArg2(handler, what, false, message, 0, -1);
            }
        });
    }

    /**
     * 删除云信本地保存的一条消息
     */
    public static void deleteMessageByUuid(String uuid) {
        // Nothing is deleted for an empty uuid.
        if (StringUtils.isEmpty(uuid)) {
            return;
        }
        MsgService msgService = NIMClient.getService(MsgService.class);
        // The Block variant queries synchronously on the calling thread. Each match is removed
        // only from the SDK's local history; this method does not touch the app's own message
        // table.
        List<IMMessage> found = msgService.queryMessageListByUuidBlock(Collections.singletonList(uuid));
        if (found != null) {
            for (IMMessage imMessage : found) {
                msgService.deleteChattingHistory(imMessage);
            }
        }
    }

    /**
     * 聊天文件（图片、语音）的本地目录，以"/"结尾
     */
    public static String buildChatFilePath(int messageType, int chatType, String oppositeId) {
        // For messageType 1, chatType 1 and oppositeId 42, this gives <external
        // storage>/_hk515Patient/chat/1_1/42/.
        String path = Environment.getExternalStorageDirectory().getPath() + "/_hk515Patient/chat/"
                + messageType + "_" + chatType + "/" + oppositeId + "/";
        File dir = new File(path);
        // Missing folders, including parents, are created on demand before the path is returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 语音url对应的本地文件名
     */
    public static String getAmrFileName(String url) {
        String name = url;
        // The name is taken from the last path segment with the query removed; for example,
        // .../v/12.amr?x=1 gives 12.amr.
        int index = url.lastIndexOf('/');
        if (index >= 0) {
            name = url.substring(index + 1);
        }
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // A url whose name is empty or has no .amr suffix, such as .../voice?id=7, is named md5 of
        // the whole url plus .amr, so the same url always maps to the same file.
        if (StringUtils.isEmpty(name) || !name.endsWith(".amr")) {
            name = AppUtil.md5(url) + ".amr";
        }
        return name;
    }

    /**
     * 图片的宽高，格式"宽,高"，读取失败返回空串
     */
    public static String getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated; a 1080x1920 photo gives
        // "1080,1920".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path.replace("file://", ""), options);
        // The bounds are not positive when the file is missing or not a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        return options.outWidth + "," + options.outHeight;
    }

    /**
     * 位图转JPEG的base64，位图为空时返回空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality is 90, and Base64.DEFAULT inserts line breaks into the output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 压缩图片（不超过1280px，按EXIF方向旋转）并保存到saveDir，返回新文件的file://地址（调用方与ImageLoader用的形式），失败返回空串
     *
     * @param fromCamera 拍照得到（localPath有效），否则从相册选取（uri有效）
     */
    public static String compressImage(Context context, boolean fromCamera, String localPath, Uri uri, String saveDir) {
        Bitmap bitmap = null;
        try {
            // The local path is used for camera images, or whenever no uri is given; otherwise the
            // uri is decoded, and both decodes are bounded to 1280 by 1280.
            if ((fromCamera || uri == null) && !StringUtils.isEmpty(localPath)) {
                bitmap = FileUtils.decodeSampledFile(context, localPath.replace("file://", ""), 1280, 1280);
            } else if (uri != null) {
                bitmap = FileUtils.decodeSampledUri(context, uri, 1280, 1280);
            }
        } catch (Exception e) {
            // A decode exception is logged and leads to the empty-string return.
            AppLogger.error(e);
        }
        if (bitmap == null) {
            return "";
        }
        // saveDir works with or without a trailing slash.
        String dir = saveDir.endsWith("/") ? saveDir : saveDir + "/";
        // The file is named from the current time in milliseconds and saved at JPEG quality 80.
        String path = FileUtils.saveBitmapAsJpeg(bitmap, dir + "IMG_" + System.currentTimeMillis() + ".jpg", 80);
        // The bitmap is recycled after saving and must not be used afterwards.
        bitmap.recycle();
        // A null result from saveBitmapAsJpeg becomes the empty string.
        return path == null ? "" : "file://" + path;
    }

    /**
     * 处理一条收到的云信消息
     */
    private static void handleIncoming(IMMessage imMessage) throws JSONException {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // With no logged-in user the message is dropped, not queued.
        if (user == null) {
            return;
        }
        String ownerId = user.getUserID();
        // A uuid already stored for this owner is skipped, so a message delivered again is not
        // inserted twice.
        if (ChatMessageDao.existsByNimMsgId(ownerId, imMessage.getUuid())) {
            return;
        }
        // Custom messages carry the JSON in MessageAttachment.jsonObjectStr. Any other message
        // falls back to its text content, which must also be JSON, or the JSONException ends in
        // incomingObserver's catch.
        String body = imMessage.getAttachment() instanceof MessageAttachment
                ? ((MessageAttachment) imMessage.getAttachment()).jsonObjectStr : imMessage.getContent();
        JSONObject json = new JSONObject(body);

        ChatMessage message = new ChatMessage();
        message.setNim_msg_id(imMessage.getUuid());
        message.setOwnerId(ownerId);
        // The sender's id becomes the opposite id, so an incoming message is filed under the
        // conversation with its sender.
        message.setOppositeId(json.optString("fromUserId"));
        message.setOppositeName(json.optString("fromUserName"));
        message.setFromUserId(json.optString("fromUserId"));
        message.setFromUserName(json.optString("fromUserName"));
        message.setFromUserSex(json.optInt("fromUserSex"));
        message.setFromUserType(json.optInt("fromUserType"));
        message.setFromUserAvatarUrl(json.optString("fromUserAvatarUrl"));
        message.setToUserId(ownerId);
        // Missing chatType, messageType and contentType values default to 1.
        message.setChatType(json.optInt("chatType", 1));
        message.setMessageType(json.optInt("messageType", 1));
        message.setMessageContentType(json.optInt("contentType", 1));
        // Content type 4 gets layout 2 and every other type gets 0; outgoing messages use 1.
        message.setLayoutType(message.getMessageContentType() == 4 ? 2 : 0);
        message.setTextContent(json.optString("text"));
        message.setMinPictureUrl(json.optString("minPictureUrl"));
        message.setMaxPictureUrl(json.optString("maxPictureUrl"));
        message.setPictureSize(json.optString("pictureSize"));
        message.setVoiceDataUrl(json.optString("voiceUrl"));
        message.setVoiceDuration(json.optInt("voiceDuration"));
        message.setLocation(json.optString("location"));
        message.setLocationDesc(json.optString("locationDesc"));
        message.setRemark(json.optString("remark"));
        String timestamp = json.optString("timestamp");
        message.setTimestamp(StringUtils.isEmpty(timestamp) ? DateUtils.formatTime(0.0) : timestamp);

        // 发送者名片（聊天记录按名片关联显示发送者）
        VcardDao.updateVcard(new Vcard(ownerId, message.getFromUserId(), imMessage.getFromAccount(),
                message.getFromUserName(), message.getFromUserAvatarUrl(), 0, message.getFromUserSex(),
                VcardDao.resolveStatus(message.getMessageType(), message.getChatType()), ""));
        // The row id returned by insertMessage becomes the message id carried in the broadcast.
        message.setMessageId(ChatMessageDao.insertMessage(message));

        String content;
        // This builds the preview text for the conversation list: types 2 and 3 show placeholders,
        // and every other type, including 4, shows the text field.
        switch (message.getMessageContentType()) {
            case 2:
                content = "[语音]";
                break;
            case 3:
                content = "[图片]";
                break;
            default:
                content = message.getTextContent();
                break;
        }
        // The stored conversation is read only so a remark already saved is kept; otherwise the
        // message's remark is used.
        Conversation stored = ConversationStore.queryConversation(ownerId, message.getOppositeId());
        Conversation conversation = new Conversation(ownerId, message.getOppositeId(), imMessage.getFromAccount(),
                message.getFromUserName(), message.getFromUserAvatarUrl(), message.getFromUserSex(), content,
                message.getTimestamp(), 0, message.getMessageType(), message.getChatType(),
                stored != null ? stored.getRemark() : message.getRemark());
        // addUnread is true, so saveConversation raises the unread count: a stored 3 becomes 4,
        // and a new row gets the conversation's own count plus one.
        ConversationStore.saveConversation(conversation, true);

        Context context = BaseApplication.getInstance();
        // Receivers registered with LocalBroadcastManager for this action get both the message and
        // the updated conversation as extras.
        Intent intent = new Intent("ACTION_PATIENT_XMPP_CHAT_MESSAGE_ARRIVED");
        intent.putExtra(BroadcastKeys.CHAT_MESSAGE_ACTION, message);
        intent.putExtra(BroadcastKeys.LIST_MESSAGE_ACTION, conversation);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        UpdateBubbleManager.refresh();

        // A notification is posted only while the app is not in the foreground.
        if (!BaseApplication.isInForeground) {
            notifyMessage(context, conversation);
        }
    }

    /**
     * 通知栏提示新消息，点击进入对应会话
     */
    private static void notifyMessage(Context context, Conversation conversation) {
        Class<?> target;
        // Message types 201 to 204 open their own screens; every other type opens
        // DoctorChatActivity.
        switch (conversation.getMessageType()) {
            case 201:
                target = VisitAssistantActivity.class;
                break;
            case 202:
                target = HospitalMessageListActivity.class;
                break;
            case 203:
                target = HealthInformationActivity.class;
                break;
            case 204:
                target = GuideChatActivity.class;
                break;
            default:
                target = DoctorChatActivity.class;
                break;
        }
        Intent open = new Intent(context, target);
        open.putExtra("EXTRA_DATA", conversation);
        // NEW_TASK is needed because the activity is started from a notification, not from an
        // activity context.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes all chat notifications share one
        // PendingIntent whose extras are replaced by the latest conversation. FLAG_IMMUTABLE stops
        // other apps from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(conversation.getName())
                .setContentText(conversation.getContent())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.j7)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // This is set just before notify, so it always names the conversation shown in the single
        // notification slot.
        currentConversation = conversation;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
