/*
 * Builds and drives a full-screen web view screen for a hybrid app, with a styled title bar, a
 * pop-up menu and a loading dialog. The constructor creates the web view, inflates the layout that
 * hosts it, applies a JSON style whose images live in the app's own directory, and wires the
 * buttons. It then hands the view to a BrowserClient, which reports page events back through the
 * BrowserInterface callbacks here. Progress callbacks become handler messages, so the loading
 * dialog is shown and hidden on the handler's thread. Back navigation asks the client for the
 * previous URL; when there is none, or on close, a pafuplugin cancel URL is loaded so the caller
 * receives a cancelled result.
 */
package com.valvabex.pluginboard.vehicle.brower;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.hybridframe.bridge.PafHybridframeActivity;
import com.valvabex.hybridframe_support.FileController;
import com.valvabex.spileboard.R;
import com.jallelia.sdk.common.widget.PALoading;

import java.util.EmptyStackException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用浏览器
 *
 */
public class BrowserController implements LightCordovaActivity.TopViewController, BrowserInterface
{

    private static final String TAG = BrowserController.class.getSimpleName();
    /**
     * DEBUG is a constant true, so log writes every message to logcat.
     */
    private static final boolean DEBUG = true;

    ImageButton back;
    /**
     * Image shown on the back button while earlier pages exist; the close image below is used when
     * only one page remains, and either being null makes onStackSizeChanged fall back to the
     * default drawable.
     */
    Bitmap backBtm_back = null;
    Bitmap backBtm_close = null;
    ImageButton menu;
    View menuLayout;

    View close;
    View reload;

    TextView headText;

    /**
     * Loading this URL reports a cancelled result with code -1001 to the hybrid caller;
     * onReceivedError skips its dialog for this scheme.
     */
    private static final String URL_CANCEL = "pafuplugin://resultcallback?result={\"resultCode\":\"-1001\", \"resultMsg\":\"已取消操作\"}";

    private static final int CODE_LOADING_SHOW = 1;
    private static final int CODE_LOADING_HIDE = 2;

    public static final String EXTRA_URL = "e_browser_url";

    /**
     * Paths are full file paths and colours are hex strings without '#'. The constructor takes the
     * text colour third and the background colour fifth, which differs from the field order, so
     * check argument order when adding calls.
     */
    public static class StyleInfo
    {
        String backPath;
        String bg_color;
        String menuPath;
        String closePath;
        String headText_color;
        String headText_text;

        public StyleInfo(String backPath, String menuPath, String headText_color, String headText_text, String bg_color, String closePath)
        {
            super();
            this.backPath = backPath;
            this.menuPath = menuPath;
            this.closePath = closePath;
            this.headText_color = headText_color;
            this.headText_text = headText_text;
            this.bg_color = bg_color;
        }

    }

    private Activity mActivity;

    private View mLayout;

    private Browser mBrowser;

    private BrowserClient mBClient;

    private PageTracker mTracker;

    private PALoading mLoading;

    private Handler mHandler;

    /**
     * True from show until the dismiss listener clears it, so repeated progress messages do not
     * reopen the dialog.
     */
    private boolean mIsLoadingShow;

    /**
     * The activity must be a PafHybridframeActivity or the cast below throws; an empty url leaves
     * the browser blank until something loads a page.
     */
    public BrowserController(final Activity activity, String url, UrlProcessor processor, String callbackFunc, String style)
    {

        mActivity = activity;
        // The browser must exist before crateLayout adds it to the layout, and crateLayout fills
        // the view fields that initViews reads.
        mBrowser = createBrowser(activity);
        mLayout = crateLayout(activity, mBrowser);
        StyleInfo styleInfo = null;
        // Style image paths are resolved under this app directory.
        String tempHybirdDirPath = FileController.getLevelTwoDir(activity, FileController.LevelTwoEnum.APPS)
         + "/" + ((PafHybridframeActivity) activity).getHybirdAppInfo().getAppDirName();
        try
        {
            // A malformed or missing style falls back to an empty StyleInfo, so the default
            // images and colours are used.
            JSONObject styleObj = new JSONObject(style != null ? style : "");
            // The value is appended with no separator, so it must start with '/': for example,
            // ".../demo" plus "/img/back.png" gives ".../demo/img/back.png". A missing key yields
            // "", leaving just the directory path.
            String backPath = tempHybirdDirPath + styleObj.optString("backImagePath");
            String menuPath = tempHybirdDirPath + styleObj.optString("menuImagePath");
            String titleText = styleObj.optString("titleText");
            String titleBgColor = styleObj.optString("titleBgColor");
            String titleFontColor = styleObj.optString("titleFontColor");
            String closePath = tempHybirdDirPath + styleObj.optString("closeImagePath");
            styleInfo = new StyleInfo(backPath, menuPath, titleFontColor, titleText, titleBgColor, closePath);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            styleInfo = new StyleInfo("", "", "", "", "", "");
        }
        initViews(activity, styleInfo);
        // The client receives this controller as its callback target and the same raw style
        // string.
        mBClient = new BrowserClient(mBrowser, this, processor, activity, callbackFunc, style);
        mTracker = new PageTracker();
        // A Handler built without a Looper binds to the constructing thread's looper, so
        // showLoading and hideLoading run there wherever onProgressChanged is called from.
        mHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                case CODE_LOADING_SHOW:
                    BrowserController.this.showLoading(activity, (String) msg.obj);
                    break;

                case CODE_LOADING_HIDE:
                    BrowserController.this.hideLoading();
                    break;
                }
                // Every message counts as handled; unknown codes are simply ignored.
                return true;
            }
        });
        if (!TextUtils.isEmpty(url))
        {
            mBrowser.loadUrl(url);
        }
    }

    private void initViews(Activity activity, StyleInfo styleInfo)
    {

        headText.setText(styleInfo.headText_text);
        // Colours come without the leading '#', e.g. "FF0000"; an empty value keeps the layout
        // colour, an invalid one makes parseColor throw.
        if (!TextUtils.isEmpty(styleInfo.headText_color))
        {
            headText.setTextColor(Color.parseColor("#" + styleInfo.headText_color));
        }
        if (!TextUtils.isEmpty(styleInfo.bg_color))
        {
            mLayout.setBackgroundColor(Color.parseColor("#" + styleInfo.bg_color));
        }
        Bitmap menuBitmap = null;
        // decodeFile returns null for a missing or undecodable file instead of throwing; the catch
        // covers anything else.
        try
        {
            backBtm_back = BitmapFactory.decodeFile(styleInfo.backPath);
            menuBitmap = BitmapFactory.decodeFile(styleInfo.menuPath);
            backBtm_close = BitmapFactory.decodeFile(styleInfo.closePath);
        }
        catch (Exception e)
        {
        }
        // Defaults are used when either the back or the menu image is missing; the close image is
        // not checked here.
        if (backBtm_back == null || menuBitmap == null)
        {
            back.setImageResource(R.drawable.paf_plugin_browser_back_def);
            menu.setImageResource(R.drawable.paf_plugin_browser_menu_def);
        }
        else
        {
            // The back button starts with the close image, which matches the single-page state
            // that onStackSizeChanged shows.
            back.setImageBitmap(backBtm_close);
            menu.setImageBitmap(menuBitmap);
        }

        // Tapping the overlay outside the menu items hides the menu.
        menuLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (menuLayout.isShown())
                {
                    menuLayout.setVisibility(View.GONE);
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onKeyBack();
            }
        });

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Loads the cancel URL before hiding the menu.
                exit();
                menuLayout.setVisibility(View.GONE);
            }
        });
        reload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reloadUrl();
                menuLayout.setVisibility(View.GONE);
            }
        });

        menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (menuLayout.isShown())
                {
                    menuLayout.setVisibility(View.GONE);
                }
                else
                {
                    menuLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The menu starts hidden and is toggled only by the menu button.
        menuLayout.setVisibility(View.GONE);
    }

    private View crateLayout(Activity activity, Browser browser)
    {
        // Inflated with no parent; getView later hands this root to the host.
        View layout = activity.getLayoutInflater().inflate(R.layout.paf_plugin_browser, null);
        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.browser_browserlayout);
        // The browser fills the container reserved for it in the layout.
        ll.addView(browser, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        back = (ImageButton) layout.findViewById(R.id.head_back);
        menu = (ImageButton) layout.findViewById(R.id.head_menu);
        headText = (TextView) layout.findViewById(R.id.head_text);
        menuLayout = layout.findViewById(R.id.browser_menulayout);
        close = layout.findViewById(R.id.browser_close);
        reload = layout.findViewById(R.id.browser_reload);
        return layout;
    }

    /**
     * Commits the pages that onPageStarted recorded in the tracker.
     */
    void finish()
    {
        mTracker.commit();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private Browser createBrowser(Activity activity)
    {
        Browser wv = new Browser(activity);
        wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        wv.setHorizontalScrollBarEnabled(false);
        WebSettings settings = wv.getSettings();
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // JavaScript is on and may open windows without a user gesture; zoom is off and pages use
        // single-column layout.
        settings.setJavaScriptEnabled(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        return wv;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        log("onPageStarted : " + url);
        // Each page start is recorded in the tracker until finish commits them.
        mTracker.trackPage(url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        log("onPageFinished : " + url);
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl)
    {
        log("onReceivedError : " + errorCode + ", " + description);

        // pafuplugin callback URLs such as URL_CANCEL are not reported as page failures.
        if (!failingUrl.startsWith("pafuplugin://"))
        {
                // The dialog cannot be cancelled, so the user must pick: the negative button only
                // closes it, and the positive one reloads the failing view.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("加载失败").setMessage("页面加载失败，请稍后重试").setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        })
                        .setPositiveButton("刷新", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                view.reload();
                            }
                        }).create().show();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        log("onProgressChanged : " + newProgress);

        // For example, a progress of 40 posts a show message with the hint and 100 posts a hide.
        // Every update below 100 posts a show, but showLoading ignores it while the dialog is
        // already up.
        if (newProgress < 100)
        {
            Message msg = mHandler.obtainMessage(CODE_LOADING_SHOW, "加载中...");
            mHandler.sendMessage(msg);
        }
        else
        {
            mHandler.sendEmptyMessage(CODE_LOADING_HIDE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title)
    {
        log("onReceivedTitle : " + title);
    }

    @Override
    public void onStackSizeChanged(int size)
    {
        // For example, size 1 shows the close image and size 3 shows the back image; if either
        // custom bitmap is missing, the default drawable is used whatever the size.
        if (backBtm_back == null || backBtm_close == null)
        {
            back.setImageResource(R.drawable.paf_plugin_browser_back_def);
        }
        else if (size <= 1)
        {
            back.setImageBitmap(backBtm_close);
        }
        else
        {
            back.setImageBitmap(backBtm_back);
        }
    }

    private void log(String message)
    {
        if (DEBUG)
        {
            Log.d(TAG, message);
        }
    }

    private void showLoading(Activity activity, String hint)
    {

        // The dialog is created once on first use and reused after that.
        if (mLoading == null)
        {
            mLoading = new PALoading(activity);
            mLoading.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    mIsLoadingShow = false;
                }
            });
        }

        if (!mIsLoadingShow)
        {
            mIsLoadingShow = true;
            mLoading.show(hint, false, true);
        }
    }

    private void hideLoading()
    {
        if (mLoading != null)
        {
            // Dismissing fires the listener that clears mIsLoadingShow; before the first show
            // mLoading is null, so nothing happens.
            mLoading.dismiss();
        }
    }

    @Override
    public boolean onKeyBack()
    {

        String preUrl = null;
        try
        {
            // An EmptyStackException from the client is treated the same as having no previous
            // URL.
            preUrl = mBClient.back();
        }
        catch (EmptyStackException e)
        {
        }

        if (!TextUtils.isEmpty(preUrl))
        { // 有上层链接，返回上层链接
            mBrowser.loadUrl(preUrl);
        }
        else
        { // 退出本地网页，回到h5的调用界面
            mBrowser.loadUrl(URL_CANCEL);
        }
        // Always returns true, so the key is consumed even when the page is being left.
        return true;
    }

    public void exit()
    {
        // Sends the same cancelled result as pressing back with no history.
        mBrowser.loadUrl(URL_CANCEL);
    }

    public void reloadUrl()
    {
        mBrowser.reload();
    }

    @Override
    public View getView()
    {
        // Returns the single layout built in the constructor, which holds the browser.
        return mLayout;
    }
}
