/*
 * Intent action and extra key strings for broadcasts that report whether a chat message was sent.
 */
package com.hk515.patient.activity.im.base;

public class BroadcastKeys {
    /**
     * 发送结果广播中携带消息实体的键
     */
    public static String CHAT_MESSAGE_ACTION = "BROADCAST_KEY_CHAT_MESSAGE";

    public static String LIST_MESSAGE_ACTION = "BROADCAST_KEY_LIST_MESSAGE";

    /**
     * 发送结果广播中表示发送是否成功的键
     */
    public static String SEND_STATE_EXTRA = "EXTRA_MSG_SEND_STATE";
}
