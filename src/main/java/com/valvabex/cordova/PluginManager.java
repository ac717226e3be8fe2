/*
 * Holds one WebView's native plugins keyed by service name and dispatches calls from JS to them.
 * Entries come from CordovaUtils.createPluginEntries in the constructor, or from addService later.
 * Each call resolves the plugin through getPlugin, parses the argument string as a JSON array and
 * reports failures back through a PluginCallback. Lifecycle events and postMessage reach only
 * plugins whose instance already exists, in the registration order kept by the LinkedHashMap.
 */
package com.valvabex.cordova;

import android.content.Intent;

import com.valvabex.hybridframe.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个 WebView 的原生插件表：按服务名找到插件并调用
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        // Runs before createPluginEntries below, and uses the WebView's context when there is no
        // host.
        CordovaUtils.init(cordova == null ? webView.getContext() : cordova.getActivity());
        for (PluginEntry entry : CordovaUtils.createPluginEntries()) {
            entries.put(entry.service, entry);
            // Entries flagged initialized are loaded now; the flag is reset first, so it ends true
            // only if loadPlugin returns an instance.
            if (entry.initialized) {
                // onload 插件立即创建
                entry.initialized = false;
                getPlugin(entry.service);
            }
        }
    }

    /**
     * A service name that is already present is replaced but keeps its place in iteration order.
     */
    public void addService(PluginEntry entry) {
        entries.put(entry.service, entry);
    }

    /**
     * @return 插件实例（首次使用时创建），没有该服务时返回 null
     */
    public ActivityResultCallback getPlugin(String service) {
        PluginEntry entry = entries.get(service);
        if (entry == null) {
            return null;
        }
        ActivityResultCallback plugin = entry.loadPlugin(webView, cordova);
        // initialized records whether the last load produced an instance.
        entry.initialized = plugin != null;
        return plugin;
    }

    /**
     * 异步调用，结果经 callbackId 回到 JS
     */
    public boolean exec(String service, String action, String callbackId, String rawArgs) {
        // Created before the lookup, so even a missing service gets a CLASS_NOT_FOUND_EXCEPTION
        // result in JS.
        PluginCallback callback = new PluginCallback(callbackId, webView);
        ActivityResultCallback plugin = getPlugin(service);
        if (plugin == null) {
            callback.send(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return false;
        }
        try {
            // Null or empty arguments become an empty array; input such as "{}" is not an array
            // and ends in JSON_EXCEPTION.
            JSONArray args = new JSONArray(rawArgs == null || rawArgs.length() == 0 ? "[]" : rawArgs);
            boolean handled = plugin.execute(action, args, callback);
            if (!handled) {
                callback.send(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
            return handled;
        } catch (JSONException e) {
            callback.send(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            return false;
        } catch (RuntimeException e) {
            // A runtime failure inside the plugin is logged and returned to JS as ERROR with the
            // exception text.
            Logger.errorWithThrowable(TAG, "exec " + service + "." + action + " failed", e);
            callback.send(new PluginResult(PluginResult.Status.ERROR, e.toString()));
            return false;
        }
    }

    /**
     * 同步调用
     *
     * @return 结果字符串；没有该服务或参数错误时返回 null
     */
    public String execSync(String service, String action, String rawArgs) {
        // Unlike exec, nothing is sent to JS, and runtime exceptions from the plugin are not
        // caught here.
        ActivityResultCallback plugin = getPlugin(service);
        if (plugin == null) {
            return null;
        }
        try {
            JSONArray args = new JSONArray(rawArgs == null || rawArgs.length() == 0 ? "[]" : rawArgs);
            return plugin.executeForData(action, args);
        } catch (JSONException e) {
            return null;
        }
    }

    public void onPause(boolean multitasking) {
        // Plugins not yet created are skipped, not created.
        for (PluginEntry e : entries.values()) {
            if (e.plugin != null) e.plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (PluginEntry e : entries.values()) {
            if (e.plugin != null) e.plugin.onResume(multitasking);
        }
    }

    public void onNewIntent(Intent intent) {
        for (PluginEntry e : entries.values()) {
            if (e.plugin != null) e.plugin.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (PluginEntry e : entries.values()) {
            if (e.plugin != null) e.plugin.onDestroy();
        }
    }

    /**
     * 先发给各插件，再发给宿主；有一方返回非 null 即停止
     */
    public Object postMessage(String id, Object data) {
        // The first non-null reply in registration order wins; the host is asked only when every
        // loaded plugin returns null.
        for (PluginEntry e : entries.values()) {
            if (e.plugin != null) {
                Object r = e.plugin.onMessage(id, data);
                if (r != null) return r;
            }
        }
        return cordova == null ? null : cordova.onMessage(id, data);
    }
}
