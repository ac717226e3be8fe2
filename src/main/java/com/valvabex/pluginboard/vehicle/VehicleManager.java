/*
 * Connects a hybrid web page to native features for one plugin session. These include location,
 * browser overlays, web dialogs, pickers, action sheets, loading indicators, cookies, preferences,
 * token checks, encryption and certificate calls. The constructor fixes the plugin's identifiers
 * and config strings, and later methods forward them to PluginBridge, the PluginVehicleManager
 * singleton and other helpers. Most UI methods post their work to the activity's UI thread and
 * return an empty string or null at once. Their results reach the page later as JavaScript calls
 * built from caller-supplied function names. The stored plugin callback is delivered at most once
 * by handleNotification or finishWithResult and is then set to null, while loading texts are
 * queued in pendingMessages and drained one by one by queueRunner.
 */
package com.valvabex.pluginboard.vehicle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.valvabex.base.model.NotificationData;
import com.valvabex.base.model.PendingMessage;
import com.valvabex.common.device.AppInfo;
import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.base.util.CookieState;
import com.jallelia.sdk.common.utils.PAGPSLocationUtil;
import com.valvabex.base.util.LogUtil;
import com.valvabex.base.dialog.PageDialog;
import com.jallelia.sdk.common.widget.PALoading;
import com.valvabex.crypto.CryptoUtil;
import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.hybridframe.bridge.LaunchLoadingManager;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.view.LoadingView;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.pluginboard.cert.CertFacade;
import com.valvabex.pluginboard.bwm.BrowserWindowHost;
import com.valvabex.pluginboard.portals.PermissionCheckCallback;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.pluginboard.portals.PluginBridge;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.pluginboard.vehicle.brower.BrowserPage;
import com.valvabex.pluginboard.vehicle.brower.BrowserListener;
import com.valvabex.pluginboard.vehicle.baseplugin.QrcodeVehicle;
import com.valvabex.pluginboard.tools.TripleDES;
import com.valvabex.pluginboard.view.PopWindow;
import com.valvabex.pluginboard.view.SelectorWindow;
import com.valvabex.spileboard.R;
import com.paic.zhifu.wallet.activity.jni.JniUtils;
import com.braratra.dialog.WebViewDialog;
import com.common.device.util.DeviceIdUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VehicleManager implements WebViewDialog.CloseListener, PageDialog.Listener {

    /**
     * Activity given at construction. finishWithResult uses it to choose the thread for delivering
     * the result, and launchFramework and getPmInfo use it instead of their own context arguments.
     */
    private Activity activity;

    private String pluginId;

    private String appId;

    private String appKey;
    private String frameworkId;

    private String configJson;

    private String pluginVer;

    private String sdkVer;

    /**
     * Result receiver for the plugin. Every delivery path sets it to null afterwards, so only the
     * first success, failure or finish result reaches it.
     */
    private Portals.PAFPluginCallback pluginCallback;

    private PluginBridge portalHandler;

    private PALoading loadingDialog;

    private LoadingView customDialog;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built this manager.
     * It runs queueRunner and the delayed steps of waitThenExecute.
     */
    private Handler handler;

    /**
     * 用于存放等候显示的载入信息
     */
    private ArrayList pendingMessages;

    /**
     * Last URL accepted by openPage and the time it was accepted, used only for openPage's repeat
     * filter.
     */
    private String lastRequest;
    private long lastRequestTime;

    private final boolean isDebug;
    /**
     * Most recent PageDialog opened by handleNotification. The click listeners below dismiss
     * whatever this field holds when they fire, not the dialog they were created for.
     */
    PageDialog dialog;
    /**
     * Set to the notification type each time handleNotification opens a PageDialog.
     */
    String pendingAction;

    /**
     * Stores every argument as given, without checks. The handler is bound to the calling thread,
     * which is normally the UI thread.
     */
    public VehicleManager(Activity activity, String pluginId, String appId, String key, String fId,
                          String configJson, String pluginVer, String sdkVer, Portals.PAFPluginCallback callback,
                          boolean isDebug, PluginBridge portalHandler) {
        this.activity = activity;
        this.pluginId = pluginId;
        this.appId = appId;
        this.appKey = key;
        this.frameworkId = fId;
        this.configJson = configJson;
        this.pluginVer = pluginVer;
        this.sdkVer = sdkVer;
        pluginCallback = callback;
        this.portalHandler = portalHandler;
        this.isDebug = isDebug;
        handler = new Handler();
    }

    /**
     * Returns a JSON string with the first two entries of the location array as latitude and
     * longitude. When there is no location or any exception occurs, it returns an empty object
     * "{}".
     */
    public String getLocation(final LightCordovaActivity activity) {
        JSONObject result = new JSONObject();
        try {
            String[] location = PAGPSLocationUtil.getGPSLocation(activity, null);

            if (location != null) {
                result.put("latitude", location[0]);
                result.put("longitude", location[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public String openBrowser(final Activity activity, String url, final BrowserListener type, final String title,
                              final String header) {
        final String finalUrl = url;

        // The activity must be a PafHybridframeActivity, or the cast inside the posted task throws
        // on the UI thread rather than in the caller.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BrowserPage page = new BrowserPage(activity, finalUrl, type, title, header);
                ((PafHybridframeActivity) activity).showOverlay(page);
            }
        });
        // Returns before the overlay exists, because the page is built later on the UI thread.
        return "";
    }

    /**
     * Opens a browser window of the given size on the UI thread and returns null at once.
     */
    public String showBwmView(final Activity activity, final String url, final int width, final int height) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BrowserWindowHost(activity).show(url, width, height);

            }
        });
        return null;
    }

    public String getSessionValue(String key) {
        // Session values live in the PluginVehicleManager singleton, so they are shared by every
        // manager in the process rather than kept per instance.
        return PluginVehicleManager.getInstance().getValue(key);
    }

    public String putSessionValue(String key, String value) {
        PluginVehicleManager.getInstance().setValue(key, value);
        return "";
    }

    public String getPref(Context context, String key) {
        // Reads from the private preferences file "spileBoard". A missing key yields an empty
        // string.
        SharedPreferences sharedPreferences = context.getSharedPreferences("spileBoard", context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public String putPref(Context context, String k, String v) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("spileBoard", context.MODE_PRIVATE);
        // apply() writes to disk in the background, but a getPref call right after it in the same
        // process already sees the new value from the in-memory cache.
        sharedPreferences.edit().putString(k, v).apply();

        return "";
    }

    public String getAccessToken(final LightCordovaActivity activity, boolean bizLogin) {
        // Delegates to the bridge with this plugin's id and version, and returns the token text
        // unchanged.
        final String cookie = portalHandler.fetchToken(activity, pluginId, pluginVer, bizLogin);

        return cookie;
    }

    /**
     * True only when the text parses as a JSON object whose canChangeUser field equals "01",
     * ignoring case. A missing field defaults to "00", and empty or non-JSON input also gives
     * false.
     */
    private boolean canChangeUser(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(cookie);
            String str = json.optString("canChangeUser", "00");
            if ("01".equalsIgnoreCase(str)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when rCode is 1000. optInt returns 0 for a missing field and also converts numeric
     * strings, so {"rCode":"1000"} counts as success while {} does not.
     */
    private boolean isSuccess(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(cookie);
            int code = json.optInt("rCode");
            if (code == 1000) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ends the plugin with {"rCode":"-999","targetUrl":...}. finishWithResult delivers this to the
     * plugin callback and finishes the activity.
     */
    private void notifyTokenInvalid(LightCordovaActivity activity, String targetUrl) {
        JSONObject errorJson = new JSONObject();

        try {
            errorJson.put("rCode", "-999");
            errorJson.put("targetUrl", targetUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("VehicleManager", "Token未通过验证，请去登录");

        finishWithResult(activity, errorJson.toString());
    }

    public String getWalletPackageInfo(LightCordovaActivity activity) {
        PackageManager p = activity.getPackageManager();
        String version = "";
        try {
            // Looks up a fixed wallet package. If it is not installed, the swallowed exception
            // leaves the version as an empty string.
            PackageInfo info = p.getPackageInfo("com.paic.zhifu.wallet.activity", PackageManager.GET_ACTIVITIES);
            version = info.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    public String launchWallet(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String result = "";
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // entry. In that case nothing starts, and the method returns an empty string either way.
        Intent it = packageManager.getLaunchIntentForPackage("com.paic.zhifu.wallet.activity");
        if (it != null) {
            context.startActivity(it);
        }
        return result;
    }

    public String getConfigJson() {
        return configJson;
    }

    public String getSessionId() {
        return PluginVehicleManager.getInstance().getSessionId();
    }

    public String getPluginVer() {
        return pluginVer;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    /**
     * url must not be null, because equals is called on it before anything else.
     */
    public String openPage(final Activity activity, final String url, final String title, final String header, final String callbackId, final int type) {
        long currentTime = System.currentTimeMillis();
        // ignore a repeated request for the same url within 500 ms
        if (url.equals(lastRequest) && currentTime - lastRequestTime < 500) {
            return "";
        }
        // Updated only when a request is accepted, so dropped calls do not extend the window. For
        // the same URL at 1000, 1300 and 1600 ms, the second call is dropped (300 < 500) and the
        // third is accepted (600 ≥ 500).
        lastRequest = url;
        lastRequestTime = currentTime;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // type 1 shows the blank cover; any other value hides it.
                if (activity instanceof LightCordovaActivity) {
                    ((LightCordovaActivity) activity).setBlankVisible(type == 1);
                }
                // The framework's result comes back later and is stored as pending JS of the form
                // callbackId(literal). toJsLiteral decides whether the result is inserted raw or
                // as a quoted string.
                portalHandler.invokeFramework(activity, url, frameworkId, configJson, title, header, new Portals.PAFPluginCallback() {
                    @Override
                    public void onPluginCallback(String result) {
                        ((PafHybridframeActivity) activity).setPendingJs(callbackId + "(" + toJsLiteral(result) + ")");
                    }
                });
            }
        });
        return "";
    }

    /**
     * Same framework launch as openPage, but with no repeat filter, no thread switch and a
     * caller-supplied callback.
     */
    public String callFramework(Activity activity, String url, String title, String header, Portals.PAFPluginCallback callback) {
        portalHandler.invokeFramework(activity, url, frameworkId, configJson, title, header, callback);
        return "";
    }

    public String getCommonParams(Context context) {
        // Starts from the device and app info object and adds the plugin's identifiers. A
        // JSONException is only printed, and the entries added so far are returned.
        JSONObject json = AppInfo.getCommonInfo(context);
        try {
            json.put("", appId);
            json.put("", appKey);
            json.put("plugId", pluginId);
            json.put("", pluginId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String logMessage(Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the message on the UI thread; the method itself returns null at once.
                LogUtil.show(activity, msg);
            }
        });
        return null;
    }

    /**
     * Expects JSON with title (a fixed label by default), selectString, a content array and
     * defaultSelect (0 by default). A parse error keeps the defaults plus whatever was read before
     * the error.
     */
    public String showPickerDialog(final PafHybridframeActivity activity, final String json) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectorWindow dialog = new SelectorWindow(activity);
                List<String> content = new ArrayList<String>();
                String title = null;
                String selectString = null;
                int defaultSelect = 0;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    title = jsonObject.optString("title", "选择银行卡类别");
                    selectString = jsonObject.optString("selectString");
                    JSONArray data = jsonObject.optJSONArray("content");
                    defaultSelect = jsonObject.optInt("defaultSelect");
                    if (data != null) {
                        int count = data.length();
                        for (int i = 0; i < count; i++) {
                            content.add(data.optString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // All settings are applied before showWindow, so the window opens with the default
                // row already selected.
                dialog.setCurrentSelected(defaultSelect);
                dialog.setLayoutType(1, content);
                dialog.showTitle(title);
                final String finalSelectString = selectString;
                dialog.listenSelectedChanged(new SelectorWindow.OnSelectedChangedListener() {
                    @Override
                    public void onSelectedChanged(int selectedItemPosition) {
                        if (!TextUtils.isEmpty(finalSelectString)) {
                            // For selectString "onPick" and position 2 this runs "onPick(2);".
                            // With an empty selectString no JS runs, but the picker still works.
                            String js = "" + finalSelectString + "(" + selectedItemPosition + ");";
                            activity.execJsNow(js);
                        }
                    }
                });
                dialog.showWindow();
            }
        });


        return null;
    }

    /**
     * Builds views directly on the calling thread without runOnUiThread, so this must be called on
     * the UI thread. Each content entry becomes a 45dp row followed by a 1px divider.
     */
    public String showActionSheet(final PafHybridframeActivity activity, JSONObject object) {
        JSONArray data = object.optJSONArray("content");
        String text = object.optString("text");
        String selectString = object.optString("selectString");

        final PopWindow sheet = new PopWindow();
        LinearLayout contentView = new LinearLayout(activity);

        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.parseColor(""));

        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, activity.getResources().getDisplayMetrics()));

        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, activity.getResources().getDisplayMetrics()));

        // Padding is one eighth of 45dp. At density 2, 45dp is 90px and 90 >> 3 gives 11px on
        // every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, activity.getResources().getDisplayMetrics()) >> 3;

        if (data != null) {
            for (int i = 0, count = data.length(); i < count; i++) {
                final TextView itemView = new TextView(activity);
                itemView.setGravity(Gravity.CENTER);
                itemView.setTextColor(Color.BLACK);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                itemView.setText(data.optString(i));
                itemView.setSingleLine();
                itemView.setEllipsize(TextUtils.TruncateAt.END);
                itemView.setPadding(padding, padding, padding, padding);
                itemView.setBackgroundColor(Color.WHITE);
                final int index = i;
                final String finalSelectString = selectString;
                // A tap hides the sheet first and then runs selectString(index);, for example
                // "onSheet(0);" for the first row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sheet.hide();
                        if (!TextUtils.isEmpty(finalSelectString)) {
                            String js = "" + finalSelectString + "(" + index + ");";
                            activity.execJsNow(js);
                        }
                    }
                });

                contentView.addView(itemView, itemLayoutParams);

                TextView divider = new TextView(activity);
                divider.setBackgroundColor(Color.parseColor(""));
                contentView.addView(divider, dividerLayoutParams);
            }
        }

        // The optional text adds a separate bottom row with a 10dp gap above it, which only hides
        // the sheet and reports no index.
        if (!TextUtils.isEmpty(text)) {
            TextView itemView = new TextView(activity);
            itemView.setText(text);
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(Color.BLACK);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            itemView.setSingleLine();
            itemView.setEllipsize(TextUtils.TruncateAt.END);
            itemView.setPadding(padding, padding, padding, padding);
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheet.hide();
                }
            });

            LinearLayout.LayoutParams itemLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, activity.getResources().getDisplayMetrics()));

            itemLayoutParams2.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());

            contentView.addView(itemView, itemLayoutParams2);
        }

        // Setting a listener makes the container clickable, so taps on its gaps are consumed by it
        // instead of reaching views beneath.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        sheet.show(activity, contentView);

        return null;
    }

    @android.webkit.JavascriptInterface
    public String loading(final Activity activity, final String action, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("func:" + action + ", content:" + content);
                // Cancels any queue step still waiting, so a new call stops the previous sequence
                // from advancing.
                handler.removeCallbacks(queueRunner);
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("show")) {
                        pendingMessages = new ArrayList();
                        // A single message with zero delay, so it appears on the next pass of the
                        // loop.
                        pendingMessages.add(new PendingMessage(content, 0));
                        showLoading(activity, pendingMessages);
                    } else if (action.equals("batch_show")) {
                        JSONArray array = new JSONArray();
                        array.put("sting1").put("string2");
                        JSONObject o = new JSONObject();
                        try {
                            o.put("content", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("test", o.toString());
                        pendingMessages = new ArrayList();
                        try {
                            // content must hold parallel "content" and "time" arrays, with times
                            // in milliseconds. A missing time entry reads as 0, and a missing
                            // "time" array throws inside the try.
                            JSONObject jsonObject = new JSONObject(content);
                            JSONArray text = jsonObject.optJSONArray("content");
                            JSONArray times = jsonObject.optJSONArray("time");
                            for (int i = 0, count = text.length(); i < count; i++) {
                                PendingMessage msg = new PendingMessage(text.optString(i), times.optLong(i));
                                pendingMessages.add(msg);
                            }
                        } catch (Exception e) {
                            // On any parse failure the queue is replaced by one message carrying
                            // the exception text.
                            pendingMessages.clear();
                            pendingMessages.add(new PendingMessage(e.getMessage(), 0));
                            showLoading(activity, pendingMessages);
                        }
                        showLoading(activity, pendingMessages);
                    } else if (action.equals("hide")) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                }
            }
        });

        return null;
    }

    @android.webkit.JavascriptInterface
    public String loadingWithCustomDialog(final Activity activity, final String action, final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "show":
                            if (customDialog == null) {
                                customDialog = new LoadingView(activity);
                            }
                            customDialog.show();
                            break;
                        case "batch_show":
                            break;
                        case "hide":
                            if (customDialog != null && customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                            break;
                    }
                }
            }
        });
        return null;
    }

    /**
     * The list argument is not read; queueRunner always works on the pendingMessages field.
     */
    private void showLoading(Activity activity, ArrayList pendingMessages) {
        if (loadingDialog == null) {
            loadingDialog = new PALoading(activity);
        }
        // Stops the queue when the dialog is dismissed, so later steps do not show text on a
        // dismissed or dropped dialog.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (handler != null) {
                    handler.removeCallbacks(queueRunner);
                }
            }
        });
        // Delay 0 starts draining on the next pass of the handler's loop rather than inside this
        // call.
        handler.postDelayed(queueRunner, 0);
    }

    /**
     * Shows the head message, schedules itself after that message's delay, then removes the head.
     * For [("A",2000),("B",0)], A shows, B replaces it 2000 ms later, and B stays visible until
     * hide or dismissal because the queue is then empty.
     */
    private Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                PendingMessage message = (PendingMessage) pendingMessages.get(0);
                loadingDialog.show(message.text, false, false);
                handler.postDelayed(queueRunner, message.delayMs);
                pendingMessages.remove(0);
            }
        }
    };

    /**
     * Same effect as the "hide" action, but runs on the calling thread.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * NotificationData parses the raw text. "success" and "fail" are handled identically on the
     * calling thread, and every other type opens a PageDialog on the UI thread with this manager
     * as its listener.
     */
    public String handleNotification(final Activity activity, String notification) {
        LogUtil.log("notification:" + notification);
        final NotificationData notificationData = new NotificationData(notification);
        if ("success".equals(notificationData.type)) {
            dismissLoading();
            if (pluginCallback != null) {
                // Delivered once and cleared, so a later finishWithResult does not report a second
                // result.
                pluginCallback.onPluginCallback(notificationData.data);
                pluginCallback = null;
            }
            if (activity instanceof LightCordovaActivity) {
                ((LightCordovaActivity) activity).closeActivity(false);
            }
        } else if ("fail".equals(notificationData.type)) {
            dismissLoading();
            if (pluginCallback != null) {
                pluginCallback.onPluginCallback(notificationData.data);
                pluginCallback = null;
            }
            if (activity instanceof LightCordovaActivity) {
                ((LightCordovaActivity) activity).closeActivity(false);
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new PageDialog(activity, R.style.paf_dialog);
                    pendingAction = notificationData.type;
                    dialog.show(notificationData, VehicleManager.this, activity);
                }
            });
        }
        return null;
    }

    /**
     * Required by PageDialog.Listener; notifications from the dialog are ignored here.
     */
    @Override
    public void onNotification(NotificationData data) {
    }

    /**
     * Required listener hook with nothing to do on dismissal.
     */
    @Override
    public void onDialogDismissed(DialogInterface dialog) {
    }

    /**
     * Returns an empty string when any argument is empty. The literal text "null" passes that
     * check and is then turned into an empty string before encryption.
     */
    public String encrypt(String signature, String timestamp, String pan, String data) {
        String reply = "";
        try {
            if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(pan) || TextUtils.isEmpty(data)) {
                return "";
            }

            signature = signature.equals("null") ? "" : signature;
            timestamp = timestamp.equals("null") ? "" : timestamp;
            pan = pan.equals("null") ? "" : pan;
            data = data.equals("null") ? "" : data;
            reply = CryptoUtil.encrypt(signature, timestamp, pan, data);
        } catch (Exception | Error e) {
        }
        return reply;
    }

    /**
     * Same as openWebPage with an empty callback name.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public String openUrl(final Activity activity, String url, String header, String title, String configStr, boolean showBlank) {
        return openWebPage(activity, url, header, title, configStr, showBlank, "");
    }

    /**
     * The web dialog is sized to the activity's content area only when the config's screenLayout
     * is "areaFrame", which requires a PafHybridframeActivity; otherwise -1 is passed for both
     * width and height.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public String openWebPage(final Activity activity, final String url, final String header, final String title, final String configStr, final boolean showBlank, final String callbackName) {
        LogUtil.log("load: url:" + url + ", header:" + header + ", title:" + title);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewDialog.DialogConfig config = new WebViewDialog.DialogConfig("");
                if (!TextUtils.isEmpty(configStr)) {
                    config = new WebViewDialog.DialogConfig(configStr);
                }
                int width;
                int height;
                if ("areaFrame".equals(config.screenLayout)) {
                    width = ((PafHybridframeActivity) activity).contentWidth;
                    height = ((PafHybridframeActivity) activity).contentHeight;
                } else {
                    width = -1;
                    height = -1;
                }
                final WebViewDialog d = new WebViewDialog(activity, VehicleManager.this, config, width, height, showBlank, title);

                HashMap<String, String> headers = null;
                // header must be a JSON object whose values become request headers. Invalid JSON
                // discards the whole map, and the page loads without extra headers.
                if (!TextUtils.isEmpty(header)) {
                    try {
                        headers = new HashMap<>();
                        JSONObject json = new JSONObject(header);
                        String hkey;
                        String hval;
                        // The update clause stores each pair after the body reads and logs it, so
                        // every key is added exactly once.
                        for (Iterator i = json.keys(); i.hasNext(); headers.put(hkey, hval)) {
                            hkey = (String) i.next();
                            hval = json.optString(hkey);
                            LogUtil.log("key:" + hkey + ",value:" + hval);
                        }
                    } catch (JSONException ex) {
                        headers = null;
                    }
                }
                // The main web view is hidden while the dialog is up and restored when the dialog
                // closes.
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (activity instanceof LightCordovaActivity) {
                            ((LightCordovaActivity) activity).showWebView();
                        }
                    }
                });
                d.showUrl(url, headers, callbackName);
                if (activity instanceof LightCordovaActivity)
                    ((LightCordovaActivity) activity).hideWebView();


            }
        });

        return null;
    }

    /**
     * Called when the web dialog is closed, and tells the page through the document event
     * openWebview_cancel.
     */
    @Override
    public void onClose(PafHybridframeActivity activity) {
        activity.execJsNow("javascript:cordova.fireDocumentEvent('openWebview_cancel');");
    }

    /**
     * Runs the given JS, then dismisses the dialog currently held in the dialog field.
     */
    @Override
    public View.OnClickListener createClickListener(final String js, final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeJs(js, activity);
                dialog.dismiss();
            }
        };
    }

    /**
     * Behaves exactly like createClickListener: it runs the JS, then dismisses the current dialog.
     */
    @Override
    public View.OnClickListener createCloseListener(final String js, final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeJs(js, activity);
                dialog.dismiss();
            }
        };
    }

    @Override
    public void runJs(String js, Activity activity) {
        executeJs(js, activity);
    }

    public String getAppPackage(Activity activity) {
        return activity.getPackageName();
    }

    /**
     * Every cookie URL set through setCookie is appended here; nothing is ever removed.
     */
    private ArrayList cookieDomains = new ArrayList();

    /**
     * Expects cookieDomain, cookiePath, cookieName and cookieValue. For example, domain
     * "example.com", path "/app", name "sid" and value "abc" set sid="abc" for "example.com/app".
     */
    public String setCookie(String cookie, Activity activity) {
        Logger.info("cookie", "setCookie requested");
        CookieManager cookieManager = CookieManager.getInstance();
        try {
            JSONObject json = new JSONObject(cookie);
            String domain = json.getString("cookieDomain") + json.getString("cookiePath");
            String value = json.getString("cookieName") + "=\"" + json.getString("cookieValue") + "\"";

            cookieDomains.add(domain);
            CookieState.domain = domain;
            cookieManager.setCookie(domain, value);
            Logger.info("cookie", "setCookie : " + domain);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CookieSyncManager.getInstance().sync();

        return null;
    }

    public void showWebviewDialog() {
        // The view is shared per plugin through LaunchLoadingManager and is shown only if not
        // already visible.
        LoadingView customDialog = LaunchLoadingManager.getOrCreateInstance(activity, pluginId);
        if (customDialog != null && !customDialog.isShowing()) {
            customDialog.show();
        }
    }

    public String startService(Activity context, String clientId,
                               String serviceId) {
        // Passes this manager's config JSON along with the caller's client and service ids.
        PluginVehicleManager.getInstance().startService(
                context, clientId, serviceId, getConfigJson());

        return null;

    }

    /**
     * Expects [message, seconds, js]. For ["Wait", 3, "done()"] the message shows for 3000 ms,
     * then the dialog closes and done() runs. A missing seconds entry gives 0, and a null array is
     * only logged.
     */
    public void waitThenExecute(final Activity activity, final JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.e(VehicleManager.class.getSimpleName(), "jsonArray is null");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message = jsonArray.optString(0);
                final long delay = jsonArray.optLong(1) * 1000;
                final String js = jsonArray.optString(2);
                Log.e("TAG", "Wait : " + message + ", " + delay + ", " + js);
                // Each call gets its own PALoading, separate from the loadingDialog queue used by
                // loading().
                final PALoading dialog = new PALoading(activity);
                dialog.show(message, false, false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        executeJs(js, activity);
                    }
                }, delay);
            }
        });
    }

    private void executeJs(String js, Activity activity) {
        Log.d(this.getClass().getName(), "executeJs");
        Log.d(this.getClass().getName(), "js is right"+!TextUtils.isEmpty(js));
        Log.d(this.getClass().getName(), "isLightCordovaActivity"+(activity instanceof LightCordovaActivity));
        // Runs only for non-empty JS on a LightCordovaActivity; anything else is logged and
        // ignored.
        if (!TextUtils.isEmpty(js) && activity instanceof LightCordovaActivity) {
            ((LightCordovaActivity) activity).execJsNow(js);
        }
    }

    /**
     * Uses the stored activity, not the context argument, together with the manifest's appId.
     */
    public void launchFramework(Context context, boolean isCore, PluginManifest manifest) {
        PluginVehicleManager.getInstance().launch(activity, manifest.appId,
                frameworkId, configJson, pluginVer, sdkVer, pluginCallback, isCore, this.isDebug);
    }

    /**
     * The token text is returned even when the rCode -999 path has already finished the activity.
     */
    public String getTokenOrRedirect(LightCordovaActivity activity, String url,
                                     boolean changeUser, String targetUrl) {
        String cookie = portalHandler.fetchTokenWithId(activity, url, pluginId, pluginVer,
                getConfigJson(), changeUser);

        // The token counts as invalid only when canChangeUser accepts pluginVer and isSuccess
        // rejects the fetched token.
        if (canChangeUser(pluginVer) && !isSuccess(cookie)) {
            notifyTokenInvalid(activity, targetUrl);
        }
        return cookie;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Without a stored activity the callback runs at once on this thread; otherwise it is posted
     * to that activity's UI thread. The passed activity is finished immediately in both cases, so
     * delivery can happen after finish().
     */
    public String finishWithResult(Activity activity, final String result) {
        if (this.activity == null) {
            if (pluginCallback != null) {
                pluginCallback.onPluginCallback(result);
                pluginCallback = null;
            }
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pluginCallback != null) {
                        pluginCallback.onPluginCallback(result);
                        pluginCallback = null;
                    }
                }
            });
        }
        if (activity != null) {
            activity.finish();
        }
        return null;
    }

    public String getAppInfoJson(Context context, PluginManifest manifest) {
        JSONObject object = new JSONObject();
        try {
            // Stays as the text "NULL" when the app's own package cannot be found.
            String appVer = "NULL";
            try {
                appVer = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            object.put("merchantAppVer", appVer);
            object.put("packagePlatformPluginId", pluginId);
            object.put("packagePlatformPluginVer", manifest.newestVersion);
            object.put("deviceId", ClientIdProvider.getClientId(context));
            object.put("frameworkId", manifest.appId);
            object.put("frameworkVer", manifest.requiredFrameVersion);
            object.put("sdkVersion", context.getResources().getString(R.string.paf_build_sdkverson));
            // The flag is "1" only when the host app is the fixed wallet package, compared
            // ignoring case, and "0" otherwise.
            object.put("", context.getPackageName().equalsIgnoreCase("com.paic.zhifu.wallet.activity") ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getFrameworkId() {
        return this.frameworkId;
    }

    public String getPortalData(String id) {
        // Delegates the lookup to the bridge and returns its text unchanged.
        return portalHandler.queryPortal(id);
    }

    public String runJsCallback(final Activity activity, BridgeCallback callback, final String callbackName) {
        // The task is queued on the callback before the scan starts. When it runs it adds
        // "javascript:" if missing, so "onScan" becomes javascript:onScan("...") with the QR text
        // quoted.
        callback.addPendingTask(new Runnable() {
            @Override
            public void run() {
                String callbackId;
                if (callbackName.startsWith("javascript:")) {
                    callbackId = callbackName;
                } else {
                    callbackId = "javascript:" + callbackName;
                }
                String data = QrcodeVehicle.getQrString();
                // JSONObject.quote always produces a JS string literal, unlike toJsLiteral, which
                // can pass JSON through raw.
                callbackId += "(" + JSONObject.quote(data) + ")";
                ((PafHybridframeActivity) activity).execJsNow(callbackId);
            }
        });
        QrcodeVehicle.getQrcode(activity);

        return null;
    }

    public String encodeWithDeviceId(Activity activity, String data) {
        String deviceId = ClientIdProvider.getClientId(activity);
        // Uses the device's client id as the TripleDES key, so output depends on the device it ran
        // on.
        return TripleDES.encrypt(data, deviceId);
    }

    public String getDeviceId(Activity activity) {
        return ClientIdProvider.getClientId(activity);
    }

    public String resetSession(Activity activity) {
        // Starts face detection and returns an empty string without waiting for the detection to
        // finish.
        FaceDetectHelper.startFaceDetect(activity);

        return "";
    }

    public String invokeNative(final Activity activity, final String action, final String params, final String title,
                               final String extra, final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adds this manager's appKey, mid and frameworkId to the caller's arguments, and
                // runs on the UI thread.
                BillsLauncher.launch(activity, action, params, title, extra, getAppKey(), callback, getMid(), getFrameworkId());
            }
        });
        return "";
    }

    /**
     * Reads "mid" from configJson; a missing field or invalid JSON gives an empty string.
     */
    private String getMid() {
        String mid = "";
        try {
            JSONObject object = new JSONObject(configJson);
            mid = object.optString("mid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mid;
    }

    public String getSign(String data) {
        // Returns whatever signature CertFacade produces for the data.
        return CertFacade.signData(data);
    }

    /**
     * Reports the certificate lookup to the page as name(0) on failure or name(1) on success,
     * without the failure code or message.
     */
    public void queryAndReply(final LightCordovaActivity activity, final String callback, String userId, String externalNo, final String name) {
        CertFacade.findCertificate(activity, ConfigManager.getInstance().getAppEnv(), userId, externalNo, new PermissionCheckCallback<String>() {
            @Override
            public void onFailure(int code, String message) {
                String callbackJs = "" + name + "(0)";
                activity.execJsNow(callbackJs);
            }

            @Override
            public void onSuccess(String responseData) {
                String callbackJs = "" + name + "(1)";
                activity.execJsNow(callbackJs);
            }
        });
    }

    /**
     * Passes the failure message or the response to name(...) through toJsLiteral, so JSON replies
     * reach the page as objects.
     */
    public void queryWithCallback(final LightCordovaActivity activity, String callback, String userId, String userName, String certNo, String acctNo, String carrier, String tel, String carrieCus, String money, final String name) {
        CertFacade.applyCertificate(activity, callback, pluginId, userId, userName, certNo, acctNo, carrier, tel, carrieCus, money, new PermissionCheckCallback<String>() {
            @Override
            public void onFailure(int code, String message) {
                String callbackJs = "" + name + "(" + toJsLiteral(message) + ")";
                activity.execJsNow(callbackJs);
            }

            @Override
            public void onSuccess(String responseData) {
                String callbackJs = "" + name + "(" + toJsLiteral(responseData) + ")";
                activity.execJsNow(callbackJs);
            }
        });
    }

    /**
     * Turns a result string into a JS argument. "{\"a\":1}", "42" and "true" pass through raw,
     * "null" and a null reference both give null, and "hello" becomes "\"hello\"". A JSON string
     * such as "\"x\"" is quoted again as whole text.
     */
    private static String toJsLiteral(String value) {
        if (value == null) {
            return "null";
        }
        try {
            Object parsed = new JSONTokener(value).nextValue();
            if (parsed == JSONObject.NULL) {
                return "null";
            }
            if (parsed instanceof JSONObject || parsed instanceof JSONArray
                    || parsed instanceof Number || parsed instanceof Boolean) {
                return parsed.toString();
            }
        } catch (JSONException e) {
            // not a JSON value, passed on as a string
        }
        return JSONObject.quote(value);
    }

    String getPmInfo(String secondsInfo, String num) {
        String pmInfo = "";
        // Empty input is only logged and yields an empty string.
        if (Strings.isNullOrEmpty(secondsInfo)) {
            Logger.error("VehicleExecutor", "getPM but body is empty!");
        } else {
            // Prefers the device id stored in NetworkSession and falls back to DeviceIdUtil on the
            // stored activity.
            String deviceId = (String) NetworkSession.getInstance().getAttribute(NetworkSession.deviceIdKey);
            if (Strings.isNullOrEmpty(deviceId)) {
                deviceId = DeviceIdUtil.getDeviceId(activity);
            }

            // Key index 0 is used unless num is given, in which case the native library derives it
            // from num and the device id.
            int keyIndex = 0;
            if (!Strings.isNullOrEmpty(num)) {
                keyIndex = JniUtils.getPMKeyIndex(num, deviceId);
            }

            // The native call also receives the current time formatted in the China locale.
            pmInfo = JniUtils.getPM(secondsInfo, deviceId,
                new SimpleDateFormat(
                    "", Locale.CHINA).format(new Date()), keyIndex);
        }
        return pmInfo;
    }
}
