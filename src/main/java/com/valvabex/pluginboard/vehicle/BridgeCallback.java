/*
 * Queues work for a plugin page to run once that page is back in the foreground.
 */
package com.valvabex.pluginboard.vehicle;

/**
 * 插件桥：排队在页面回到前台时执行的任务（如扫码返回后回调页面）
 */
public interface BridgeCallback {
    void addPendingTask(Runnable runnable);
}
