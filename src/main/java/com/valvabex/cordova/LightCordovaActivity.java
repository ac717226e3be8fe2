/*
 * Hosts a hybrid app as a stack of WebView pages inside one Activity. onCreate builds a padded
 * root layout with a status-bar strip and a page container, startLoad and initRootView create the
 * root page, and openPage, switchPage, closePage and showPreviousPage attach further pages and
 * slide them in or out. Each page is a WebViewHolder stored in webViewHolders by view id, linked
 * to others through parentId and childId, and currentHolder and webView change only when a slide
 * animation ends. JavaScript for a page waits in pendingCallbacks under the key "url_when" until
 * that page loads or becomes current.
 */
package com.valvabex.cordova;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.log.ToastHelper;
import com.valvabex.manifest.PluginManifest;
import com.valvabex.pluginboard.vehicle.PluginBoardBridge;
import com.valvabex.support.EventRecorder;

/**
 * 以多个WebView页面承载混合应用内容的Activity基类
 */
@SuppressLint("ClickableViewAccessibility")
public abstract class LightCordovaActivity extends Activity implements CordovaInterface {
    /**
     * Lifecycle values held in lifecycleState; onPause skips WebView pausing once the state is
     * STATE_DESTROYED, and onResume treats the first resume after STATE_NEW differently from later
     * ones.
     */
    private static int STATE_NEW = 0;
    private static int STATE_RESUMED = 1;
    private static int STATE_DESTROYED = 2;

    /**
     * Set in onCreate as the display width times widthRatio; it is also the slide distance for
     * horizontal page transitions.
     */
    public int contentWidth;// content区域宽度
    /**
     * Display height times heightRatio; it is the slide distance for vertical transitions and the
     * base for the top and bottom padding percentages.
     */
    public int contentHeight;// content区域高度

    //以下四边距(%)为webview相对于content区域的padding
    public int paddingTop = 0;//上padding
    /**
     * Percent of contentWidth applied as left padding of webViewContainer in onCreate; a later
     * change has no effect on an already built layout.
     */
    public int paddingLeft = 0;//左padding
    /**
     * Percent of contentWidth used as right padding of webViewContainer, read only in onCreate.
     */
    public int paddingRight = 0;//右padding
    /**
     * Percent of contentHeight used as bottom padding of webViewContainer, read only in onCreate.
     */
    public int paddingBottom = 0;//下padding
    public float scaleRatio = 1.0f;
    /**
     * With the default 1.0 the content fills the screen and the side margins computed in onCreate
     * are zero.
     */
    public float widthRatio = 1.0f;// 手机屏幕与content显示宽度比
    /**
     * Scales the display height into contentHeight; any value below 1.0 produces equal top and
     * bottom margins around the content.
     */
    public float heightRatio = 1.0f;// 手机屏幕与content显示高度比
    public boolean backEnabled = true;

    /**
     * When true, opening "root2" again reloads the root page, loading is not hidden for that page,
     * and initRootView makes the root holder current at once.
     */
    protected boolean rootPageActive = false;
    /**
     * Maps each view id to its WebViewHolder; openPage, preloadPage and initRootView add entries
     * and closePage removes them.
     */
    private HashMap webViewHolders = new HashMap();//存放所有的webViewHolder
    /**
     * Key under which initRootView stores the root holder; showPreviousPage falls back to it when
     * the current page has no parent.
     */
    public String currentViewId = ""; //root视图的ID

    /**
     * Changed only in ViewAnimatorListener.onAnimationEnd and in initRootView when rootPageActive
     * is true; many methods dereference it and expect a page to be showing.
     */
    private WebViewHolder currentHolder; //当前显示的webViewHolder

    /**
     * Parent view for every page's display view; hiding it hides all pages at once through
     * showContent and hideContent.
     */
    protected RelativeLayout webViewContainer;
    /**
     * Vertical layout built in onCreate holding the status-bar strip and contentLayout;
     * initRootView sets it as the content view.
     */
    protected ActivityLayout rootLayout;
    private String resultCallbackName;
    protected View statusBarView;

    /**
     * Optional receiver of lifecycle, key, touch and plugin calls; every shown use checks it for
     * null except updateStatusBar, which casts it.
     */
    public PluginHandler pluginHandler;
    /**
     * When true at a later resume, onResume copies it into keepRunning and clears it.
     */
    protected boolean restartFlag;

    /**
     * When false, back and menu keys skip the WebView and get the Activity's default handling.
     */
    boolean delegateKeys = true;
    // The webview for our app
    protected CordovaWebView webView;//当前webview视图
    /**
     * Holds webViewContainer and, while an overlay is shown, the overlay view on top of it.
     */
    protected RelativeLayout contentLayout;
    /**
     * Set by showOverlay and cleared by removeOverlay; while overlayView is non-null, back key
     * presses go to this provider instead of the page.
     */
    OverlayProvider overlayProvider;
    View overlayView;
    /**
     * Single client shared by all WebViews created in initSpareHolder; it is created once and
     * re-pointed at each new WebView by createWebViewHolder.
     */
    CordovaWebViewClient webViewClient;
    CordovaChromeClient chromeClient;
    /**
     * WebViewHolder prepared in advance by initSpareHolder; createWebViewHolder takes it and sets
     * this field to null so the next call builds a new one.
     */
    WebViewHolder spareHolder;
    private BroadcastReceiver configReceiver;//设备配置更改的时候的广播
    private BroadcastReceiver phoneStateReceiver;
    /**
     * Filled by copyOpenParams and copySwitchParams with a description of the page that is showing
     * before a new one opens.
     */
    private PageParams.PageOpenParams pendingOpenParams;
    /**
     * Full display size in pixels, passed to ActivityLayout and used to derive the margins around
     * the content area.
     */
    int screenWidth;
    int screenHeight;

    protected boolean pageReady = false;
    /**
     * Pool handed to plugins through getThreadPool; onDestroy shuts it down so it accepts no new
     * tasks.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();// 线程池工具，异步

    private String url = null;

    // Plugin to call when activity result is received
    protected ActivityResultCallback resultCallback = null;
    /**
     * Passed to the WebView's pause and resume handling; startLoad reads it from the "KeepRunning"
     * extra, defaulting to true.
     */
    protected boolean keepRunning = true;
    /**
     * Counts closeActivity calls so that only the first one finishes the Activity and notifies the
     * plugin handler.
     */
    int finishCount = 0;
    int animDuration = 500;
    /**
     * Lets onPageFinished report the first page load exactly once per Activity instance.
     */
    private boolean firstLoad = true;
    /**
     * Set by openPage from the reload flag and by switchPage; the next finished enter animation
     * clears the new page's history and resets this flag.
     */
    private boolean clearHistoryPending = false;

    // Activity的生命周期状态：新建、已恢复、已销毁
    private int lifecycleState = STATE_NEW;

    /**
     * Builds the layout only on a fresh start; when savedInstanceState is non-null nothing is
     * built, and when shouldUseSimpleLayout returns false the Activity closes at once. Margins
     * center the content, for example a 1080-pixel display with widthRatio 0.9 gives contentWidth
     * 972 and hMargin (1080 - 972) >> 1 = 54 on each side. Padding percentages are multiplied
     * before dividing, so paddingLeft 5 gives 5 * 972 / 100 = 48 pixels.
     */
    @Override
    @TargetApi(11)
    /* This is called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("CordovaActivity", "CordovaActivity.onCreate()");
        super.onCreate(savedInstanceState);
        // Runs before the layout branch so CordovaUtils is set up even when the Activity closes
        // right away.
        CordovaUtils.init(this);
        if (savedInstanceState == null) {
            if (!shouldUseSimpleLayout()) {
                closeActivity(true);
            } else {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
                contentWidth = (int) (display.getWidth() * widthRatio);
                contentHeight = (int) (display.getHeight() * heightRatio);
                rootLayout = new ActivityLayout(this, screenWidth, screenHeight);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.setLayoutParams(params);

                int hMargin = (screenWidth - contentWidth) >> 1;
                int vMargin = (screenHeight - contentHeight) >> 1;

                rootLayout.setPadding(hMargin, vMargin, hMargin, vMargin);
                // Strip at index 0 of rootLayout whose height is the system status bar height;
                // updateStatusBar shows or hides it and colors it.
                statusBarView = new View(this);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(this));

                statusBarView.setLayoutParams(param);
                rootLayout.addView(statusBarView, 0);

                contentLayout = new android.widget.RelativeLayout(this);
                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                        contentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                contentLayout.setLayoutParams(contentLayoutParams);
                contentLayout.setBackgroundColor(Color.TRANSPARENT);

                rootLayout.addView(contentLayout);
                webViewContainer = new android.widget.RelativeLayout(this);
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                        contentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                webViewContainer.setLayoutParams(webViewParams);
                webViewContainer.setBackgroundColor(Color.TRANSPARENT);
                webViewContainer.setPadding(paddingLeft * contentWidth / 100,
                        paddingTop * contentHeight / 100, paddingRight
                                * contentWidth / 100, paddingBottom
                                * contentHeight / 100);
                contentLayout.addView(webViewContainer);
                // Exceptions and errors from cookie setup, the plugin callback and receiver
                // registration are only printed, so the Activity keeps running with the layout
                // already built.
                try {
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    initCookies();

                    if (this.pluginHandler != null) {
                        // pluginHandler is only non-null here if it was assigned before this
                        // point, since this method never assigns it.
                        this.pluginHandler.onHostReady();
                    }
                    // 注册广播，receiver
                    registerConfigReceiver();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a provider's view in place of the page: the overlay is added to contentLayout and the
     * current WebView is taken out of webViewContainer on the UI thread. The view is read from the
     * provider right away, so getView is called on the calling thread.
     */
    public void showOverlay(OverlayProvider provider) {
        this.overlayProvider = provider;
        this.overlayView = provider.getView();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                        contentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                contentLayout.addView(overlayView, contentLayoutParams);
                webViewContainer.removeView(webView);
            }
        });
    }

    /**
     * Reverses showOverlay by putting the current WebView back into webViewContainer and dropping
     * the overlay; when no overlay is shown it does nothing.
     */
    public void removeOverlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (overlayView != null) {
                    webViewContainer.addView(webView);
                    contentLayout.removeView(overlayView);
                    overlayView = null;
                    overlayProvider = null;
                }
            }
        });
    }

    /**
     * 开启cookie支持
     */
    private void initCookies() {
        // The sync manager instance must exist before onPause, onResume and onPageLoadFinished
        // call CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    // 新建一个CordovaWebView,把当前activity作为引用传进去
    protected CordovaWebView createWebView() {
        return new CordovaWebView(this);
    }

    private CordovaChromeClient createChromeClient(CordovaWebView webView) {
        return new CordovaChromeClient(this, webView);
    }

    /**
     * Subclasses supply the page-loading client; initSpareHolder calls this once and shares the
     * result among all WebViews.
     */
    protected abstract CordovaWebViewClient createWebViewClient(
            CordovaWebView webView);

    /**
     * Get boolean property for activity.
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        // The name is lowercased with the default locale before lookup, so "DisallowOverscroll" is
        // read from the extra "disallowoverscroll". A missing extra gives null and the default is
        // returned.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = name.toLowerCase(Locale.getDefault());
            Boolean p = null;
            try {
                // Non-Boolean values throw ClassCastException here and fall through to a string
                // comparison.
                p = (Boolean) bundle.get(name);
            } catch (ClassCastException e) {
                // 有些Intent属性会用不同的类型传过来，例如用"true"而不是true
                String tmp = bundle.get(name).toString();
                // Only the exact text "true" counts; "TRUE", "yes" or "1" all give false rather
                // than the default.
                if ("true".equals(tmp)) {
                    p = true;
                } else {
                    p = false;
                }
            }
            if (p != null) {
                return p.booleanValue();
            }
        }
        return defaultValue;
    }

    /**
     * Get string property for activity.
     *
     * @param name
     * @return
     */
    public String getStringExtra(String name, String defaultValue) {
        // Uses the same lowercased key as getBooleanExtra; a missing extra, or one that
        // Bundle.getString cannot return as a String, yields the default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = name.toLowerCase(Locale.getDefault());
            String p = bundle.getString(name);
            if (p != null) {
                return p;
            }
        }
        return defaultValue;
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
    protected void onPause() {
        // Plugins hear of the pause and the content is hidden before the WebView itself is paused.
        super.onPause();

        if (pluginHandler != null) {
            pluginHandler.onActivityPaused(this);
        }
        // Hides webViewContainer on the UI thread, but only while hideOnPause is true; see
        // hideWhenInactive.
        hideWhenInactive();
        CookieSyncManager.getInstance().stopSync();

        Logger.debug("CordovaActivity", "Paused the application!");

        // Don't process pause if shutting down, since onDestroy() will be
        // called
        if (this.lifecycleState == STATE_DESTROYED) {
            return;
        } else if (this.webView == null) {
            return;
        }
        this.webView.handlePause(this.keepRunning);
    }

    /**
     * Hands each new Intent to the current WebView so its plugins can react; nothing happens
     * before a root page exists.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("CordovaActivity", "LightCordovaActivity onNewIntent....");

        // Forward to plugins
        if (this.webView != null)
            this.webView.onNewIntent(intent);
    }

    /**
     * The first resume after creation only moves lifecycleState to STATE_RESUMED; later resumes
     * resume the WebView, apply restartFlag, show the content again and notify ToastHelper.
     * Resumes while no WebView exists stop after the cookie and plugin steps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pluginHandler != null) {
            pluginHandler.onActivityResumed(this);
        }
        CookieSyncManager.getInstance().startSync();

        Logger.debug("CordovaActivity", "Resuming the App");

        Logger.debug(
                "CordovaActivity",
                "CB-3064: The errorUrl is "
                        + getStringExtra("ErrorUrl", null));

        if (this.lifecycleState == STATE_NEW) {
            this.lifecycleState = STATE_RESUMED;
        } else if (this.webView == null) {
            return;
        } else {
            this.webView.handleResume(this.keepRunning);

            // If restartFlag is true, keepRunning becomes true and restartFlag is cleared;
            // otherwise keepRunning is left as it is.
            if (this.keepRunning || this.restartFlag) {
                if (restartFlag) {
                    keepRunning = restartFlag;
                    restartFlag = false;
                }
            }
            showWhenActive();
            ToastHelper.getInstance(this).onResume();
        }
    }

    /**
     * Called when the activity is to be shut down. Shut down the threads
     * gracefully.
     */
    @Override
    public void onDestroy() {
        Logger.debug("CordovaActivity", "CordovaActivity.onDestroy()");
        super.onDestroy();
        // Receivers go first so no broadcast reaches a WebView that is being destroyed.
        unregisterReceivers();
        // The current WebView is detached from its parent before its field is cleared;
        // lifecycleState becomes STATE_DESTROYED only when there was no WebView.
        if (this.webView != null) {
            this.webView.handleDestroy();
            ViewGroup viewGroup = (ViewGroup) this.webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.webView);
            }
            this.webView = null;
        } else {
            this.lifecycleState = STATE_DESTROYED;
        }
        // Every registered page's WebView, including pages not showing, is torn down before the
        // map is cleared.
        if (this.webViewHolders != null) {
            for (Object object : webViewHolders.values()) {
                WebViewHolder webViewHolder = (WebViewHolder) object;
                CordovaWebView webView = webViewHolder.webView;
                if (webView != null) {
                    webView.handleDestroy();
                    webView.removeAllViews();
                    webView.destroy();
                }

            }
            webViewHolders.clear();
        }
        webViewClient = null;
        chromeClient = null;
        currentHolder = null;
        // shutdown lets tasks already submitted by plugins finish but rejects new ones.
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Send a message to the plugins.
     *
     * @param id
     *            The message id
     * @param data
     *            The message data
     */
    public void sendEventToWebView(String id, Object data) {
        // Messages are posted to the current page only and are dropped while no WebView exists.
        if (this.webView != null) {
            this.webView.postMessage(id, data);
        }
    }

    /**
     * Finishes the activity; only the first call has an effect.
     */
    public void closeActivity(boolean saveTabData) {
        // Counting first means repeated calls, for example from an "exit" message and an alert
        // button, finish only once.
        finishCount++;
        if (finishCount == 1) {
            // Setting the state before finish makes the following onPause skip the WebView pause.
            lifecycleState = STATE_DESTROYED;
            if (pluginHandler != null) {
                pluginHandler.onCloseRequested(saveTabData);
            }
            this.finish();
        }
    }

    /**
     * Called when a message is sent to plugin.
     *
     * @param id
     *            The message id
     * @param data
     *            The message data
     * @return Object to stop propagation or null
     */
    @Override
    public Object onMessage(String id, Object data) {
        // Scroll messages are too frequent to log, so they are the only id not written to the
        // debug log.
        if (!"onScrollChanged".equals(id)) {
            Logger.debug("CordovaActivity", "onMessage(" + id + "," + data + ")");
        }
        // The data for this id must be a JSONObject with errorCode, description and url; a missing
        // key only prints a JSONException and no error handling happens.
        if ("onReceivedError".equals(id)) {
            // check for invalid URL error
            final JSONObject d = (JSONObject) data;
            try {
                handleReceivedError(d.getInt("errorCode"),
                        d.getString("description"), d.getString("url"));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        } else if ("exit".equals(id)) {
            closeActivity(false);
        }

        // Always returns null, so this Activity never stops the message from reaching other
        // receivers.
        return null;
    }

    /**
     * Get the thread pool that we can use to run plugin routines on.
     *
     * @return
     */
    @Override
    public ExecutorService getThreadPool() {
        return this.executor;
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     *
     * @param requestCode
     *            The request code originally supplied to startActivityForResult(
     *            ), allowing you to identify who this result came from.
     * @param resultCode
     *            The integer result code returned by the child activity through
     *            its setResult().
     * @param intent
     *            An Intent, which can return result data to the caller (various
     *            data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Three request codes get dedicated handling, each only while a WebView exists; afterwards
        // every result, whatever its code, is also passed to resultCallback.
        Logger.debug("CordovaActivity", "Incoming Result");
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("CordovaActivity", "Request code = " + requestCode);
        // Completes the pending upload callback held by the chrome client; a cancelled result or
        // missing Intent still delivers null so the page's request is ended.
        if ((this.webView != null)
                && (requestCode == 5173)) {
            final ValueCallback mUploadMessage = this.webView
                    .getCordovaChromeClient().getUploadMessage();
            Logger.debug("CordovaActivity", "did we get here?");
            if (null == mUploadMessage)
                return;
            Uri result = null;

            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            Logger.debug("CordovaActivity", "result = " + result);

            mUploadMessage.onReceiveValue(result);
        } else if (this.webView != null
                && requestCode == 303182354) {
            // Result codes other than RESULT_OK and RESULT_CANCELED are not forwarded to the
            // plugin handler.
            if (resultCode == Activity.RESULT_OK)
                pluginHandler.onPluginResult(this, intent);
            else if (resultCode == Activity.RESULT_CANCELED)
                pluginHandler.onPluginCancelled(this);
        } else if (this.webView != null && requestCode == 78393 && resultCode == Activity.RESULT_OK) {
            // A successful result may carry JavaScript in the "backBills" extra, which runs in the
            // current page through execJs with a "javascript:" prefix.
            String jsCode = intent.getStringExtra("backBills");
            if (!TextUtils.isEmpty(jsCode)) {
                execJs("javascript:" + jsCode);
            }
        }

        ActivityResultCallback callback = this.resultCallback;
        // When only a plugin name is known, the plugin is looked up through the current WebView's
        // plugin manager and cached in resultCallback for later results.
        if (callback == null && this.resultCallbackName != null) {
            this.resultCallback = webView.pluginManager.getPlugin(this.resultCallbackName);
            callback = this.resultCallback;
        }
        if (callback != null) {
            Logger.debug("CordovaActivity", "We have a callback to send this result to");
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Called when an error is received. Loads the url given by "errorUrl" in
     * the intent if it is usable, otherwise shows an alert.
     *
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    public void handleReceivedError(final int errorCode,
                                    final String description, final String failingUrl) {
        boolean exists = true;
        HashMap hashEvent = new HashMap();
        hashEvent.put("errorMsg", description);
        hashEvent.put("failingUrl", failingUrl);
        StatsReporter.reportWithParams("onReceivedError", 0, 0, hashEvent, "sdk_spileboard");

        Map<String, String> params = new HashMap<String, String>();
        params.put("message", description);
        params.put("failingUrl", failingUrl);
        EventRecorder.record(EventRecorder.EventType.HTML_ERROR, params);
        final String errorUrl = getStringExtra("errorUrl", null);

        boolean isErrorUrlAvailable = errorUrl != null && (errorUrl.startsWith("file://") || CordovaUtils.isAllowedUrl(errorUrl));
        if (isErrorUrlAvailable && !failingUrl.equals(errorUrl)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.showWebPage(errorUrl, false, true);
                }
            });
        } else {
            // The close flag ends up true only when errorCode is not -2 and a file exists at
            // failingUrl taken as a path; for errorCode -2 it is always false.
            boolean reportExceptionFromJs = (errorCode != -2);

            if (reportExceptionFromJs && !new File(failingUrl).exists()) {
                exists = false;
            } else {
                exists = reportExceptionFromJs;
            }
            // When true, the WebView is hidden and pressing the alert button closes the Activity;
            // otherwise the alert only dismisses and the page stays.
            final boolean isExecutedFromExceptionWebPage = exists;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isExecutedFromExceptionWebPage)
                        webView.setVisibility(View.GONE);
                    showAlert("出错", "检查到异常,请稍后重试", "确定", isExecutedFromExceptionWebPage);
                    Logger.error("CordovaActivity", description + " (" + failingUrl + ")");
                }
            });
        }
    }

    /**
     * Builds pendingOpenParams from the page now showing, taking position from the request and the
     * opposite of its modal flag; when no page is current nothing is recorded.
     */
    private void copyOpenParams(PageParams.PageOpenParams openParams) {
        if (this.currentHolder != null) {
            pendingOpenParams = new PageParams.PageOpenParams();
            pendingOpenParams.url = this.currentHolder.url;
            pendingOpenParams.viewId = this.currentHolder.viewId;
            pendingOpenParams.display = true;
            pendingOpenParams.position = openParams.position;
            pendingOpenParams.modal = !openParams.modal;
        }
    }

    /**
     * Same as copyOpenParams for switch requests, but it reads currentHolder without a check, so a
     * page must be current.
     */
    private void copySwitchParams(PageParams.PageSwitchParams swithParams) {
        pendingOpenParams = new PageParams.PageOpenParams();
        pendingOpenParams.url = this.currentHolder.url;
        pendingOpenParams.viewId = this.currentHolder.viewId;
        pendingOpenParams.display = true;
        pendingOpenParams.position = swithParams.position;
        pendingOpenParams.modal = !swithParams.modal;
    }

    /**
     * Shows a dialog that cannot be dismissed by the back key or an outside touch, so the button
     * is the only way out. If building or showing it throws, finish is called directly, which
     * skips closeActivity's plugin notification.
     */
    public void showAlert(final String title, final String message, final String btn, final boolean shouldCloseApp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LightCordovaActivity.this);
                    AlertDialog dialog = builder.setMessage(message)
                            .setTitle(title).setCancelable(false)
                            .setPositiveButton(btn,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dia, int which) {
                                            dia.dismiss();
                                            if (shouldCloseApp) {
                                                closeActivity(false);
                                            }
                                        }
                                    }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (Exception e) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Menu object itself is sent to the page's plugins so they can add items before the
        // default handling.
        sendEventToWebView("onCreateOptionsMenu", menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        sendEventToWebView("onPrepareOptionsMenu", menu);
        // Returning true lets the menu always be shown, whatever the plugins did with it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is always reported as handled, so the Activity's default item handling
        // never runs.
        sendEventToWebView("onOptionsItemSelected", item);
        return true;
    }

    /*
     * Hook in Cordova for menu plugins
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // back或者menu键交给浮层或webview处理
        if (webView != null && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            // An open overlay gets the back press and its return value decides whether the key is
            // consumed.
            if (overlayView != null && keyCode == KeyEvent.KEYCODE_BACK)
                return overlayProvider.onBackPressed();
            if (!this.delegateKeys)
                return super.onKeyUp(keyCode, event);
            else
                return webView.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /*
     * Hook in Cordova for menu plugins
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode为back或者menu，阻止系统的处理事件
        if (webView != null && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            // Consuming the back key-down while an overlay is open keeps the system from acting on
            // it, so only onKeyUp's overlay handling responds.
            if (overlayView != null && keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (!this.delegateKeys)
                return super.onKeyDown(keyCode, event);
            else
                return webView.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onSaveInstanceState()
     */
    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        // Stores the callback's class name under "callbackClass" so the owner of a pending result
        // is known after the Activity is recreated.
        super.onSaveInstanceState(state);
        if (this.resultCallback != null)
        {
            state.putString("callbackClass", this.resultCallback.getClass()
                    .getName());
        }
    }

    /**
     * Lets the layout draw under the status bar, using the translucent-status window flag from
     * Android 4.4 on and layout flags on 4.1 to 4.3; older versions and subclasses that return
     * false from usesStatusBarStyle are left as they are.
     */
    protected void setWindowStyle()
    {
        Log.d("CordovaActivity",
                "setWindowStyle------------------------------------------------");
        if (usesStatusBarStyle())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                setStatusBarTranslucent(true);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // 大于android4.1的系统
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS in the window flags, leaving all other bits
     * unchanged.
     */
    @TargetApi(19)
    private void setStatusBarTranslucent(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        } else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Subclasses show or hide their navigation bar; openPage and switchPage decide when, based on
     * the new page's parent.
     */
    protected abstract void setNavBarVisible(boolean visible);

    protected abstract void hideLoading();//屏蔽loading

    protected abstract void showLoading(String url);

    /**
     * Default true; subclasses override it to keep the status bar as the system draws it.
     */
    protected boolean usesStatusBarStyle() {
        return true;
    }

    /**
     * Get p viewInfo,include viewId,viewUrl,x,y,width,height,displayed
     * viewId为CURR,表示当前显示的视图,其余的正常传viewId进来即可
     * 
     * @param viewId
     * @return
     */
    public JSONObject getViewInfo(String viewId) {
        // currentHolder is read for logging before the id is checked, so a page must be current
        // even for explicit ids.
        Logger.error("test", "viewId:" + viewId + ", weiviewHolderNow:" + currentHolder.viewId);
        if ("CURR".equals(viewId)) {
            viewId = currentHolder.viewId;
        }
        // Unknown ids give null instead of an empty object.
        return webViewHolders.get(viewId) == null ? null : ((WebViewHolder)webViewHolders.get(viewId)).toJson();
    }

    /**
     * @return number of registered views
     */
    public int getViewCount() {
        return webViewHolders.size();
    }

    /**
     * 
     * @return {"viewList":{"viewId1":{"viewUrl":"","displayed":true,"x":0,"y":0
     *         ,"width":200,"height":200,"zIndex":1,"isRecycled":false},...},
     *         "numView":0}
     */
    public JSONArray getViewListJson() {
        // Wraps everything in a one-element array; numView counts only holders whose toJson
        // succeeded, so it can be lower than getViewCount.
        JSONArray jArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject viewInfoJson = new JSONObject();
        Set<String> keys = webViewHolders.keySet();
        WebViewHolder webviewHolder;
        int countView = 0;
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String viewIdTemp = (String) it.next();
            webviewHolder = (WebViewHolder)webViewHolders.get(viewIdTemp);
            try {
                viewInfoJson.put(webviewHolder.viewId, webviewHolder.toJson());
                countView++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("viewList", viewInfoJson);
            jsonObject.put("numView", countView);
            jArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Finds the first holder whose url equals the finished URL exactly and treats it as loaded.
     * HashMap iteration order is unspecified, so when two pages share a URL either one may be
     * picked; URLs that differ, for example after a redirect, match no holder.
     */
    public void onPageFinished(String url, String title) {
        if (firstLoad) {
            firstLoad = false;
            HashMap hashMap = new HashMap();
            hashMap.put("url", url);
            StatsReporter.report("firstPageLoadFinish", hashMap);
        }
        Collection<WebViewHolder> vhs = webViewHolders.values();
        for (WebViewHolder vh : vhs) {
            if (vh.url.equals(url)) {
                // The title is kept in pageName; ViewAnimatorListener later loads a non-empty
                // pageName as a javascript: URL once and clears it.
                vh.pageName = title;
                onPageLoadFinished(vh);
                break;
            }
        }
    }

    /**
     * For the page that is already current this only syncs cookies and reports a return. For any
     * other page it hides the loading view unless the root page is active, calls onPageReady,
     * slides the page in from its position, and flushes the page's "_0" JavaScript queue; pages
     * without a WebView are ignored.
     */
    public void onPageLoadFinished(final WebViewHolder holder) {
        CookieSyncManager.getInstance().sync();
        CordovaWebView v = holder.webView;
        if (v == null)
            return;
        HashMap hashEvent = new HashMap();
        hashEvent.put("url", holder.url);
        hashEvent.put("viewId", holder.viewId);
        if (currentHolder != null && v == currentHolder.webView) {
            // 执行跳转页面结束打点
            hashEvent.put("isReturn", "yes");
            StatsReporter.reportWithParams("pageLoadFinish", 0, 0, hashEvent,
                    "sdk_frame");
        } else {
            hashEvent.put("isReturn", "no");
            StatsReporter.reportWithParams("pageLoadFinish", 0, 0, hashEvent,
                    "sdk_frame");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!rootPageActive) {
                        hideLoading();
                    }
                    onPageReady();

                    runTransitionAnimation(holder,
                            holder.position);
                }
            });
            // 执行页面onready时排队的js
            String keyReady = holder.url + "_" + 0;
            // Runs the queue from this thread; runPendingJs posts each script to the UI thread and
            // removes the queue from pendingCallbacks first.
            if (pendingCallbacks.get(keyReady) != null) {
                ((PendingJsQueue) pendingCallbacks.get(keyReady))
                        .runPendingJs(v);
            }
        }
    }

    /**
     * Called on the UI thread each time a non-current page finishes loading, just before it slides
     * in.
     */
    protected abstract void onPageReady();

    /**
     * 开始进入动画
     * 
     * @param holder
     * @param direction
     */
    private void startEnterAnimation(WebViewHolder holder, int direction) {
        View webviewToview = currentHolder.getAnimationView();
        View maskviewToview = currentHolder.getMaskView();
        Animator animator = createSlideAnimator(webviewToview, direction);
        if (maskviewToview != null && maskviewToview.isShown()) {
            Animator mAnimator = createSlideAnimator(maskviewToview, direction);
            AnimatorSet set = new AnimatorSet();
            set.play(animator).with(mAnimator);
            set.addListener(new ViewAnimatorListener(holder, false));
            set.start();
        } else {
            animator.addListener(new ViewAnimatorListener(holder, false));
            animator.start();
        }
    }
    /**
     * Builds a 300 ms slide from the view's origin to one side. With contentWidth 1080, direction
     * 0 moves x from 0 to 1080 and direction 1 from 0 to -1080; direction 2 moves y up by
     * contentHeight and 3 moves it down. Any other direction gives a 0-to-0 animation that still
     * ends and fires its listeners.
     */
    public Animator createSlideAnimator(View view, int direction) {
        ObjectAnimator animator;
        switch (direction) {
            case 0:
                animator = ObjectAnimator.ofFloat(view, "x", new float[] { 0, contentWidth });
                break;
            case 1:
                animator = ObjectAnimator.ofFloat(view, "x", new float[] { 0, -contentWidth });
                break;
            case 2:
                animator = ObjectAnimator.ofFloat(view, "y", new float[] { 0, -contentHeight });
                break;
            case 3:
                animator = ObjectAnimator.ofFloat(view, "y", new float[] { 0, contentHeight });
                break;
            default:
                animator = ObjectAnimator.ofFloat(view, "x", new float[] { 0, 0 });
                break;
        }
        animator.setDuration(300);
        return animator;
    }

    /**
     * Builds a 300 ms slide that starts one content width or height outside the view area and ends
     * at x or y. Direction 0 starts at contentWidth, 1 at -contentWidth, 2 at -contentHeight and 3
     * at contentHeight; other directions give a no-op 0-to-0 slide.
     */
    public Animator createSlideAnimatorTo(View view, int direction, float x, float y) {
        ObjectAnimator animator;
        switch (direction) {
            case 0:
                animator = ObjectAnimator.ofFloat(view, "x", new float[] { contentWidth, x });
                break;
            case 1:
                animator = ObjectAnimator.ofFloat(view, "x", new float[] { -contentWidth, x });
                break;
            case 2:
                animator = ObjectAnimator.ofFloat(view, "y", new float[] { -contentHeight, y });
                break;
            case 3:
                animator = ObjectAnimator.ofFloat(view, "y", new float[] { contentHeight, y });
                break;
            default:
                animator = ObjectAnimator.ofFloat(view, "x", new float[] { 0, 0 });
                break;
        }
        animator.setDuration(300);
        return animator;
    }
    
    /**
     * Moves a newly attached page off-screen before it slides in: direction 0 shifts it right by
     * contentWidth, 1 left, 2 down by contentHeight and 3 up. Other direction values leave it
     * where it is.
     */
    private void applyTransitionOffset
            (WebViewHolder holder, int direction) {
        if (direction == 0)
        {
            holder.setHorizontalOffset(contentWidth);
        }
        else if (direction == 1)
        {
            holder.setHorizontalOffset(-contentWidth);
        }
        else if (direction == 2)
        {
            holder.setVerticalOffset(contentHeight);
        }
        else if (direction == 3)
        {
            holder.setVerticalOffset(-contentHeight);
        }
       
    }

    /**
     * Slides holder from off-screen to the center position the holder computes for the current
     * content size, moving its mask alongside when shown. If the mask exists but is hidden it is
     * only reset to x 0. The listener makes holder current when the slide ends.
     */
    private void runTransitionAnimation(
            WebViewHolder holder, int direction) {
        View webviewToview = holder
                .getAnimationView();
        View maskviewToview = holder
                .getMaskView();
        float x = holder.centerX(contentWidth);
        float y = holder.centerY(contentHeight);
         Animator animator = createSlideAnimatorTo(webviewToview, direction, x, y);
        if (maskviewToview != null && maskviewToview.isShown()) {
            AnimatorSet set = new AnimatorSet();
            Animator animator2 = createSlideAnimatorTo(maskviewToview, direction, x, y);
            set.play(animator).with(animator2);
            set.start();
            set.addListener(new ViewAnimatorListener(holder, true));
        } else {
            if (maskviewToview != null) {
                maskviewToview.setX(0);
            }
            animator.start();
            animator.addListener(new ViewAnimatorListener(holder, true));
        }
    }

    /**
     * Looks up the status bar height through an internal resource class by reflection and returns
     * it in pixels. Below Android 4.1, or when the lookup fails, it returns 0, which makes the
     * status-bar strip built in onCreate zero pixels high.
     */
    public static int getStatusBarHeight(Context context)
    {
        int result = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            try
            {
                Class<?> cls = Class.forName("com.android.internal.R$dimen");
                Object obj = cls.newInstance();
                Field field = cls.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                result = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the plugin handler's title JSON and shows the status-bar strip in the header color
     * only when "canChangeStatusBarBg" is "1". An empty title becomes "{}", which hides the strip.
     * pluginHandler must be a PluginBoardBridge, since it is cast without a check.
     */
    private void updateStatusBar(WebViewHolder nextHolder)
    {
        String titleString = ((PluginBoardBridge) pluginHandler).getTitle();
        if (TextUtils.isEmpty(titleString))
        {
            titleString = "{}";
        }
        boolean hasStatusBar = false;

        try
        {
            JSONObject jo = new JSONObject(titleString);
            // optString turns a numeric 1 into "1" as well, so both {"canChangeStatusBarBg":"1"}
            // and {"canChangeStatusBarBg":1} enable the colored strip.
            hasStatusBar = jo.optString("canChangeStatusBarBg").equals("1");
            if (hasStatusBar)
            {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                setWindowStyle();
                int color = ((PluginBoardBridge) pluginHandler)
                        .getHeaderColor();
                statusBarView.setVisibility(View.VISIBLE);
                statusBarView.setBackgroundColor(color);

            }else {
                statusBarView.setVisibility(View.GONE);
                // Without the colored strip, the native toolbar of the next page is told not to
                // reserve room for the status bar.
                if (nextHolder.showToolbar && nextHolder.toolbar != null){
                    nextHolder.toolbar.setStatusBarInset(false);
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a page by view id, creating its holder on first use. Opening the page that is already
     * showing does nothing.
     */
    private void openPage(PageParams.PageOpenParams params) {
        Logger.error("test", "oepnUrl_show:"+params.viewId+", "+params.url);
        // 共享的root页面已存在时，每次打开都重新加载它
        if ("root2".equals(params.viewId)
                && rootPageActive)
        {
            this.reloadRootPage();
        }
        // Stays 0 for a holder that already exists and becomes 1 for a new one; in the modal
        // branch it decides whether the URL must be loaded now or the page can slide in at once.
        int direction = 0;

        WebViewHolder newHolder;
        copyOpenParams(params);
        newHolder = (WebViewHolder) webViewHolders
                .get(params.viewId);
        if (newHolder == null)
        {
            // overscroll on page initialization might not work
            newHolder = createWebViewHolder(params.viewId);
            newHolder.visible = params.visible;
            newHolder.url = params.url;
            newHolder.loaded = params.loaded;
            webViewHolders
                    .put(params.viewId,
                            newHolder);
            direction = 1;
        } else if (webView == newHolder.webView)
        {// 已经打开这个页面了
            return;
        } else {
            direction = 0;
            newHolder.visible = params.visible;
            // 若先调用switchurl或preloadUrl，则新打开的时候只需active它就可以了
            if (!newHolder.loaded) {
                newHolder.loaded = params.loaded;
            }
            // active asks for a reload: it is used below or by ViewAnimatorListener when the slide
            // ends, and then reset.
            newHolder.active =params.reload;
        }
        newHolder.paused = false;
        newHolder.showToolbar = params.showToolbar;
        newHolder.floating = params.floating;
        newHolder.position = params.position;
        // Index of the showing page inside webViewContainer; modal pages are inserted above it at
        // index + 1 and full-screen pages below it at index.
        int index =0;
        if (currentHolder == null) {
            index =0;
        }else{
            index = webViewContainer.indexOfChild(currentHolder
                    .getDisplayView());
        }
      

        // page.onReady时候需要执行的js
        if (pluginHandler != null) {
            queueJsForPage(pluginHandler.getInitialPage(), 0, newHolder.url);
        }

        // page.onReady时候需要执行的js，触发webViewLaunched事件
        queueJsForPage("cordova.fireDocumentEvent('webViewLaunched');", 0,
                newHolder.url);

        // page.onReady之后执行的用户自定义js
        if (!TextUtils.isEmpty(params.readyJs)) {
            queueJsForPage(params.readyJs, 0, newHolder.url);
        }
        clearHistoryPending = params.reload;
        // Modal pages become children of the showing page and slide in over it. Full-screen pages
        // swap the links, recording the new page as the parent of the one showing, and are
        // revealed by sliding the current page away.
        if (params.modal)// 模态框
        {
            // 调到此页面之前的页面
            if (currentHolder != null) {
                currentHolder.childId = params.viewId;
                // 新打开的页面的返回parentId的值
                newHolder.parentId = currentHolder.viewId;
            }
            newHolder.attach(webViewContainer, params.width,params.height, index + 1);
            applyTransitionOffset(newHolder, params.position);
            if (direction == 0) {
                if (newHolder.active) {
                    newHolder.active = false;
                    newHolder.webView.loadUrl(params.url);
                    showLoading(params.url);
                    // The nav bar is hidden only when the parent is "root2" and the root page is
                    // active; for example a parent "root2" with rootPageActive false, or any other
                    // parent including null, shows it.
                    if (!"root2".equalsIgnoreCase(newHolder.parentId)) {
                        setNavBarVisible(true);
                    } else if (newHolder.parentId != null && !rootPageActive) {
                        setNavBarVisible(true);
                    }
                } else {
                    // An existing page with no reload requested needs no loading step and slides
                    // straight in.
                    runTransitionAnimation(newHolder, params.position);
                }
            } else
            {
                newHolder.webView.loadUrl(params.url);
                showLoading(params.url);
                if (!"root2".equalsIgnoreCase(newHolder.parentId)) {
                    setNavBarVisible(true);
                } else if (newHolder.parentId != null && !rootPageActive) {
                    setNavBarVisible(true);
                }
            }
        } else// 全屏
        {
            // 调到此页面之前的页面
            if (currentHolder != null)
            {
                currentHolder.parentId = params.viewId;
                newHolder.childId = currentHolder.viewId;
            }
            
            newHolder.attach(webViewContainer, params.width,params.height, index );
            startEnterAnimation(newHolder,params.position);
        }
        updateStatusBar(newHolder);
    }

    /**
     * Wraps a single URL into a list so it shares the queuing rules of queueJsForPageList.
     */
    private void queueJsForPage(String js, int when, String sourceUrl) {
        ArrayList<String> sourceUrls = new ArrayList<String>();
        sourceUrls.add(sourceUrl);
        queueJsForPageList(js, when, sourceUrls);
    }

    /**
     * Creates a page in the background: its holder is registered as paused and starts loading but
     * is not attached. If the view id already has a holder nothing happens, so an existing page is
     * not reloaded with the new URL.
     */
    private void preloadPage(PageParams.PageOpenParams params) {
        WebViewHolder webViewHolder = (WebViewHolder) webViewHolders
                .get(params.viewId);
        if (webViewHolder == null)
        {
            // overscroll on page initialization might not work
            webViewHolder = createWebViewHolder(params.viewId);
            webViewHolder.url = params.url;
            webViewHolder.paused = true;
            webViewHolders.put(params.viewId,
                    webViewHolder);
            webViewHolder.webView.loadUrl(params.url);
        }
    }

    /**
     * Reports success before any work, then moves scripts queued for the URL under "_1" into the
     * "_0" queue when a holder for the view id exists, and either opens or preloads the page.
     */
    public void switchToPage(PageParams.PageOpenParams openParams,
                             PluginCallback callback) {
        callback.success();
        String parentPageJsUrl = openParams.url + "_1";
        if (pendingCallbacks.get(parentPageJsUrl) != null) {
            ((PendingJsQueue) pendingCallbacks.get(parentPageJsUrl))
                    .registerCallback(openParams.viewId);
        }
        animDuration = 500;
        if (openParams.display) {// 打开,需要display
            openPage(openParams);
        } else {// 预加载
            preloadPage(openParams);
        }
    }

    /**
     * Shows an existing page with a new URL: its URL is replaced and reloaded, its links are set
     * like openPage's, and history is cleared after the slide. Unknown ids and the page already
     * showing are ignored. currentHolder must be set.
     */
    private void switchPage(PageParams.PageSwitchParams openParams) {
        copySwitchParams(openParams);
        WebViewHolder newHolder = (WebViewHolder) webViewHolders
                .get(openParams.viewId);
        if (newHolder == null || webView == newHolder.webView)
            return;

        Logger.debug("CordovaActivity", (newHolder.isSizeFixed() ? "弹出框" : "全屏") + "-"
                + (newHolder.showToolbar ? "native头部" : "h5头部") + " >>>>>> "
                + ((openParams.width != 0 || openParams.height != 0) ? "弹出框" : "全屏")
                + "-" + (openParams.showToolbar ? "native头部" : "h5头部"));
        newHolder.visible = openParams.visible;
        newHolder.url = openParams.url;
        // The new URL is about to load here, so ViewAnimatorListener will not flush the "_0" queue
        // itself; onPageLoadFinished does it once the page finishes.
        newHolder.loaded = true;
        newHolder.paused = false;
        newHolder.showToolbar = openParams.showToolbar;
        newHolder.floating = openParams.floating;

        int index = webViewContainer.indexOfChild(currentHolder
                .getDisplayView());

        // page.onReady之后执行的js，触发webViewLaunched事件
        queueJsForPage("javascript:cordova.fireDocumentEvent('webViewLaunched');", 0, newHolder.url);
        clearHistoryPending = true;
        if (openParams.modal)// 模态框
        {
            // 调到此页面之前的页面
            currentHolder.childId = openParams.viewId;
            // 新打开的页面的返回parentId的值
            newHolder.parentId = currentHolder.viewId;
            newHolder.childId = null;
            newHolder.attach(webViewContainer, openParams.width,openParams.height, index + 1);
        } else
        {// 全屏
            // 调到此页面之前的页面
            currentHolder.parentId = openParams.viewId;
            newHolder.childId = currentHolder.viewId;
            newHolder.parentId = null;
            newHolder.attach(webViewContainer, openParams.width,openParams.height, index);
            startEnterAnimation(newHolder, openParams.position);
        }
        newHolder.webView.loadUrl(openParams.url);
        if (!"root2".equalsIgnoreCase(newHolder.parentId)) {
            // The nav bar is shown only when more than two pages are registered; with exactly two
            // it is hidden. A "root2" parent leaves the nav bar unchanged.
            setNavBarVisible(webViewHolders.size() > 2);
        }
        showLoading(openParams.url);
    }

    /**
     * Loads a new URL into an existing page in the background, marking it paused and visible
     * without attaching it. Unknown ids and the page already showing are ignored.
     */
    private void preloadSwitch(PageParams.PageSwitchParams openParams) {
        WebViewHolder newHolder = (WebViewHolder) webViewHolders
                .get(openParams.viewId);
        if (newHolder == null || webView == newHolder.webView)
            return;
        newHolder.visible = true;
        newHolder.url = openParams.url;
        newHolder.paused = true;
        newHolder.webView.loadUrl(openParams.url);
    }

    /**
     * Below API 11 the existing holder is dropped and the page reopened as new through
     * switchToPage, so any preloaded content is lost; readyJs, floating, loaded and reload are not
     * copied and keep their defaults. Otherwise success is reported first, "_2" scripts are moved
     * into the "_0" queue, and the switch runs on the UI thread.
     */
    public void switchPageWithCallback(
            final PageParams.PageSwitchParams openParams,
            PluginCallback callback) {
        if (Build.VERSION.SDK_INT < 11) {// 低版本上，preload的效果直接丢失
            webViewHolders.remove(openParams.viewId);
            PageParams.PageOpenParams fakeOpenParams = new PageParams.PageOpenParams();

            fakeOpenParams.height = openParams.height;
            fakeOpenParams.modal = openParams.modal;
            fakeOpenParams.visible = openParams.visible;
            fakeOpenParams.display = openParams.display;
            fakeOpenParams.position = openParams.position;
            fakeOpenParams.url = openParams.url;
            fakeOpenParams.viewId = openParams.viewId;
            fakeOpenParams.width = openParams.width;
            fakeOpenParams.showToolbar = openParams.showToolbar;
            switchToPage(fakeOpenParams, callback);
        } else {
            callback.success();
            String switchPageJsUrl = openParams.url + "_2";
            if (pendingCallbacks.get(switchPageJsUrl) != null) {
                ((PendingJsQueue) pendingCallbacks
                        .get(switchPageJsUrl))
                        .registerCallback(openParams.viewId);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animDuration = 500;
                    if (openParams.display)// 打开,需要display
                    {
                        switchPage(openParams);
                    } else
                    {// 预加载
                        preloadSwitch(openParams);
                    }
                }
            });
        }
    }

    /**
     * Removes a page from the registry. When it is the showing page, its parent's WebView is
     * inserted at the closing page's index, the links to it are cleared, and the closing page
     * slides away so the parent becomes current. The view id must be registered, and a showing
     * page must have a registered parent.
     */
    public void closePage(PageParams.PageCloseParams params) {
        CordovaWebView v =  ((WebViewHolder)webViewHolders
                        .get(params.viewId)).webView;
        if (v ==this. webView )
        {
            WebViewHolder webViewHolderNow =(WebViewHolder) webViewHolders
                    .get(params.viewId);
            WebViewHolder parentWHolder = (WebViewHolder)webViewHolders
                    .get(webViewHolderNow.parentId);
            int index = webViewContainer.indexOfChild(v);

            webViewContainer.addView(parentWHolder.webView, index);
            parentWHolder.childId = null;
            if (webViewHolders.get(webViewHolderNow.childId) != null) {
                ((WebViewHolder)webViewHolders
                        .get(webViewHolderNow.childId)).parentId = null;
            }
            startEnterAnimation(parentWHolder, params.position);
       }
        // Runs whether or not the page was showing, so a background page simply disappears from
        // the registry.
        webViewHolders.remove(params.viewId);
    }

    /**
     * Goes back one level: the parent of the showing page, or the root page when there is no
     * registered parent, is inserted under the current WebView and the current page slides away in
     * direction. currentHolder must be set.
     */
    public void showPreviousPage(int direction) {
        WebViewHolder parentWHolder = null;
        if (webViewHolders.get(currentHolder.parentId) != null) {
            parentWHolder = (WebViewHolder) webViewHolders
                    .get(currentHolder.parentId);
        } else {
            parentWHolder = (WebViewHolder) webViewHolders
                    .get(currentViewId);
        }
        if (parentWHolder != null) {
            int index = webViewContainer.indexOfChild(webView);
            webViewContainer.addView(parentWHolder.webView, index);
            startEnterAnimation(parentWHolder, direction);
        }
    }

    /**
     * Recording the URL keeps URL-based lookups such as onPageFinished and the JavaScript queues
     * matching the page after it navigates.
     */
    public void loadUrl(String url)
    {
        this.webView.loadUrl(url);
        currentHolder.url = url;
    }

    /**
     * Creates the root page under currentViewId and makes its WebView the current one, attached at
     * index 0 and offset by contentWidth. It sets rootLayout as the content view, so onCreate must
     * have built the layout. appLaunched and webViewLaunched are queued for the root URL and run
     * in that order.
     */
    public void initRootView(String url)
    {
        final WebViewHolder rootH = createWebViewHolder(currentViewId);
        rootH.url = url;
        // Without an active root page, currentHolder stays unset until an enter animation ends.
        if (rootPageActive)
        {
            currentHolder = rootH;
        }
        webViewHolders.put(currentViewId, rootH);
        this.webView = rootH.webView;
        rootH.attach(webViewContainer, 0, 0, 0);
        rootH.visible = false;
        rootH.position = 0;
        applyTransitionOffset(rootH, rootH.position);
        updateStatusBar(rootH);

        this.setContentView(rootLayout);
        pageReady = false;

        ArrayList<String> jsUrls = new ArrayList<String>();
        jsUrls.add(url);
        queueJsForPageList("javascript:cordova.fireDocumentEvent('appLaunched');",
                0, jsUrls);
        queueJsForPageList("javascript:cordova.fireDocumentEvent('webViewLaunched');",
                0, jsUrls);
    }

    /**
     * Prepares the next WebViewHolder ahead of use. The page-loading and chrome clients are
     * created once and then reused by every WebView.
     */
    @SuppressLint("NewApi")
    private void initSpareHolder()
    {
        if (spareHolder == null)
        {
            spareHolder = new WebViewHolder();
            CordovaWebView newWebView = createWebView();
            newWebView.setBackgroundColor(Color.TRANSPARENT);
            if (webViewClient == null)
            {
                webViewClient = createWebViewClient(newWebView);
            }
            if (chromeClient == null)
            {
                chromeClient = createChromeClient(newWebView);
            }
            newWebView.setWebViewClient(webViewClient);
            newWebView.setWebChromeClient(chromeClient);
            newWebView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The "DisallowOverscroll" extra turns off overscroll effects for every page created
            // afterwards.
            if (getBooleanExtra("DisallowOverscroll", false))
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                {
                    newWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }

            // Software rendering is used only on the devices that needsLayerFix detects.
            if (needsLayerFix()) {
                newWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Vertical, clickable and focusable container that can hold a native toolbar above the
            // WebView.
            spareHolder.contentLayout = new LinearLayout(LightCordovaActivity.this);
            spareHolder.contentLayout.setBackgroundColor(Color.TRANSPARENT);
            spareHolder.contentLayout.setOrientation(LinearLayout.VERTICAL);
            spareHolder.contentLayout.setClickable(true);
            spareHolder.contentLayout.setFocusable(true);

            spareHolder.webView = newWebView;
            // The tag lets code holding only the WebView reach its holder.
            spareHolder.webView.setTag(spareHolder);
            spareHolder.pageState = webViewClient;
            spareHolder.pageConfig = chromeClient;
        }
    }

    /**
     * Hands out the prepared holder and clears spareHolder, so each call returns a new WebView.
     * setWebView is called on both shared clients with this WebView, so they are pointed at the
     * most recently created page.
     */
    @SuppressLint("NewApi")
    public WebViewHolder createWebViewHolder(String viewId)
    {
        WebViewHolder savedWebViewHolder;
        Logger.debug("CordovaActivity", "initWebView");
        initSpareHolder();
        savedWebViewHolder = spareHolder;
        spareHolder = null;// 立刻占住，下次需要时再重新创建
        savedWebViewHolder.pageConfig.setWebView(savedWebViewHolder.webView);
        savedWebViewHolder.pageState.setWebView(savedWebViewHolder.webView);
        savedWebViewHolder.viewId = viewId;
        return savedWebViewHolder;
    }

    // 加载首页url，root视图不存在时先创建
    public void startLoad(String url)
    {
        // Clears an earlier setPendingExit request, then creates the root page if none exists yet,
        // so calling this again reuses the root page and only loads a new URL.
        this.pendingExit = false;
        if (this.webView == null)
        {
            initRootView(url);
        }

        // Read on every call, so a changed Intent extra takes effect at the next load.
        this.keepRunning = this.getBooleanExtra("KeepRunning", true);

        webView.loadUrl(url);
        showLoading(url);
    }

    /**
     * Supplies a view that replaces the page while shown and decides, through onBackPressed's
     * return value, whether a back key press is consumed.
     */
    public interface OverlayProvider {
        View getView();

        boolean onBackPressed();
    }

    /**
     * Finishes a page transition: when the slide ends, holder becomes the current page and
     * receives focus, any queued reload, history clearing and ready scripts are applied, and the
     * change is recorded.
     */
    class ViewAnimatorListener implements Animator.AnimatorListener
    {
        boolean reverse = false;
        WebViewHolder holder;

        public ViewAnimatorListener(WebViewHolder holder, boolean reverse)
        {
            this.holder = holder;
            this.reverse = reverse;
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            // Loading stays visible only for the "root2" page while the root page is active.
            if (!rootPageActive
                    || !holder.equals(webViewHolders
                            .get("root2")))
            {
                hideLoading();
            }

            // A reload requested through openPage's reload flag, and not used there, happens once
            // here.
            if (holder.active) {
                holder.active = false;
                holder.webView.reload();
            }

            // At this point currentHolder is still the page that was showing; a floating new page
            // re-attaches it at index 0.
            if (currentHolder != null && holder.floating) {
                currentHolder.attach(webViewContainer, 0, 0, 0);
            }

            webView = holder.webView;
            currentHolder = holder;
            CordovaWebView currentWV = currentHolder.webView;
            if (currentWV != null) {
                currentWV.requestFocus(View.FOCUS_DOWN);
                // Calling onScrollChanged with equal old and new positions lets scroll-dependent
                // logic in the page run for its current position.
                currentWV.onScrollChanged(currentWV.getScrollX(), currentWV.getScrollY(), currentWV.getScrollX(), currentWV.getScrollY());
            }
            if (clearHistoryPending) {
                clearHistoryPending = false;
                if (currentWV != null) {
                    currentWV.clearHistory();
                }
            }
            // Pages that had already loaded before the slide run their "_0" queue here, since
            // their load-finished event has passed.
            if (!holder.loaded) {
                String readyJsUrl = holder.url + "_" + 0;
                if (pendingCallbacks.get(readyJsUrl) != null) {
                    ((PendingJsQueue) pendingCallbacks
                            .get(readyJsUrl)).runPendingJs(holder.webView);
                }
            }

            if (!TextUtils.isEmpty(holder.pageName)) {
                holder.webView.loadUrl("javascript:" + holder.pageName);
                holder.pageName = null;
            }

            // Posted after the listener returns, so the refresh uses the new current page's final
            // layout.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentHolder.webView.computeScroll();
                    currentHolder.webView.requestLayout();
                    currentHolder.webView.postInvalidate();
                }
            });//  重绘

            Map<String, String> params = new HashMap<String, String>();
            params.put("url", currentHolder.url);
            params.put("viewId", currentHolder.viewId);
            params.put("parentId", currentHolder.parentId);
            EventRecorder.record(EventRecorder.EventType.CURRENT_URL, params);
            HashMap hashEvent = new HashMap(params);
            StatsReporter.reportWithParams("afterAnimation", 0, 0, hashEvent, "sdk_frame");
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
        }
    }

    protected abstract void reloadRootPage();

    /**
     * Called by onCreate on a fresh start; returning false closes the Activity at once and builds
     * no layout.
     */
    public abstract boolean shouldUseSimpleLayout();

    // when为3时立即执行，否则排队等待页面就绪
    public void queueJsForPageList(String js, int when, ArrayList sourceUrls) {
        if (when == 3) {
            dispatchJs(js, sourceUrls);
        } else {
            // 先将需要执行的js添加到队列里面，页面就绪时再执行
            addPendingJs(js, when, sourceUrls);
        }
    }

    /**
     * URLs are processed from the end of the list. A script already in a queue is moved to the
     * front, so it runs last: queuing A, B, C gives [C, B, A] and runs A, B, C, and queuing A
     * again gives [A, C, B] and runs B, C, A.
     */
    private void addPendingJs(String js, int when, ArrayList sourceUrls) {
        for (int i = sourceUrls.size() - 1; i >= 0; i--) {
            String key = (String) sourceUrls.get(i) + "_" + when;
            PendingJsQueue callback = (PendingJsQueue) pendingCallbacks
                    .get(key);
            if (callback == null) {
                callback = new PendingJsQueue();
                callback.url = (String) sourceUrls.get(i);
                callback.when = when;
                pendingCallbacks.put(key, callback);
            }
            if (callback.pendingJs.indexOf(js) != -1) {
                callback.pendingJs.remove(js);
            }
            callback.pendingJs.add(0, js);
        }
    }

    /**
     * Runs the script in every page whose URL is listed and queues it under "_0" for the others.
     * runOnUiThread runs at once when already on the UI thread, so matched URLs leave the list
     * before the size check; from another thread they may still be there and get queued as well.
     * The list passed in is changed.
     */
    private void dispatchJs(final String js, final ArrayList sourceUrls) {
        Collection<WebViewHolder> vhs = webViewHolders.values();
        for (final WebViewHolder holder : vhs) {
            if (sourceUrls.indexOf(holder.url) != -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.webView.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.webView.loadUrl("javascript:" + js);
                            }
                        });
                        sourceUrls.remove(holder.url);
                    }
                });
            }
        }
        if (sourceUrls.size() > 0) {
            addPendingJs(js, 0, sourceUrls);
        }
    }

    /**
     * Reloads every registered page whose URL appears in the list; duplicates of a URL are all
     * reloaded.
     */
    public void reloadPages(ArrayList sourceUrls) {
        Collection<WebViewHolder> vhs = webViewHolders.values();
        for (WebViewHolder holder : vhs) {
            if (sourceUrls.indexOf(holder.url) != -1) {
                holder.webView.reload();
            }
        }
    }

    /**
     * Scripts waiting for one page and moment, stored in pendingCallbacks under url + "_" + when;
     * the list is kept newest first.
     */
    public class PendingJsQueue {
        String url;
        int when;
        ArrayList pendingJs = new ArrayList();

        public void runPendingJs(final WebView view) {
            // Removing the queue before running means scripts queued during the run form a new
            // queue instead of being lost or run twice.
            pendingCallbacks.remove(url + "_" + when);
            for (int i = pendingJs.size() - 1; i >= 0; i--) {
                final String js = (String) pendingJs.get(i);
                if (view.isShown())
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:" + js);
                            pendingJs.remove(js);
                        }
                    });
                } else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:" + js);
                            pendingJs.remove(js);
                        }
                    });
                }
            }
        }

        /**
         * Moves this queue to the "_0" key for its URL, merging into a queue already there, but
         * only if a page with viewId is registered. The entry under the old key is not removed
         * here.
         */
        public void registerCallback(String viewId) {
            WebViewHolder holder = (WebViewHolder)
                    webViewHolders.get(viewId);
            if (holder != null) {
                when = 0;
                if (pendingCallbacks.get(url + "_" + when) == null) {
                    pendingCallbacks.put(url + "_" + when, this);
                } else {
                    ((PendingJsQueue) pendingCallbacks
                            .get(url + "_" + when)).pendingJs.addAll(pendingJs);
                }
            }
        }
    }

    /**
     * Set by hideWebView and hideByUrlEnding, cleared by showWebView and showByUrlEnding; while
     * true, showContent leaves the content hidden.
     */
    private boolean hiddenByUser = false;
    /**
     * Tracks whether the Activity is in the foreground; set by showWhenActive and cleared by
     * hideWhenInactive.
     */
    private boolean visibleRequested = true;
    /**
     * Makes the next pause hide the content once; hideWhenInactive clears it, so later pauses hide
     * nothing until setBlankVisible(true) is called again.
     */
    private boolean hideOnPause = true;

    /**
     * Set by setPendingExit and cleared each time startLoad begins a load.
     */
    boolean pendingExit = false;

    /**
     * Keys are the page URL plus "_" plus the timing value, for example "index.html_0"; values are
     * PendingJsQueue objects.
     */
    Map pendingCallbacks = new HashMap();//按url和时机排队的js

    public void setPendingExit() {
        this.pendingExit = true;
    }

    /**
     * @return  创建pluginHandler
     */
    public PluginHandler createPluginHandler() {
        // Default returns null; subclasses override it to provide a handler.
        return null;
    }

    /**
     * @param Service 对应的插件名
     * @param args  JsArgs
     * @param callbackContext 回调
     * @return
     */
    public boolean execPluginCallback(String Service, JSONArray args,
                                      PluginCallback callbackContext) {
        // Returns false when no handler exists, so the call is reported as not handled.
        if (pluginHandler != null) {
            return pluginHandler.execPluginCallback(this, Service, args,
                    callbackContext);
        }
        return false;
    }

    /**
     * Returns an empty string when no plugin handler is set.
     */
    public String execPluginForResult(String Service, JSONArray args) {
        String resultStr = "";
        if (pluginHandler != null)
            resultStr = pluginHandler.execPluginSync(this, Service, args);

        return resultStr;
    }

    /**
     * The content reappears only when the Activity is active and the user has not hidden it;
     * either condition alone keeps it hidden.
     */
    public void showContent() {
        if (visibleRequested && !hiddenByUser)
            webViewContainer.setVisibility(View.VISIBLE);
    }

    public void hideContent() {
        // Invalidating the root layout makes the area behind the content redraw right away.
        webViewContainer.setVisibility(View.GONE);
        rootLayout.invalidate();
    }

    /**
     * Activity恢复时显示内容
     */
    public void showWhenActive() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                visibleRequested = true;
                showContent();
            }
        });
    }

    /**
     * Activity暂停时隐藏内容
     */
    public void hideWhenInactive() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                visibleRequested = false;
                if (hideOnPause) {
                    hideOnPause = false;
                    hideContent();
                }
            }
        });
    }

    /**
     * 由用户隐藏webview
     */
    public void hideWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenByUser = true;
                hideContent();
            }
        });
    }

    /**
     * 隐藏url以指定内容结尾的视图
     *
     * @param urlEnding URL
     */
    public void hideByUrlEnding(final String urlEnding) {
        // Marks the content as user-hidden and makes only the first page whose URL ends with
        // urlEnding invisible; with several matches, which one is picked follows unspecified
        // HashMap order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenByUser = true;
                Collection<WebViewHolder> vhs = webViewHolders.values();
                for (WebViewHolder holder : vhs) {
                    if (holder.url.endsWith(urlEnding)) {
                        holder.setDisplayVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Passing true makes the next pause hide the content; false keeps it visible during pauses.
     */
    public void setBlankVisible(boolean visible) {
        hideOnPause = visible;
    }

    /**
     * 重新显示webview
     */

    public void showWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenByUser = false;
                showContent();
            }
        });
    }

    /**
     * Makes the first page whose URL ends with urlEnding visible and clears the user-hidden flag,
     * without calling showContent, so a hidden container stays hidden until showContent runs.
     */
    public void showByUrlEnding(final String urlEnding) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenByUser = false;
                Collection<WebViewHolder> vhs = webViewHolders.values();
                for (WebViewHolder holder : vhs) {
                    if (holder.url.endsWith(urlEnding)) {
                        holder.setDisplayVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });
    }

    // 在当前webview上执行js
    public void execJsNow(String js) {
        if (!js.startsWith("javascript:")) {
            js = "javascript:" + js;
        }
        Logger.debug(this.getClass().getName(), "execJSNow : " + js);
        if (webView != null) {
            final String finalJs = js;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(this.getClass().getName(), "execJSNow : " + finalJs);
                    webView.loadUrl(finalJs);
                }
            });
        }
    }

    /**
     * Unlike execJsNow, no prefix is added, so callers must pass a full "javascript:" URL.
     */
    public void execJs(final String js)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (webView != null)
                {
                    webView.loadUrl(js);
                }
            }
        });
    }

    /**
     * Uses timing value 3, so the script runs now in every page with sourceUrl and is queued under
     * "_0" only if no such page exists.
     */
    public void queueJsForView(final String js, final String sourceUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queueJsForPage(js, 3, sourceUrl);
            }
        });
    }

    /**
     * The configuration receiver is created and registered only once; the phone-state receiver is
     * registered on every call.
     */
    private void registerConfigReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        if (configReceiver == null) {
            configReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (webView != null) {
                        webView.handleConfigurationChanged();
                    }
                }
            };
            registerReceiver(configReceiver, filter);
        }
        registerPhoneStateReceiver();
    }

    /**
     * Turns phone-state broadcasts into "telephone" messages with "ringing", "offhook" or "idle"
     * for the current page. Broadcasts without a "state" extra are ignored.
     */
    private void registerPhoneStateReceiver() {
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        phoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !intent.getAction().equals("android.intent.action.PHONE_STATE") || !intent.hasExtra("state")) {
                    return;
                }

                String phoneStateInfo = intent.getStringExtra("state");
                if (phoneStateInfo.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    Logger.info("CordovaActivity", "Telephone RINGING");
                    if (webView != null) {
                        webView.postMessage("telephone", "ringing");
                    }
                } else if (phoneStateInfo.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    Logger.info("CordovaActivity", "Telephone OFFHOOK");
                    if (webView != null) {
                        webView.postMessage("telephone", "offhook");
                    }
                } else if (phoneStateInfo.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Logger.info("CordovaActivity", "Telephone IDLE");
                    if (webView != null) {
                        webView.postMessage("telephone", "idle");
                    }
                }
            }
        };
        registerReceiver(phoneStateReceiver, phoneStateFilter);
    }

    /**
     * Errors when unregistering the configuration receiver are logged so the phone-state receiver
     * is still unregistered.
     */
    private void unregisterReceivers() {
        if (configReceiver != null) {
            try {
                unregisterReceiver(configReceiver);
            } catch (Exception e) {
                Logger.errorWithThrowable("CordovaActivity", "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }

        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
    }

    /**
     * The plugin handler observes every key event before normal dispatch and cannot stop it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (pluginHandler != null) {
            pluginHandler.onKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Like dispatchKeyEvent, plugins only observe touches; the return value always comes from the
     * normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (pluginHandler != null) {
            pluginHandler.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Optional receiver of host events and plugin calls; the Activity calls it only through the
     * pluginHandler field.
     */
    public interface PluginHandler {

        /**
         * Its result is queued by openPage as a script to run when each newly opened page is
         * ready.
         */
        String getInitialPage();

        /**
         * When press Buttons on the phone
         *
         * @param event
         */
        void onKeyEvent(KeyEvent event);

        /**
         * Call back when the host is ready
         */
        void onHostReady();

        /**
         * Call back when the host is being destroyed
         */
        void onHostDestroy();

        /**
         * Call back when the host is paused.
         *
         * @param activity
         */
        void onActivityPaused(Activity activity);

        /**
         * Called back when the host is resumed.
         *
         * @param activity
         */
        void onActivityResumed(Activity activity);


        /**
         * Called from onActivityResult for one dedicated request code when the child Activity
         * returns RESULT_OK.
         */
        void onPluginResult(Activity ctx, Intent intent);

        /**
         * Called for the same request code when the child Activity returns RESULT_CANCELED.
         */
        void onPluginCancelled(Activity ctx);

        void onAppStatusChanged(Context context, boolean visible, String reason);

        /**
         * When a touch event is dispatched to the host
         */
        void onTouchEvent(MotionEvent event);

        /**
         *  Call when Host receive close plugin action
         * @param exitClean
         */
        void onCloseRequested(boolean exitClean);

        void onSignal(Object signal);

        void onSignalWithFlag(Object signal, boolean broadcastLogout);

        /**
         * @param host
         * @param Service 对应插件的名字
         * @param args JSONArry
         * @param callbackContext 回调函数
         * @return
         */
        boolean execPluginCallback(Activity host, String Service,JSONArray args,
                                   PluginCallback callbackContext);

        /**
         * @param host
         * @param Service 对应插件的名字
         * @param args JSONArray;
         * @return
         */
        String execPluginSync(LightCordovaActivity host, String Service, JSONArray args);

        void onActivityStarted(PluginManifest manifest);

        void onFileError(Activity activity, boolean frameBroken, String message);

        void onReload();

        void onFinish(PluginManifest manifest, boolean hasError);
    }

    /**
     * Applies position, size, background and border values to the native toolbar of the first page
     * whose URL, not view id, equals the viewId argument. An empty viewId does nothing.
     */
    public void updateViewParams(final String viewId, final String x,
                                 final String y, final String width, final String height,
                                 final String bgColor, final String borderWidth, final String borderColor) {
        if (!TextUtils.isEmpty(viewId)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Collection<WebViewHolder> vhs = webViewHolders.values();
                    for (WebViewHolder holder : vhs) {
                        if (viewId.equals(holder.url)) {
                            holder.configureToolbar(x, y, width, height, bgColor, borderWidth, borderColor);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the mask of the first page whose URL equals url, or of the current page when
     * url is empty; if nothing matches, nothing changes.
     */
    public void setViewVisible(final String url, final boolean visible, final int animType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewHolder targetHolder = null;
                if (!TextUtils.isEmpty(url)) {
                    Collection<WebViewHolder> vhs = webViewHolders.values();
                    for (WebViewHolder holder : vhs) {
                        if (url.equals(holder.url)) {
                            targetHolder = holder;
                            break;
                        }
                    }
                } else if (currentHolder != null) {
                    targetHolder = currentHolder;
                }
                if (targetHolder != null) {
                    targetHolder.showMask(visible, webViewContainer, animType);
                }
            }
        });
    }


    /**
     * 在MI 2 (MIUI版本代码3)和EmotionUI_1.5设备上，webview改用软件层绘制
     */
    private boolean needsLayerFix() {
        // True only on API 11 and later for the device model and UI version or the system UI
        // version that isMiui2 and isEmotionUi detect.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (isMiui2() || isEmotionUi());
    }

    private boolean isEmotionUi() {
        // Compares the system UI version property with one fixed value, ignoring case; an empty or
        // unreadable property gives false.
        String sysVersion = getSystemProperty("ro.build.version.emui");
        return !TextUtils.isEmpty(sysVersion)   && "EmotionUI_1.5".equalsIgnoreCase(sysVersion);
    }

    private boolean isMiui2() {
        // True only when both the product model and UI version code properties match fixed values,
        // ignoring case.
        String model = getSystemProperty("ro.product.model");
        if (!TextUtils.isEmpty(model)) {
            String uiVersion = getSystemProperty("ro.miui.ui.version.code");
            if (!TextUtils.isEmpty(uiVersion) && "MI 2".equalsIgnoreCase(model) && "3".equalsIgnoreCase(uiVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the hidden SystemProperties.get(name, "") by reflection; any failure is printed and
     * returns an empty string, so callers treat errors as an unset property.
     */
    private String getSystemProperty(String propName) {
        String result;
        try {
            Class<?> systemPropertiesClazz = Class
                    .forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClazz.getDeclaredMethod("get",
                    String.class, String.class);
            result = (String) getMethod.invoke(null, propName, "");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

}
