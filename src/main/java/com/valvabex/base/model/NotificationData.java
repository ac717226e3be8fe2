package com.valvabex.base.model;

import com.jallelia.sdk.common.model.PADialogInfo;

/**
 * 插件页面发来的通知（pb_notification），格式同 PADialogInfo 的 JSON 数组：
 * [type, title, content, ...]。type 为 success/fail 时 content 是交给商户的结果。
 */
public class NotificationData extends PADialogInfo {

    public String type;
    public String data;

    public NotificationData(String json) {
        super(json);
        // The parent constructor has already parsed the JSON, so function and content are set when
        // they are copied here.
        this.type = function;
        this.data = content;
    }
}
