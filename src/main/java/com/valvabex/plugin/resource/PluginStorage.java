/*
 * Returns whatever CommonFrameManager.getFrameFile gives for the context, adding no logic of its
 * own.
 */
package com.valvabex.plugin.resource;

import android.content.Context;

import java.io.File;

/**
 * 公共框架插件（C9999999）的安装根目录，其 md5.list 列出框架文件
 */
class PluginStorage {

    static File getRootDir(Context context) {
        return CommonFrameManager.getFrameFile(context);
    }
}
