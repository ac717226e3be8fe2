package com.valvabex.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

/**
 * 宿主Activity提供给插件（{@link ActivityResultCallback}）和WebView的接口
 */
public interface CordovaInterface {

    Activity getActivity();

    /**
     * WebView、插件发来的消息（如 onReceivedError、exit、onScrollChanged）
     *
     * @return 非 null 时停止继续分发
     */
    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();

    /** 当前运行的插件ID */
    String getPluginId();
}
