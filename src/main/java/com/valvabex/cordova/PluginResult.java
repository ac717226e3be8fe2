/*
 * Holds a plugin's status and its result, already rendered as a JavaScript literal, and turns both
 * into the callback call that JS receives.
 */
package com.valvabex.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件调用结果，经 {@link CordovaWebView#sendPluginResult} 回到 JS
 */
public class PluginResult {

    /**
     * Order matters: toCallbackJs sends status.ordinal(), so NO_RESULT is 0, OK is 1 and ERROR is
     * 9, and reordering changes the codes JS receives.
     */
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        ERROR
    }

    private final Status status;
    /** JS 字面量形式的结果 */
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status;
        // A result with no payload is sent as the literal null.
        this.message = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        // Quoted so the text becomes a JS string literal; a null message becomes an empty string.
        this.message = JSONObject.quote(message == null ? "" : message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.message = message == null ? "null" : message.toString();
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status;
        this.message = message == null ? "null" : message.toString();
    }

    public PluginResult(Status status, int i) {
        this.status = status;
        this.message = String.valueOf(i);
    }

    public PluginResult(Status status, boolean b) {
        this.status = status;
        this.message = String.valueOf(b);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public boolean isKeepCallback() {
        return keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return status == Status.OK || status == Status.NO_RESULT;
    }

    /**
     * @return 交给 JS 的 cordova.callbackFromNative(...) 调用
     */
    public String toCallbackJs(String callbackId) {
        // Example: id "a1", status OK, int 5 and keepCallback false give
        // cordova.callbackFromNative("a1",true,1,[5],false);.
        return "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + isSuccess() + ","
                + status.ordinal() + ",[" + message + "]," + keepCallback + ");";
    }
}
