/*
 * Holds one row of the conversation list: who owns it, the other party's identity and display
 * data, the last message with its content type and time, and the unread count. Every field is a
 * String or an int and starts non-null, so a fresh instance never returns null unless a setter or
 * constructor is given null. ConversationStore reads and writes these objects. It fills the
 * display fields from the vcard table and keeps the unread count in the conversation table.
 */
package com.hk515.patient.activity.im.base;

import java.io.Serializable;

/**
 * 会话列表中的一项：与一位对方（医生、医院、导诊等）的会话及其最后一条消息
 */
public class Conversation implements Serializable, Cloneable {

    private String ownerId = "";//我的id
    private String oppositeId = "";//对方id
    private String oppositeChatId = "";//对方的IM账号
    private String name = "";//对方名称
    private String photoUrl = "";//对方头像
    private int sex = 0;
    private String content = "";//最后一条消息内容
    private int contentType = 1;//最后一条消息的内容类型，9999为草稿
    private String time = "";//会话时间
    private int unreadCount = 0;
    private int messageType = 0;//1医生 201就医助手 202医院 203健康资讯 204导诊
    private int chatType = 0;
    private String remark = "";

    public Conversation() {
    }

    /**
     * Full constructor for a list row; contentType is not among its parameters and stays at 1.
     */
    public Conversation(String ownerId, String oppositeId, String oppositeChatId, String name, String photoUrl, int sex,
                        String content, String time, int unreadCount, int messageType, int chatType, String remark) {
        this.ownerId = ownerId;
        this.oppositeId = oppositeId;
        this.oppositeChatId = oppositeChatId;
        this.name = name;
        this.photoUrl = photoUrl;
        this.sex = sex;
        this.content = content;
        this.time = time;
        this.unreadCount = unreadCount;
        this.messageType = messageType;
        this.chatType = chatType;
        this.remark = remark;
    }

    /**
     * Builds a conversation for saving a last message. oppositeChatId, name and photoUrl stay ""
     * and sex and unreadCount stay 0. So ConversationStore.saveConversation creates no vcard for
     * it, because its ensureVcard returns early when name and chat id are both empty, and a fresh
     * insert gets an unread count of 0 or 1.
     */
    public Conversation(String ownerId, String oppositeId, String content, int contentType, String time,
                        int messageType, int chatType, String remark) {
        this.ownerId = ownerId;
        this.oppositeId = oppositeId;
        this.content = content;
        this.contentType = contentType;
        this.time = time;
        this.messageType = messageType;
        this.chatType = chatType;
        this.remark = remark;
    }

    /**
     * Copies field by field through Object.clone; because every field is a String or an int,
     * changing a field on the copy never changes the original.
     */
    @Override
    public Conversation clone() {
        try {
            return (Conversation) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; wrapping in AssertionError turns
            // the checked exception into an error.
            throw new AssertionError(e);
        }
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

    public void setOppositeId(String oppositeId) {
        this.oppositeId = oppositeId;
    }

    public String getOppositeChatId() {
        return oppositeChatId;
    }

    public void setOppositeChatId(String oppositeChatId) {
        this.oppositeChatId = oppositeChatId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * On an existing row ConversationStore.saveConversation ignores this value; only the first
     * insert stores it.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
