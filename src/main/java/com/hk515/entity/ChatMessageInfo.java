package com.hk515.entity;

import java.io.Serializable;

/**
 * 描述：（消息实体）
 */
public class ChatMessageInfo implements Serializable {

    /**
     * Serial version is fixed at 1, so any change to field types can break reading earlier
     * serialized messages without an explicit error at compile time.
     */
    private static final long serialVersionUID = 1L;

    /** 消息类型 */
    public interface MessageType {
        /** 接收的消息 */
        public static final int RECEIVE = 1;
        /** 发送的消息 */
        public static final int SEND = 2;
        /** 选择方式的信息 */
        public static final int CHOICE_TIME = 3;
        /** 服务状态的提示信息 */
        public static final int TIP = 4;
    }

    /** 消息内容类型 */
    public interface ContentType {
        /** 文本消息 */
        public static final int TEXT = 1;
        /** 语音消息 */
        public static final int VOICE = 2;
        /** 图片消息 */
        public static final int IMAGE = 3;
        /** 选择方式的消息 */
        public static final int CHOICE_TIME = 4;
        /** 服务状态的提示信息(本地) */
        public static final int TIP = 5;
    }

    /** 消息ID */
    private int messageID;

    /** 发送方ID */
    private long userID;

    /** 发送方昵称 */
    private String userName;

    /** 接收方ID */
    private long receiveID;

    /** 接收方昵称 */
    private String receiveName;

    /** 接收方头像URL */
    private String receiveIconUrl;

    /** 消息内容 */
    private String content;

    /** 消息发送时间 */
    private String sendTime;

    /** 消息状态，读取，未读 */
    private int isRead;

    /** 消息发送失败状态 */
    private int sendFailed;

    /** 音频文件本地路径 */
    private String filePath;

    /** 音频文件时长 */
    private int voiceDuration;

    /** 图片文件路径 */
    private String photoThumbnailUrl;

    /** 图片的源文件大小 */
    private String photoSize;

    /** 消息内容类型 */
    private int contentType;

    /** 消息类型 */
    private int messageType;
    /**
     * 数据文件
     */
    private String fileDataUrl;
    /**
     * 记录ID
     */
    private long recordID;

    /** 消息正在发送 */
    private boolean sending;

    /** 未读记录数 */
    private int unreadCount;

    /** 评论的消息 */
    private String remark;

    /**
     * 构造函数
     */
    public ChatMessageInfo() {

    }

    /**
     * 构造函数
     * 
     * @param userID 用户ID
     * @param userName 发送方昵称
     * @param receiveID 接收方ID
     * @param receiveName 接收方昵称
     * @param receiveIconUrl 接收方头像
     * @param content 消息内容
     * @param sendTime 消息时间
     * @param isRead 消息是否阅读
     * @param sendFailed 发送失败状态
     * @param filePath 音频文件路劲
     * @param voiceDuration 音频文件长度
     * @param photoThumbnailUrl 图片缩略图
     * @param photoSize 图片大小
     * @param contentType 内容类型
     * @param messageType 消息类型
     * @param dataUrl 数据资料的url
     */
    public ChatMessageInfo(long userID, String userName, long receiveID, String receiveName, String receiveIconUrl,
            String content, String sendTime, int isRead, int sendFailed, String filePath, int voiceDuration,
            String photoThumbnailUrl, String photoSize, int contentType, int messageType, String dataUrl) {
        // Every argument is stored as given with no null or range checks; messageID, recordID,
        // sending, unreadCount and remark keep their defaults (0, 0, false, 0, null).
        this.userID = userID;
        this.userName = userName;
        this.receiveID = receiveID;
        this.receiveName = receiveName;
        this.receiveIconUrl = receiveIconUrl;
        this.content = content;
        this.sendTime = sendTime;
        this.isRead = isRead;
        this.sendFailed = sendFailed;
        this.filePath = filePath;
        this.voiceDuration = voiceDuration;
        this.photoThumbnailUrl = photoThumbnailUrl;
        this.photoSize = photoSize;
        this.contentType = contentType;
        this.messageType = messageType;
        // The dataUrl parameter lands in fileDataUrl; the names differ, so searches for one will
        // not find the other.
        this.fileDataUrl = dataUrl;
    }

    /**
     * @return the fileDataUrl
     */
    public String getFileDataUrl() {
        return fileDataUrl;
    }

    /**
     * @param fileDataUrl the fileDataUrl to set
     */
    public void setFileDataUrl(String fileDataUrl) {
        this.fileDataUrl = fileDataUrl;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the sending
     */
    public boolean isSending() {
        return sending;
    }

    /**
     * @param sending the sending to set
     */
    public void setSending(boolean sending) {
        this.sending = sending;
    }

    /**
     * @return the contentType
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * Message and content type use separate numbering: CHOICE_TIME is 3 in MessageType but 4 in
     * ContentType, and TIP is 4 versus 5, so the two constant sets must not be mixed.
     */
    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getReceiveID() {
        return receiveID;
    }

    public void setReceiveID(long receiveID) {
        this.receiveID = receiveID;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceiveIconUrl() {
        return receiveIconUrl;
    }

    public void setReceiveIconUrl(String receiveIconUrl) {
        this.receiveIconUrl = receiveIconUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Holds an int flag rather than a boolean, so any int is accepted; BooleanValue defines 0 and
     * 1 for such flags.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * Also an int flag; nothing here limits it to the BooleanValue values.
     */
    public int getSendFailed() {
        return sendFailed;
    }

    public void setSendFailed(int sendFailed) {
        this.sendFailed = sendFailed;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getPhotoThumbnailUrl() {
        return photoThumbnailUrl;
    }

    public void setPhotoThumbnailUrl(String photoThumbnailUrl) {
        this.photoThumbnailUrl = photoThumbnailUrl;
    }

    public String getPhotoSize() {
        return photoSize;
    }

    public void setPhotoSize(String photoSize) {
        this.photoSize = photoSize;
    }

    /**
     * @return the recordID
     */
    public long getRecordID() {
        return recordID;
    }

    /**
     * @param recordID the recordID to set
     */
    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }

    /**
     * @return the unreadCount
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * @param unreadCount the unreadCount to set
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Only a subset of fields is printed; receiveName, photo, file data URL, record ID and remark
     * are left out.
     */
    @Override
    public String toString() {
        // The receiveIconUrl entry has no leading comma, so it runs straight on after the
        // sendFailed value.
        return "ChatMessageInfo[messageID:" + messageID + ",userID:" + userID + ",userName:" + userName
                + ",receiveID:" + receiveID + ",content:" + content + ",messageType:" + messageType
                + ",sendTime:" + sendTime + ",filePath:" + filePath + ",voiceDuration:" + voiceDuration
                + ",contentType:" + contentType + ",isRead:" + isRead + ",sendFailed:" + sendFailed
                + "receiveIconUrl:" + receiveIconUrl + "]";
    }
}
