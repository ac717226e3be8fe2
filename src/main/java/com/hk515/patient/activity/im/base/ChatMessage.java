/*
 * A serializable record for one chat message. It holds the message's identity (local row id and
 * NIM message id), the two parties and the sender's profile, integer type codes, read and send
 * state, and content fields for text, picture, voice and location. It also holds send-time
 * bookkeeping that ChatSender fills in: a tag, an optional send callback, cached base64 payloads
 * and a retry counter. Being Serializable lets ChatSender put the whole object into a broadcast
 * Intent extra.
 */
package com.hk515.patient.activity.im.base;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    /**
     * Local database row id. It stays 0 until ChatSender.send stores the value returned by
     * ChatMessageDao.insertMessage. It is read and written through getMessageId/setMessageId, and
     * it is also the value tracked in ChatSender.pendingMessageIds.
     */
    private long _id = 0;
    private String ownerId = "";
    private String nim_msg_id="";
    /**
     * Kept as a string; nothing in these two files parses or compares it.
     */
    private String timestamp = "";
    private String oppositeId = "";//聊天对方的id
    private String oppositeName = "";//聊天对方的姓名
    private String fromUserId = "";//消息发送者的id
    private String fromUserName = "";//消息发送者的姓名
    private int fromUserSex = 0;//消息发送者的性别 
    private int fromUserType = 0;//消息发送者的type
    private String fromUserAvatarUrl = "";//消息发送者的头像url
    private String toUserId = "";//消息接收者的id
    private String toUserName = "";//消息接收者的姓名
    private int chatType = 0;//聊天的type
    private int messageType = 0;//消息的type
    private int layoutType = 0;
    /**
     * ChatSender branches on this code. 2 is handled as voice and needs voiceDataUrl or
     * voiceDataLocalPath. 3 is handled as a picture and needs maxPictureUrl or
     * maxPictureLocalPath. Any other value is sent at once with no upload step.
     */
    private int messageContentType = 0;//消息内容的type
    private boolean isRead = false;//是否已读
    /**
     * Values used by ChatSender: 2 before the database insert and on failure, 1 while the send is
     * in flight, and 0 after success.
     */
    private int sendState = 0;//发送状态
    private String textContent = "";//文字消息内容

    private String minPictureUrl = "";//小图片的远程url
    /**
     * A non-empty maxPictureUrl makes ChatSender skip the upload. Otherwise maxPictureLocalPath is
     * loaded and encoded for upload.
     */
    private String maxPictureUrl = "";//大图片的远程url
    private String maxPictureLocalPath = "";//大图片的本地路径
    private String pictureSize = "";//图片的大小

    /**
     * A non-empty voiceDataUrl makes ChatSender skip the upload. Otherwise the file at
     * voiceDataLocalPath is encoded for upload.
     */
    private String voiceDataUrl = "";//语音消息当前保存的url
    private String voiceDataLocalPath = "";//语音消息的本地路径
    private int voiceDuration = 0; // 语音时长

    private String locationDesc = "";//定位描述
    private String location = "";//定位信息

    private String remark = "";//备注
    private boolean isChecked = false;
    /**
     * Neither constructor sets this field and toString leaves it out, so it is false until
     * setTimeStampFlag is called.
     */
    private boolean timeStampFlag = false;

    /**
     * ChatSender stores its private SendTag here. Its send-stage handler ignores replies whose tag
     * is null or of another type, and the upload-stage handler skips replies whose tag is null.
     */
    private Object tag = null;
    /**
     * When set, ChatSender hands the message to this callback instead of
     * ChatImManager.sendMessage.
     */
    private ChatSender.SendCallback sendCall = null;//发送消息回调
    /**
     * Filled only when empty, so an upload retry reuses the same encoded payload instead of
     * reading the file again.
     */
    private String voiceBase64Str = "";//记录录音的base64
    private String imageBase64Str = "";//记录图片的base64
    /**
     * Retry counter shared by the upload and send stages. Each failure while it is below 2 adds
     * one and schedules another try. Example: a message whose upload failed once has 1, so its
     * send stage gets only one more retry before failing.
     */
    private int sendCount;

    /**
     * Leaves every string as "" and every number as 0, so getters return non-null values unless a
     * setter or constructor is given null.
     */
    public ChatMessage() {
    }

    /**
     * Copies every header and content field. It leaves _id at 0, tag and sendCall null, both
     * base64 strings empty, sendCount 0 and timeStampFlag false. A null argument replaces the ""
     * default with null.
     */
    public ChatMessage(String nim_msg_id, String ownerId, String timestamp, String oppositeId, String oppositeName,
                       String fromUserId, String fromUserName, int fromUserSex, int fromUserType, String fromUserAvatarUrl,
                       String toUserId, String toUserName, int chatType, int messageType, int layoutType, int messageContentType, boolean isRead, int sendState, String textContent,
                       String minPictureUrl, String maxPictureUrl, String maxPictureLocalPath, String pictureSize,
                       String voiceDataUrl, String voiceDataLocalPath, int voiceDuration,
                       String locationDesc, String location, boolean isChecked, String remark) {
        this.nim_msg_id=nim_msg_id;
        this.ownerId = ownerId;
        this.timestamp = timestamp;
        this.oppositeId = oppositeId;
        this.oppositeName = oppositeName;
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.fromUserSex = fromUserSex;
        this.fromUserType = fromUserType;
        this.fromUserAvatarUrl = fromUserAvatarUrl;
        this.toUserId = toUserId;
        this.toUserName = toUserName;
        this.chatType = chatType;
        this.messageType = messageType;
        this.layoutType = layoutType;
        this.messageContentType = messageContentType;
        this.isRead = isRead;
        this.sendState = sendState;
        this.textContent = textContent;
        this.minPictureUrl = minPictureUrl;
        this.maxPictureUrl = maxPictureUrl;
        this.maxPictureLocalPath = maxPictureLocalPath;
        this.pictureSize = pictureSize;
        this.voiceDataUrl = voiceDataUrl;
        this.voiceDataLocalPath = voiceDataLocalPath;
        this.voiceDuration = voiceDuration;
        this.locationDesc = locationDesc;
        this.location = location;
        this.isChecked = isChecked;
        this.remark = remark;
    }

    /**
     * Header-only variant. Text, picture, voice and location fields keep their "" defaults,
     * voiceDuration stays 0 and isChecked stays false.
     */
    public ChatMessage(String nim_msg_id, String ownerId, String timestamp, String oppositeId, String oppositeName, String fromUserId, String fromUserName, int fromUserSex, int fromUserType,
                       String fromUserAvatarUrl, String toUserId, String toUserName,
                       int chatType, int messageType, int layoutType, int messageContentType,
                       boolean isRead, int sendState, String remark) {
        this.nim_msg_id=nim_msg_id;
        this.ownerId = ownerId;
        this.timestamp = timestamp;
        this.oppositeId = oppositeId;
        this.oppositeName = oppositeName;
        this.fromUserId = fromUserId;
        this.fromUserName = fromUserName;
        this.fromUserSex = fromUserSex;
        this.fromUserType = fromUserType;
        this.fromUserAvatarUrl = fromUserAvatarUrl;
        this.toUserId = toUserId;
        this.toUserName = toUserName;
        this.chatType = chatType;
        this.messageType = messageType;
        this.layoutType = layoutType;
        this.messageContentType = messageContentType;
        this.isRead = isRead;
        this.sendState = sendState;
        this.remark = remark;
    }

    @Override
    public String toString() {
        // Lists the stored message data but leaves out tag, sendCall, both base64 payloads,
        // sendCount and timeStampFlag, so printing a message never includes the encoded media.
        return "ChatMessage{" +
                "_id=" + _id +
                ", ownerId='" + ownerId + '\'' +
                ", nim_msg_id='" + nim_msg_id + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", oppositeId='" + oppositeId + '\'' +
                ", oppositeName='" + oppositeName + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromUserSex=" + fromUserSex +
                ", fromUserType=" + fromUserType +
                ", fromUserAvatarUrl='" + fromUserAvatarUrl + '\'' +
                ", toUserId='" + toUserId + '\'' +
                ", toUserName='" + toUserName + '\'' +
                ", chatType=" + chatType +
                ", messageType=" + messageType +
                ", layoutType=" + layoutType +
                ", messageContentType=" + messageContentType +
                ", isRead=" + isRead +
                ", sendState=" + sendState +
                ", textContent='" + textContent + '\'' +
                ", minPictureUrl='" + minPictureUrl + '\'' +
                ", maxPictureUrl='" + maxPictureUrl + '\'' +
                ", maxPictureLocalPath='" + maxPictureLocalPath + '\'' +
                ", pictureSize='" + pictureSize + '\'' +
                ", voiceDataUrl='" + voiceDataUrl + '\'' +
                ", voiceDataLocalPath='" + voiceDataLocalPath + '\'' +
                ", voiceDuration=" + voiceDuration +
                ", locationDesc='" + locationDesc + '\'' +
                ", location='" + location + '\'' +
                ", remark='" + remark + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }

    /**
     * Untyped holder; ChatSender checks or casts the value to its SendTag before use.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object obj) {
        tag = obj;
    }

    public ChatSender.SendCallback getSendCall() {
        return sendCall;
    }

    public void setSendCall(ChatSender.SendCallback sendCall) {
        this.sendCall = sendCall;
    }

    public String getVoiceBase64Str() {
        return voiceBase64Str;
    }

    public void setVoiceBase64Str(String voiceBase64Str) {
        this.voiceBase64Str = voiceBase64Str;
    }

    public String getImageBase64Str() {
        return imageBase64Str;
    }

    public void setImageBase64Str(String imageBase64Str) {
        this.imageBase64Str = imageBase64Str;
    }

    /**
     * Exposes the _id field. The value is 0 for a message that has not been through
     * ChatSender.send or had setMessageId called.
     */
    public long getMessageId() {
        return _id;
    }

    /**
     * Called by ChatSender.send with the id returned from the database insert. That id is then
     * added to the pending list, so it must be set before that step.
     */
    public void setMessageId(long messageId) {
        this._id = messageId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOppositeId() {
        return oppositeId;
    }

    public String getOppositeName() {
        return oppositeName;
    }

    public void setOppositeName(String oppositeName) {
        this.oppositeName = oppositeName;
    }

    public void setOppositeId(String oppositeId) {
        this.oppositeId = oppositeId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public int getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(int fromUserType) {
        this.fromUserType = fromUserType;
    }

    public String getFromUserAvatarUrl() {
        return fromUserAvatarUrl;
    }

    public void setFromUserAvatarUrl(String fromUserAvatarUrl) {
        this.fromUserAvatarUrl = fromUserAvatarUrl;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Read by ChatSender both when first sending and when a failed upload is retried, to choose
     * between the voice and picture payloads.
     */
    public int getMessageContentType() {
        return messageContentType;
    }

    public void setMessageContentType(int messageContentType) {
        this.messageContentType = messageContentType;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getMinPictureUrl() {
        return minPictureUrl;
    }

    public void setMinPictureUrl(String minPictureUrl) {
        this.minPictureUrl = minPictureUrl;
    }

    public String getMaxPictureUrl() {
        return maxPictureUrl;
    }

    public void setMaxPictureUrl(String maxPictureUrl) {
        this.maxPictureUrl = maxPictureUrl;
    }

    public String getMaxPictureLocalPath() {
        return maxPictureLocalPath;
    }

    public void setMaxPictureLocalPath(String maxPictureLocalPath) {
        this.maxPictureLocalPath = maxPictureLocalPath;
    }

    public String getVoiceDataUrl() {
        return voiceDataUrl;
    }

    public void setVoiceDataUrl(String voiceDataUrl) {
        this.voiceDataUrl = voiceDataUrl;
    }

    public String getVoiceDataLocalPath() {
        return voiceDataLocalPath;
    }

    public void setVoiceDataLocalPath(String voiceDataLocalPath) {
        this.voiceDataLocalPath = voiceDataLocalPath;
    }

    public String getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(String pictureSize) {
        this.pictureSize = pictureSize;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public int getFromUserSex() {
        return fromUserSex;
    }

    public void setFromUserSex(int fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    public String getLocationDesc() {
        return locationDesc;
    }

    public void setLocationDesc(String locationDesc) {
        this.locationDesc = locationDesc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Getter and setter use isRead/setIsRead names rather than a plain property pair.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getSendState() {
        return sendState;
    }

    /**
     * ChatSender calls this several times per send; the final value comes from broadcastResult,
     * which always writes 0 or 2.
     */
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Reads the same fromUserSex field as getFromUserSex, so both getter/setter pairs see and
     * change one value.
     */
    public int getFormUserSex() {
        return fromUserSex;
    }

    public void setFormUserSex(int fromUserSex) {
        this.fromUserSex = fromUserSex;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isTimeStampFlag() {
        return timeStampFlag;
    }

    public void setTimeStampFlag(boolean timeStampFlag) {
        this.timeStampFlag = timeStampFlag;
    }

    /**
     * Compared against 2 by ChatSender's handler. A fresh object starts at 0, which allows two
     * delayed retries.
     */
    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    /**
     * Set through the constructors or this setter. Nothing in these files reads it besides
     * toString.
     */
    public String getNim_msg_id() {
        return nim_msg_id;
    }

    public void setNim_msg_id(String nim_msg_id) {
        this.nim_msg_id = nim_msg_id;
    }
}
