/*
 * A type 1 attachment that keeps its data object only as a JSON string and parses it again when
 * serialized.
 */
package com.hk515.patient.activity.im.base;

import com.hk515.patient.common.utils.log.AppLogger;

import org.json.JSONObject;

public class MessageAttachment extends CustomAttachment {
    public String jsonObjectStr = "";

    public MessageAttachment(JSONObject data) {
        super(1);
        // data must be non-null here, since toString is called on it.
        jsonObjectStr = data.toString();
    }

    @Override
    protected void parseData(JSONObject data) {
        jsonObjectStr = data.toString();
    }

    @Override
    protected JSONObject packData() {
        // If the string fails to parse, the error is logged and null is returned, so toJson writes
        // only the type.
        JSONObject data = null;
        try {
            data = new JSONObject(jsonObjectStr);
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return data;
    }
}
