/*
 * Package-private pass-through to PafFileManager: each method forwards its arguments to one
 * PafFileManager method and returns that File unchanged, giving the resource package one place for
 * its path lookups.
 */
package com.valvabex.plugin.resource;

import android.content.Context;

import com.valvabex.manifest.PluginManifest;

import java.io.File;

/**
 * 插件资源的本地路径（目录布局见 {@link PafFileManager}）
 */
class ResourcePaths {

    static File getAppsDir(Context context) {
        return PafFileManager.getAppsDir(context);
    }

    /** 插件安装目录 Apps/&lt;appId&gt;_&lt;version&gt; */
    static File getInstallDir(Context context, PluginManifest manifest) {
        return PafFileManager.getPluginDir(context, manifest);
    }

    /** 新下载、尚未生效的清单 DownLoad/&lt;appId&gt;.config */
    static File getManifestFile(Context context, String appId) {
        return PafFileManager.getConfigFile(context, appId);
    }

    /** 已生效的清单 Manifest/&lt;appId&gt;&lt;version&gt;.config */
    static File getVersionedManifestFile(Context context, String appId, String version) {
        // The version is part of the file name, so manifests for different versions of one appId
        // sit side by side.
        return PafFileManager.getManifestConfigFile(context, appId, version);
    }

    /** 下载的安装包 DownLoad/&lt;appId&gt;&lt;version&gt;.zip */
    static File getPackageFile(Context context, String appId, String version) {
        return PafFileManager.getZipFile(context, appId, version);
    }
}
