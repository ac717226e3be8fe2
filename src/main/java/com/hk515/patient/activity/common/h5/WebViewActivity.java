/*
 * General web page screen. It takes the start URL from the parent, adds device details to it and
 * applies an optional page code. Each load either opens the dialer or loads the URL in the
 * WebView.
 */
package com.hk515.patient.activity.common.h5;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.hk515.patient.common.baseModule.h5.H5WebViewAcitivty;
import com.hk515.patient.common.utils.tools.DeviceUtils;
import com.hk515.patient.common.utils.tools.StringUtils;

/**
 * 类描述：通用H5
 */
public class WebViewActivity extends H5WebViewAcitivty {

    @Override
    protected void getOriginalUrl(Intent intent) {
        super.getOriginalUrl(intent);
        // Device details are added only when the parent found a URL, so an empty URL stays empty.
        if (!TextUtils.isEmpty(urlStr)) {
            urlStr = DeviceUtils.appendDeviceInfo(urlStr, this);
        }
        String pageCode = intent.getStringExtra("pageCode");
        // Only a non-empty page code replaces the current one; callers that pass "" or nothing
        // leave it unchanged.
        if (!StringUtils.isEmpty(pageCode)) {
            setPageCode(pageCode);
        }
    }

    @Override
    protected void loadingUrl(WebView webView, String url) {
        super.loadingUrl(webView, url);
        Uri uri = Uri.parse(url);

        if ("".equals(uri.getScheme())) {
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(it);
        } else {
            webView.loadUrl(url);
        }
    }
}
