/*
 * Holds a contact card as one owner sees one contact: IM account, name, avatar, age, gender, role,
 * push permission and remark. ConversationStore creates one from conversation data when none
 * exists. LoginHelper creates the user's own card with owner and opposite id both set to the user
 * id and role 2.
 */
package com.hk515.patient.activity.im.base;

import java.io.Serializable;

/**
 * 聊天名片：某个用户（ownerId）看到的一位联系人（oppositeId）的资料
 */
public class Vcard implements Serializable {

    /**
     * Neither constructor sets it, so it stays "" until setId is called.
     */
    private String id = "";
    private String ownerId = "";
    private String oppositeId = "";
    private String chatId = "";//对方IM账号
    private String name = "";
    private String avatarUrl = "";
    private int age = 0;
    private int gender = 0;
    /**
     * 1 医生，2 本人，3 其他
     */
    private int role = 0;
    /**
     * Starts true for every new card; neither constructor takes it.
     */
    private boolean allowPush = true;
    private String remark = "";

    public Vcard() {
    }

    /**
     * Leaves id at "" and allowPush at true.
     */
    public Vcard(String ownerId, String oppositeId, String chatId, String name, String avatarUrl,
                 int age, int gender, int role, String remark) {
        this.ownerId = ownerId;
        this.oppositeId = oppositeId;
        this.chatId = chatId;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.age = age;
        this.gender = gender;
        this.role = role;
        this.remark = remark;
    }

    /**
     * Shows identity, chat id, name and role only; avatar, age, gender, push flag, remark and id
     * are left out.
     */
    @Override
    public String toString() {
        return "Vcard{ownerId=" + ownerId + ", oppositeId=" + oppositeId + ", chatId=" + chatId
                + ", name=" + name + ", role=" + role + "}";
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isAllowPush() {
        return allowPush;
    }

    public void setAllowPush(boolean allowPush) {
        this.allowPush = allowPush;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
