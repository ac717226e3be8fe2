/*
 * Turns custom attachment JSON shaped as a type plus a data object into attachment objects for the
 * nimlib SDK, and builds that same envelope when attachments are serialized.
 */
package com.hk515.patient.activity.im.base;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONObject;

/**
 * 自定义消息附件解析器
 */

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = new JSONObject(json);
            // A missing type reads as 0 and matches no case, so the result is null.
            int type = object.optInt(KEY_TYPE);
            // Throws when data is missing or not an object, and the catch below turns that into a
            // null result.
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case 1:
                    attachment = new MessageAttachment(data);
                    break;
            }
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {

        }

        return attachment;
    }

    /**
     * With null data the key is left out, so type 1 yields just {"type":1}, which parse would turn
     * into null.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TYPE, type);
            if (data != null) {
                object.put(KEY_DATA, data);
            }
        } catch (Exception e) {

        }
        return object.toString();
    }
}
