package com.valvabex.pluginboard.vehicle.brower;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 浏览器事件回调接口
 * 
 */
public interface BrowserInterface
{

    /**
     * 界面开始加载时被回调
     * 
     * @param view 显示页面的WebView
     * @param url 页面url
     * @param favicon favicon
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * 界面加载完成时被回调
     * 
     * @param view 显示页面的WebView
     * @param url 页面url
     */
    public void onPageFinished(WebView view, String url);

    /**
     * 加载异常时被回调
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * 加载进度回调,0-100
     */
    public void onProgressChanged(WebView view, int newProgress);

    /**
     * 接收到页面标题时被回调
     */
    public void onReceivedTitle(WebView view, String title);

    /**
     * 页面跳转堆栈长度发送变化
     */
    public void onStackSizeChanged(int newSize);

}
