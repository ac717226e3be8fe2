package com.hk515.patient.http;

import android.app.Activity;
import android.content.Context;

import com.hk515.patient.common.baseModule.request.BaseHttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;

import java.util.Map;

/**
 * The middle version's request entry: posts the parameters as JSON to the API path through the
 * main version's request layer (same base URL, headers and {code,msg,data} reply). The callers
 * show their loading indicator themselves; it is dismissed when the request finishes.
 */
public class HttpClient extends BaseHttpManager {

    /**
     * One instance per process; it keeps the application context, so no Activity is held past its
     * lifetime.
     */
    private static HttpClient instance;

    private HttpClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context of any later call is
     * ignored.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient(context);
        }
        return instance;
    }

    /** errorDialog: a failure message is shown in a dialog instead of a toast. */
    public void request(String path, boolean errorDialog, Map<String, Object> params, boolean toastErrors,
                        Context context, JsonCallback callback) {
        RequestConfig config = new RequestConfig().setUrl(path).setParams(params).setSilent(errorDialog)
                .setCallback(callback);
        config.setNeedLogin(toastErrors);
        send(config, context);
    }

    /** tag: the request's tag (for cancelling). */
    public void request(String path, String tag, Map<String, Object> params, boolean toastErrors,
                        Context context, JsonCallback callback) {
        RequestConfig config = new RequestConfig().setTag(tag).setUrl(path).setParams(params).setCallback(callback);
        config.setNeedLogin(toastErrors);
        send(config, context);
    }

    /** cached: the reply may come from the request cache (not used by the stand-in build). */
    public void request(String path, boolean errorDialog, Map<String, Object> params, boolean cached,
                        boolean toastErrors, Context context, JsonCallback callback) {
        // Delegates to the five-argument form; the cached flag is not passed on.
        request(path, errorDialog, params, toastErrors, context, callback);
    }

    /**
     * Only an Activity context can host toasts and dialogs, so it takes getWithToast; any other
     * context, such as a service's, takes getSilently.
     */
    private void send(RequestConfig config, Context context) {
        if (context instanceof Activity) {
            config.setActivity((Activity) context);
            getWithToast(config);
        } else {
            getSilently(config);
        }
    }
}
