/*
 * Delivers plugin results for one callback ID to the web view; every success and error overload
 * builds a PluginResult and passes it through send, which lets results flow until one arrives
 * without keep-callback and then drops later ones with a warning.
 */
package com.valvabex.cordova;

import com.valvabex.hybridframe.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件回调对象
 */
public class PluginCallback {
    private String callbackId;
    private CordovaWebView webView;
    /**
     * Set once a result without keep-callback has been sent and never cleared, so the callback
     * then stays closed.
     */
    private boolean finished;

    public PluginCallback(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void send(PluginResult pluginResult) {
        boolean useless = false;
        // Check and update share one lock so two threads cannot both pass as the first final
        // result; the send itself runs outside the lock.
        synchronized(this) {
            if(this.finished) {
                useless = true;
            } else {
                this.finished = !pluginResult.isKeepCallback();
            }
        }

        if(useless) {
            Logger.warn("CordovaPlugin", "Attempted to send a second callback for ID: " + this.callbackId + "\nResult was: " + pluginResult.getMessage());
        } else {
            this.webView.sendPluginResult(pluginResult, this.callbackId);
        }

    }

    public void success(JSONObject message) {
        this.send(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        this.send(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONArray message) {
        this.send(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(int i) {
        this.send(new PluginResult(PluginResult.Status.OK, i));
    }

    public void success() {
        this.send(new PluginResult(PluginResult.Status.OK));
    }

    public void error(String errorMessage) {
        this.send(new PluginResult(PluginResult.Status.ERROR, errorMessage));
    }
}
