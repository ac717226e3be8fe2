package com.valvabex.pluginboard.vehicle.brower;

import android.app.Activity;
import android.webkit.WebView;

/**
 * 浏览器链接处理接口类
 * 
 */
public interface UrlProcessor
{

    /**
     * 链接截取
     * 
     * @param activity 调用的Activity界面
     * @param view 当前浏览器控件
     * @param url 业务方认定的 用来截取的链接（如 jsbridge://app.example/close）
     * @param callbackFunc Js方法名
     * @param style Action中的style
     * @return 返回true表示链接已被处理，不记录到跳转历史
     */
    public boolean shouldOverrideUrlLoading(final Activity activity, final WebView view, String url, String callbackFunc, String style);

}
