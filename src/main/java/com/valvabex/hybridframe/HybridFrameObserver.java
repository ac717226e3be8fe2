package com.valvabex.hybridframe;

import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.hybridframe_support.OverController;

/**
 * Callbacks are delivered from HFInfoHandler; see Console.setHybridFrameObserver, which registers
 * both this observer and that handler.
 */
public interface HybridFrameObserver extends OverController.Prompter {
    /**
     * app信息更新时触发此回调
     *
     * @param info 更新后的app信息
     */
    void appInfoUpdated(ManifestController.HybridAppInfo info);

    /**
     * App安装或者更新完成
     *
     * @param info App installed
     */
    void installAtion_Completed(ManifestController.HybridAppInfo info);

    /**
     * 开始安装
     */
    void installAtion_Started(String appId);

    /**
     * 安装失败
     *
     * @param appId App installation is failed
     */
    void installAtion_Failed(String appId);

    /**
     * 需要更新APP
     *
     * @param app app的最新信息
     */
    void needUpdateHybridFrame(ManifestController.HybridAppInfo app);
}
