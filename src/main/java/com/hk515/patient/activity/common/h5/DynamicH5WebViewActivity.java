/*
 * Web page screen whose page can be shared through a WeChat share dialog. getOriginalUrl keeps the
 * page URL and registers shareReceiver. getShareInfo builds a first dialog from the intent's share
 * extras, and a later share broadcast from the page's script replaces it with the page's own share
 * data. The share button shows whichever dialog is current, and onDestroy unregisters the receiver
 * and releases the dialog.
 */
package com.hk515.patient.activity.common.h5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.hk515.patient.common.baseModule.h5.H5SchemeJumpToActivity;
import com.hk515.patient.common.baseModule.h5.ShareConstants;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.view.photos.PhotoSelectWebViewActivity;
import com.hk515.patient.common.view.uiView.WeChatShareDialog;
import com.hk515.patient.entity.ShareInfo;

import java.io.Serializable;

/**
 * 类描述：动态H5页面 可分享的H5
 */
public class DynamicH5WebViewActivity extends PhotoSelectWebViewActivity {
    private String pageUrl;
    private WeChatShareDialog shareDialog;

    @Override
    protected void getOriginalUrl(Intent intent) {
        // The share link in both dialog paths is this value, so it must be set before getShareInfo
        // or a broadcast builds a dialog; otherwise the link is null.
        pageUrl = intent.getStringExtra("url");
        AppUtil.registerLocalReceiver((Context) this, shareReceiver
                , new String[]{ShareConstants.ACTION_JS_SHARE});
    }

    @Override
    protected void shareOnClickListener() {
        // Before any dialog is built, a tap does nothing; isFinishing stops a dialog from opening
        // on a closing screen.
        if (shareDialog != null && !isFinishing()) {
            shareDialog.show();
        }
    }

    @Override
    protected void getShareInfo(Intent intent) {
        ShareInfo shareInfo = new ShareInfo();
        // Reads the title from the extra key "sharTitle" exactly as spelled; a sender using any
        // other key leaves the title null.
        shareInfo.setShareTitle(intent.getStringExtra("sharTitle"));
        shareInfo.setShareDesc(intent.getStringExtra("shareSummary"));
        shareInfo.setImgUrl(intent.getStringExtra("shareImageUrl"));
        shareInfo.setShareLink(pageUrl);
        shareDialog = new WeChatShareDialog(this, shareInfo,
                shareInfo.getShareLink());
    }

    /**
     * Each share broadcast swaps in a new dialog, so the most recent data from the page wins over
     * the intent extras.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_JS_SHARE":
                    // JS通道回调
                    Serializable serializable = intent.getSerializableExtra("EXTRA_DATA");
                    if (serializable != null) {
                        ShareInfo shareInfo = (ShareInfo) serializable;
                        // Only this path passes the extra true argument, so dialogs from the page
                        // differ from the one built from intent extras.
                        shareDialog = new WeChatShareDialog(DynamicH5WebViewActivity.this, shareInfo,
                                pageUrl, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadingUrl(WebView webView, String url) {
        // The parent handles the URL first, then H5SchemeJumpToActivity gets the same WebView and
        // URL.
        super.loadingUrl(webView, url);
        H5SchemeJumpToActivity.loadingUrl(webView, url, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops share broadcasts before the dialog is released, so no new dialog is built after
        // release.
        AppUtil.unregisterLocalReceiver(getApplicationContext(), shareReceiver);
        if (shareDialog != null) {
            shareDialog.release();
        }
        shareReceiver = null;
    }
}
