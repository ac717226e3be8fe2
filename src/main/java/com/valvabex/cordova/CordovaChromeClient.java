/*
 * Carries calls from JS to native code over the WebView prompt dialog, and also handles console
 * output and file picking. A prompt whose default value starts with the bridge prefix is parsed
 * into a service, an action and a callback id, then handed to the web view's plugin manager. The
 * returned string becomes the prompt's result. All other prompts get the normal handling.
 */
package com.valvabex.cordova;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valvabex.hybridframe.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JS 调原生的通道：页面执行 prompt(参数JSON数组, "gap:" + JSON数组[服务名, action, callbackId])。
 * callbackId 非空时异步执行，结果经 cordova.callbackFromNative 回调；为空时同步执行，结果作为 prompt 的返回值。
 */
public class CordovaChromeClient extends WebChromeClient {
    private static final String TAG = "CordovaChromeClient";
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final String BRIDGE_PREFIX = "gap:";

    protected CordovaInterface cordova;
    protected CordovaWebView appView;
    private ValueCallback<Uri> uploadMessage;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Confirming the result closes the prompt without showing a dialog, and returning true
        // tells the WebView the prompt was handled.
        if (defaultValue != null && defaultValue.startsWith(BRIDGE_PREFIX)) {
            result.confirm(handleBridgeCall(view, message, defaultValue.substring(BRIDGE_PREFIX.length())));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * @return 同步调用的结果；异步调用返回 ""
     */
    public String handleBridgeCall(WebView view, String rawArgs, String target) {
        // Uses the WebView that raised the prompt when it is a CordovaWebView, and otherwise falls
        // back to the one set on this client.
        CordovaWebView webView = view instanceof CordovaWebView ? (CordovaWebView) view : appView;
        if (webView == null || webView.pluginManager == null) {
            return "";
        }
        try {
            JSONArray array = new JSONArray(target);
            String service = array.getString(0);
            String action = array.getString(1);
            // For example, the target ["Device","getInfo"] has no callback id, so it runs
            // synchronously and its string answers the prompt. The target
            // ["Device","getInfo","cb1"] goes through exec instead, and the prompt gets an empty
            // string.
            String callbackId = array.optString(2, "");
            if (callbackId.length() == 0) {
                String r = webView.pluginManager.execSync(service, action, rawArgs);
                // A null synchronous result is turned into an empty string before it goes back to
                // the page.
                return r == null ? "" : r;
            }
            webView.pluginManager.exec(service, action, callbackId, rawArgs);
        } catch (JSONException e) {
            // A malformed target array is logged, and the prompt is answered with an empty string.
            Logger.error(TAG, "bad bridge call " + target);
        }
        return "";
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Logger.debug(TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
        // Returning true marks the message as handled after it has been logged with its source and
        // line.
        return true;
    }

    /**
     * 页面 &lt;input type=file&gt; 选文件，结果在宿主 onActivityResult(5173) 中交回
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Kept so the host can deliver the chosen file when result code 5173 arrives. Only the
        // latest chooser's callback is kept.
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A missing or empty accept type lets the chooser offer any file type.
        intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
        Activity activity = cordova.getActivity();
        activity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
    }
}
