/*
 * Base for custom attachments: subclasses supply parseData and packData, and toJson wraps
 * packData's object together with the type.
 */
package com.hk515.patient.activity.im.base;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 自定义消息附件基类
 */

public abstract class CustomAttachment implements MsgAttachment {
    /**
     * 消息类型
     */
    public int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * Null data leaves the subclass state untouched.
     */
    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
