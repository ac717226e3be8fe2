/*
 * Sends the app's HTTP requests through the shared NetworkManager and turns each reply into UI
 * feedback and callback calls. A public or protected entry point checks for a null config and
 * connectivity, then doRequest builds the URL, common headers, timeouts and body, and enqueues a
 * callback made by createCallback. That callback parses the reply's JSON "code", and the chosen
 * mode decides whether results go through handleResponse, dispatchResult or dispatchMessage. The
 * mode also decides whether a loading dialog, a loading or error view, toasts, or nothing is
 * shown. UI work is posted to the activity's UI thread or to a main-looper handler. Each outcome
 * also sets the static BaseActivity.isRequestSuccess flag.
 */
package com.hk515.patient.common.baseModule.request;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hk515.network.NetworkManager;
import com.hk515.network.call.CallWrapper;
import com.hk515.network.callback.HttpCallback;
import com.hk515.network.header.Headers;
import com.hk515.network.request.Request;
import com.hk515.network.utils.NetworkUtils;
import com.hk515.response.Response;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.common.ChannelUtil;
import com.hk515.patient.activity.common.update.UpgradeManager;
import com.hk515.patient.activity.user.login.manager.LoginHelper;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.entity.UserInfo;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpManager {

    private final String logTag = "BaseHttpManager";

    /**
     * 服务器出错
     */
    private final String serviceErrorMsg = "抱歉，服务请求失败，请稍后重试。";

    /**
     * 网络异常
     */
    private final String networkErrorMsg = "抱歉，网络异常，请稍后重试。";
    /**
     * Of these texts, the timeout and connection ones are picked in onError by exception type, and
     * noConnectionMsg is used when the device reports no network before a request is sent.
     */
    private final String noConnectionMsg = "无法连接网络,请检查您的手机网络设置。";
    private final String connectTimeoutMsg = "网络连接超时,请检查网络。";
    private final String responseTimeoutMsg = "网络响应超时,请检查网络。";
    private final String connectionErrorMsg = "网络链接异常，请检查网络。";
    /**
     * Display modes passed through to the callback. Default shows a loading dialog and toasts,
     * with-toast shows loading and error views with retry, and silent shows no UI and posts
     * results on the main handler.
     */
    private final int modeDefault = 1;
    private final int modeWithToast = 2;
    private final int modeSilent = 3;
    /**
     * Selects the HTTP method in doRequest. Every caller shown here passes FILTER_POST.
     */
    private final int FILTER_POST = 1;
    private final int FILTER_GET = 2;
    /**
     * Read by getUrlPrefix, the connectivity check, timeout choice and header building. No code in
     * this class ever assigns it.
     */
    protected Context context;
    /**
     * Bound to the main looper, so silent-mode callbacks and the upgrade dialog run on the UI
     * thread even when the config has no activity.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A config with caching enabled gets an empty prefix, so its URL is used as given. Otherwise
     * the base URL is put in front of it, as in getBaseUrl(context) + "home/x" giving
     * ".../patientapi/home/x".
     */
    protected String getUrlPrefix(RequestConfig requestConfig) {
        String prefix = requestConfig.isCacheEnabled() ? "" : getBaseUrl(context);
        return prefix;
    }

    /**
     * 取消某个请求
     *
     * @param requestTag 请求标签
     */
    public void cancel(String requestTag) {
        NetworkManager.getInstance().cancelByTag(requestTag);
    }

    /**
     * Cancels every pending request except four: the data-report URL, and three endpoints built on
     * the base URL that the HttpManager instance returns for the application context. Those four
     * calls keep running when other requests are dropped.
     */
    public void cancelAll() {
        String reportUrl = DataReportManager.getInstance().getReportUrl();
        String versionInfoUrl = HttpManager.getInstance(BaseApplication.getInstance()).getBaseUrl(BaseApplication.getInstance())
                + "home/queryAppVersionInfo";
        String imSessionTokenUrl = HttpManager.getInstance(BaseApplication.getInstance()).getBaseUrl(BaseApplication.getInstance())
                + "token/IM/imSessionToken";
        String imIdListUrl = HttpManager.getInstance(BaseApplication.getInstance()).getBaseUrl(BaseApplication.getInstance())
                + "token/IM/getIMIDList";
        NetworkManager.getInstance().cancelAllExcept(new String[]{reportUrl, versionInfoUrl, imSessionTokenUrl, imIdListUrl});
    }

    /**
     * 发送带提示Toast的POST请求
     */
    protected void getWithToast(final RequestConfig requestConfig) {
        // A null config returns quietly with no callback. When offline, a toast is shown and the
        // callback's onError gets the no-connection text. Online requests go out as a JSON POST in
        // default mode.
        if (null == requestConfig) {
            return;
        }
        //is Offline?
        if (!isOnline()) {
            ToastUtils.show(noConnectionMsg);
            notifyFailure(requestConfig, noConnectionMsg);
            return;
        }
        doRequest(requestConfig, modeDefault, FILTER_POST);
    }

    /**
     * 发送带提示Toast的POST请求
     */
    protected void postWithToast(final RequestConfig requestConfig) {
        if (null == requestConfig) {
            return;
        }
        //is Offline?
        if (!isOnline()) {
            ToastUtils.show(noConnectionMsg);
            // Besides the toast, an offline call also puts up the error view. Tapping its retry
            // button calls this method again with the same config.
            showRetry(requestConfig);
            notifyFailure(requestConfig, noConnectionMsg);
            return;
        }
        doRequest(requestConfig, modeWithToast, FILTER_POST);
    }

    /**
     * 发送不带提示Toast的POST请求
     */
    public void getSilently(final RequestConfig requestConfig) {
        // Same checks as the other entry points, but offline it only reports onError without a
        // toast. Online it sends in silent mode, so no loading or error UI is shown.
        if (null == requestConfig) {
            return;
        }
        if (!isOnline()) {
            notifyFailure(requestConfig, noConnectionMsg);
            return;
        }
        doRequest(requestConfig, modeSilent, FILTER_POST);
    }

    /**
     * Sets up the whole request before enqueueing: the trimmed URL (prefix plus path), common
     * headers, timeouts on the shared NetworkManager, and a mode-aware callback. The callback then
     * delivers the outcome on its own.
     */
    private void doRequest(final RequestConfig requestConfig, final int mode, int filter) {
        String url = (getUrlPrefix(requestConfig) + requestConfig.getUrl()).trim();
        AppLogger.debug(logTag, url);

        String content = "";
        Headers headers = buildCommonParams();
        configureTimeout(requestConfig);

        HttpCallback listener = createCallback(requestConfig, mode);

        try {
            switch (filter) {
                case FILTER_GET:
                    NetworkManager.getInstance().get(url)
                            .tag(requestConfig.getTag())
                            .addParams(requestConfig.getParams())
                            .enqueue(listener);
                    break;
                case FILTER_POST:
                    // The body is the explicit body string if one is set, otherwise the params
                    // serialised as JSON (see buildBody).
                    content = buildBody(requestConfig);
                    AppLogger.debug(logTag, content);

                    NetworkManager.getInstance().post(url)
                            .tag(requestConfig.getTag())
                            .setBody(content)
                            .addHeaders(headers)
                            .enqueue(listener);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A failure while building or enqueueing never reaches the config's callback. Only
            // non-silent modes see a toast with the service error text.
            AppLogger.debug(logTag, e != null ? e.getMessage() : "异常");
            if (mode != modeSilent) {
                ToastUtils.show(BaseHttpManager.this.serviceErrorMsg);
            }
        }
    }

    /**
     * Lets offline requests report through the same onError path that network errors use. A config
     * without a callback gets no notice at all.
     */
    private void notifyFailure(RequestConfig requestConfig, String message) {
        if (requestConfig.getCallback() != null) {
            requestConfig.getCallback().onError(message);
        }
    }

    /**
     * Logs the raw reply body, code and message under the given label. A null response is skipped.
     */
    private void logResponse(String tag, Response response) {
        if (null != response) {
            AppLogger.debug(logTag, tag + ", data:" + response.getEncoding() + "code:" + response.getCode() + "msg:"
                    + response.getMessage());
        }
    }

    /**
     * Builds the per-request listener. Both mode and requestConfig are captured, so every reply is
     * routed back into this manager's dispatch methods for that one config.
     */
    private HttpCallback createCallback(final RequestConfig requestConfig, final int mode) {
        HttpCallback listener = new HttpCallback() {

            @Override
            public void onStart(Request request) {
                // Default mode shows the loading dialog only when there is an activity and a
                // non-empty getErrorMessage(). That value is used as the loading text, so a config
                // without it shows no dialog.
                if (mode == modeDefault) {
                    if (requestConfig.getActivity() != null && !StringUtils.isEmpty(requestConfig.getErrorMessage())) {
                        StatusViewUtils.showLoading(requestConfig, requestConfig.getErrorMessage());
                    }
                } else if (mode == modeWithToast) {
                    if (requestConfig.getView() != null) {
                        StatusViewUtils.showLoadingView(requestConfig.getView());
                    }
                }
            }

            @Override
            public void onFinish(CallWrapper call, Response response, Exception e) {
                // Only default mode, where onStart may have shown a dialog, dismisses it here.
                // View-based loading is cleared by handleResponse or replaced by the error view.
                if (mode == modeDefault && requestConfig.getActivity() != null) {
                    dismissLoading(requestConfig);
                }
            }

            @Override
            public void onSuccess(CallWrapper call, Response response) {
                logResponse("onSuccess", response);
                if (response != null) {
                    // The reply body must be a JSON object. A null body or null response does
                    // nothing, and a body that doesn't parse falls to the JSONException branch
                    // below.
                    String encoding = response.getEncoding();
                    try {
                        if (encoding != null) {
                            JSONObject jsonObject = new JSONObject(encoding);
                            // A JSON reply without a "code" key matches no branch, so neither the
                            // callback nor any UI is ever told about it.
                            if (jsonObject.has("code")) {
                                int code = jsonObject.getInt("code");
                                String message = jsonObject.has("msg") ? jsonObject.optString("msg") : "";
                                if (code == 0) {
                                    // 请求成功
                                    BaseActivity.isRequestSuccess = true;
                                    handleResponse(jsonObject, requestConfig, mode);
                                } else {
                                    // 请求失败
                                    BaseActivity.isRequestSuccess = false;
                                    // Code 10016 or 10017 with an activity sends the user to the
                                    // login screen. dispatchResult still runs afterwards with the
                                    // server's message.
                                    if ((code == 10016 || code == 10017 ) && requestConfig.getActivity() != null ) {
                                        LoginHelper.redirectToLogin(requestConfig.getActivity());
                                    } else if(code == 99999 && null != requestConfig.getActivity()) {//有更新
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                UpgradeManager.getInstance().showUpgradeDialog(requestConfig.getActivity(), jsonObject);
                                            }
                                        });
                                        // Clearing needLogin after posting the upgrade dialog
                                        // stops dispatchResult from also showing a toast. The flag
                                        // stays false on this config for any later retry.
                                        requestConfig.setNeedLogin(false);
                                    }

                                    // On a non-zero code the whole reply object, not its "data"
                                    // field, is passed as data, so callers' onSuccess sees the
                                    // full JSON.
                                    dispatchResult(requestConfig, jsonObject, message, mode);
                                }
                            }
                        }
                    } catch (JSONException je) {
                        BaseActivity.isRequestSuccess = false;
                        // A body that isn't valid JSON is reported through the same failure path,
                        // with a null data object and a parse-error text.
                        dispatchResult(requestConfig, null, "数据解析异常，请稍后重试！", mode);
                    }
                }
            }

            @Override
            public void onError(CallWrapper call, Response response, Exception e) {
                BaseActivity.isRequestSuccess = false;
                logResponse("onError:" + requestConfig.getUrl() + "; msg:" + e.getMessage(), response);
                // Starts from the generic network text and narrows it by exception type. For
                // example, a SocketTimeoutException gives the response-timeout text, while an
                // exception of any type not listed keeps the generic one.
                String message = BaseHttpManager.this.networkErrorMsg;
                if (e instanceof ConnectTimeoutException) {
                    message = BaseHttpManager.this.connectTimeoutMsg;
                } else if (e instanceof SocketTimeoutException) {
                    message = BaseHttpManager.this.responseTimeoutMsg;
                } else if (e instanceof ConnectException) {
                    message = BaseHttpManager.this.connectionErrorMsg;
                }
                // A cancelled call has needLogin cleared, so dispatchMessage still calls onError
                // but shows no toast.
                if(call != null && call.call != null && call.call.isCanceled())
                {
                    requestConfig.setNeedLogin(false);
                }
                dispatchMessage(requestConfig, message, mode);
            }

            @Override
            public void onFailure(CallWrapper call, Response response) {
                BaseActivity.isRequestSuccess = false;
                logResponse("onFail:" + requestConfig.getUrl(), response);
                // Server-side failures carry no parsed data, so dispatchResult gets null data and
                // the fixed service error text.
                dispatchResult(requestConfig, null, BaseHttpManager.this.serviceErrorMsg, mode);
            }

        };
        return listener;
    }

    /**
     * Needs a non-null activity. onFinish checks for one before calling this.
     */
    private void dismissLoading(final RequestConfig requestConfig) {
        requestConfig.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusViewUtils.dismissLoading();
            }
        });
    }

    private void handleResponse(final JSONObject jsonObject, final RequestConfig requestConfig, final int
            mode) throws JSONException {
        JSONObject data = null;
        // A missing or non-object "data" field is logged and left null, and the success callback
        // still fires with the full reply.
        try {
            data = jsonObject.getJSONObject("data");
        } catch (Exception e) {
            AppLogger.error(e.getMessage());
        }
        String msg = "";
        if (jsonObject.has("msg")) {
            msg = jsonObject.getString("msg");
        }

        // Silent mode needs no activity. It posts the success callback on the main handler and
        // skips any view handling.
        if (mode == modeSilent) {
            final JSONObject data2 = data;
            final String msg2 = msg;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (requestConfig.getCallback() != null) {
                        requestConfig.getCallback().onSuccessWithData(data2, jsonObject, msg2);
                    }
                }
            });
            return;
        }
        // In the other modes, success is delivered only through an activity, so a config without
        // one never sees onSuccessWithData.
        if (requestConfig.getActivity() != null) {
            final JSONObject data2 = data;
            final String msg2 = msg;
            requestConfig.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mode == modeWithToast && requestConfig.getView() != null && requestConfig.isShowLoading()) {
                        StatusViewUtils.hideStatusView(requestConfig.getView());
                    }
                    if (requestConfig.getCallback() != null) {
                        requestConfig.getCallback().onSuccessWithData(data2, jsonObject, msg2);
                    }
                }
            });
        }
    }

    /**
     * Routes a server-level outcome, whether an error code, a parse error or an HTTP failure, to
     * UI feedback and then to the callback's onSuccess, according to the mode.
     */
    private void dispatchResult(final RequestConfig requestConfig, final JSONObject data, final String message,
                                int mode) {
        if (mode == modeDefault) {
            // In default mode a config flagged silent, with an activity and a non-empty message,
            // gets a one-button dialog instead of a toast.
            if (requestConfig.getActivity() != null && requestConfig.isSilent()) {
                if (!StringUtils.isEmpty(message)) {
                    requestConfig.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showSingleButtonDialog(requestConfig.getActivity(), message, "确定",
                                    null);
                        }
                    });
                } else if (requestConfig.isNeedLogin()) {
                    // This branch runs only when the message is empty, so the toast always falls
                    // back to the service error text.
                    showToast(requestConfig, !StringUtils.isEmpty(message) ? message : serviceErrorMsg);
                }
            } else if (requestConfig.isNeedLogin()) {
                showToast(requestConfig, !StringUtils.isEmpty(message) ? message : serviceErrorMsg);
            }
            // The callback's onSuccess is called here even though the server reported a failure.
            // Callers must check the message or data to tell the two apart.
            if (requestConfig.getCallback() != null && requestConfig.getActivity() != null) {
                requestConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig.getCallback().onSuccess(data, message);
                    }
                });
            }
        } else if (mode == modeWithToast) {
            if (requestConfig.isNeedLogin()) {
                showToast(requestConfig, !StringUtils.isEmpty(message) ? message : serviceErrorMsg);
            }
            // The error view's retry button shows loading again and resends through postWithToast,
            // reusing this config with any needLogin change already made to it.
            if (requestConfig.getActivity() != null && requestConfig.getView() != null) {
                requestConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StatusViewUtils.showErrorView(requestConfig.getView(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatusViewUtils.showLoadingView(requestConfig.getView());
                                        postWithToast(requestConfig);
                                    }
                                });
                    }
                });
            }
            if (requestConfig.getCallback() != null && requestConfig.getActivity() != null) {
                requestConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig.getCallback().onSuccess(data, message);
                    }
                });
            }
        } else if (mode == modeSilent) {
            // Silent mode shows nothing and only forwards the outcome on the main handler, without
            // needing an activity.
            if (requestConfig.getCallback() != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        requestConfig.getCallback().onSuccess(data, message);
                    }
                });
            }
        }
    }

    /**
     * Handles transport errors from onError. It mirrors dispatchResult but calls the callback's
     * onError, and shows a toast only when needLogin is still true.
     */
    private void dispatchMessage(final RequestConfig requestConfig, final String message, int mode) {
        if (mode == modeDefault) {
            if (requestConfig.isNeedLogin()) {
                showToast(requestConfig, message);
            }
            if (requestConfig.getCallback() != null && requestConfig.getActivity() != null) {
                requestConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig.getCallback().onError(message);
                    }
                });
            }
        } else if (mode == modeWithToast) {
            if (requestConfig.isNeedLogin()) {
                showToast(requestConfig, message);
            }
            if (requestConfig.getActivity() != null && requestConfig.getView() != null) {
                requestConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StatusViewUtils.showErrorView(requestConfig.getView(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatusViewUtils.showLoadingView(requestConfig.getView());
                                        postWithToast(requestConfig);
                                    }
                                });
                    }
                });
            }
            if (requestConfig.getCallback() != null && requestConfig.getActivity() != null) {
                requestConfig.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig.getCallback().onError(message);
                    }
                });
            }
        } else if (mode == modeSilent) {
            if (requestConfig.getCallback() != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        requestConfig.getCallback().onError(message);
                    }
                });
            }
        }
    }

    /**
     * Picks timeouts in seconds from the network type number. For example, type 2 gives connect 20
     * and read 20, while any type not listed keeps connect 15 and sets read 15. Both are set on
     * the shared NetworkManager before each request is enqueued.
     */
    private void configureTimeout(RequestConfig requestConfig) {
        int connectionTimeOut = 15;
        int readTimeOut = 12;
        switch (NetworkUtils.getNetworkType(context)) {
            case 1:
            case 4:
                connectionTimeOut = 12;
                break;
            case 2:
                readTimeOut = 20;
                connectionTimeOut = 20;
                break;
            case 3:
                readTimeOut = 15;
                break;
            default:
                readTimeOut = 15;
                break;
        }
        NetworkManager.getInstance().setConnectTimeout(connectionTimeOut * 1000);
        // The read timeout is doubled when converted to milliseconds, so read 15 becomes 30000 ms
        // and read 20 becomes 40000 ms, while the connect timeout is not doubled.
        NetworkManager.getInstance().setReadTimeout(readTimeOut * 1000 * 2);

    }

    /**
     * Builds the fixed request headers: app and API version, app type, channel, client type,
     * device UUID, SDK level and city id. These go with POST requests from doRequest and GET
     * requests from sendRequest.
     */
    private Headers buildCommonParams() {
        Headers header = new Headers();
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // The token header is added only for a logged-in user with a non-empty login token.
        // Anonymous requests simply omit it.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getLoginToken())) {
            header.put("token", userInfo.getLoginToken());
        }
        header.put("apiVer", 1 + "");
        header.put("appType", "4");
        header.put("appVer", AppUtil.getVersionCode(context) + "");
        header.put("appSrc", ChannelUtil.getChannelValue(context, "420000"));
        header.put("cType", "1");
        header.put("osUUID", DeviceUtil.getDeviceUuid(context));
        header.put("osVer", Build.VERSION.SDK);
        header.put("cityId", LocationUtil.getLocationCityId(context));
        return header;
    }

    /**
     * An explicit body string takes priority. Otherwise the params map becomes a JSON object
     * string, so {a=1} gives {"a":1}, and a null params map gives an empty body.
     */
    private String buildBody(RequestConfig requestConfig) {
        String content = "";
        String body = requestConfig.getBody();
        if (body != null && !"".equals(body)) {
            content = body;
        } else {
            Map<String, Object> params = requestConfig.getParams();
            if (params != null) {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    content = jsonObject.toString();
                }
            }
        }
        return content;
    }

    /**
     * Relies on AppUtil's availability check using the context field.
     */
    private boolean isOnline() {
        return !AppUtil.isNetworkUnavailable(context);
    }

    /**
     * Only a config with a view gets the error view. The retry click shows the loading view and
     * resends through postWithToast.
     */
    private void showRetry(final RequestConfig requestConfig) {
        if (requestConfig.getView() != null) {
            StatusViewUtils.showErrorView(requestConfig.getView(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatusViewUtils.showLoadingView(requestConfig.getView());
                            postWithToast(requestConfig);
                        }
                    });
        }
    }

    /**
     * Toasts go through the activity's UI thread, so a config without an activity shows no toast.
     */
    private void showToast(final RequestConfig requestConfig, final String message) {
        if (requestConfig.getActivity() != null) {
            requestConfig.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(message);
                }
            });
        }
    }


    /**
     * Sends through sendRequest as a GET with params and the common headers, using the config's
     * own listener rather than this class's mode-aware callback.
     */
    public void postSilently(final RequestConfig requestConfig) {
        sendRequest(requestConfig, modeWithToast);
    }

    /**
     * The offline and null checks match the other entry points, including an offline toast. After
     * that, the caller-supplied DefaultHttpCallback gets the outcome directly, and none of this
     * class's loading, toast or dispatch logic runs.
     */
    private void sendRequest(final RequestConfig requestConfig, final int mode) {
        if (null == requestConfig) {
            return;
        }
        //is Offline?
        if (!isOnline()) {
            ToastUtils.show(noConnectionMsg);
            notifyFailure(requestConfig, noConnectionMsg);
            return;
        }
        String url = (getUrlPrefix(requestConfig) + requestConfig.getUrl()).trim();

        AppLogger.debug(logTag, url);
        if (null != requestConfig.getParams()) {
            AppLogger.debug(logTag, requestConfig.getParams().toString());
        }

        Headers headers = buildCommonParams();

        configureTimeout(requestConfig);

        // The listener comes straight from the config. All reply parsing and UI for this path is
        // left to that object.
        DefaultHttpCallback listener = requestConfig.getListener();
        try {

            switch (mode) {
                // Silent mode enqueues nothing here, so no request is sent and the listener is
                // never called.
                case modeSilent:
                    break;
                case modeWithToast:
                    NetworkManager.getInstance().get(url)
                            .tag(requestConfig.getTag())
                            .addParams(requestConfig.getParams())
                            .addHeaders(headers)
                            .enqueue(listener);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            AppLogger.debug(logTag, e != null ? e.getMessage() : "异常");
            ToastUtils.show(serviceErrorMsg);
        }
    }

    /**
     * A null context always gets the release host. With the debug flag set, the host comes from
     * the stored test URL preference, with a staging default, and otherwise from the release host.
     */
    public static String getBaseUrl(Context context) {
        String url = "https://service.example/";
        if (null != context) {
            if (ValidationMessages.debug) {
                url = PreferenceUtils.getString(context, "KEY_TEST_URL", "http://staging.service.example/");
            } else {
                url = "https://service.example/";
            }
        }
        // Every base URL ends in "patientapi/", so request paths are given relative to it, for
        // example "home/queryAppVersionInfo".
        return url + "patientapi/";

    }

}
