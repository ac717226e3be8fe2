/*
 * Resolves and creates the on-disk folders used for hybrid app data under the app's external files
 * directory. getRootDir builds HF-Support/<app model> once, drops a .nomedia marker in HF-Support
 * and caches the result in a static field. The Apps, DownLoad, Manifest and Log folders are then
 * created under that root on demand. getExtension maps a folder path to the file suffix used when
 * listing that folder.
 */
package com.valvabex.hybridframe2.h5;

import android.content.Context;
import android.util.Log;

import com.valvabex.hybridframe_support.ConfigManager;

import java.io.File;
import java.io.IOException;

public class PafFileManager {

    private static final String LOG_TAG = "PafFileManager";
    private static final boolean isPrivate = false;
    private static final String ROOT_NAME = "HF-Support";
    private static File rootDirectory = null;

    /**
     * 私有文件夹的获取方式
     * <p>
     * 私有文件夹随程序的卸载而被删除
     */
    public static File getAppStorageDir(Context context, String directoryName) {
        File file = new File(context.getExternalFilesDir(null), directoryName);
        // mkdirs returns false both when creation fails and when the folder already exists, so an
        // error is logged only if no directory is there afterwards; the File is returned either
        // way.
        if (!file.mkdirs()) {
            if (!file.isDirectory())
                Log.e(LOG_TAG, "Directory not created");

        }
        return file;
    }

    public static File getRootDir(Context context) {
        // Cached after the first call: later calls return that folder whatever context they pass,
        // and a later change in the app model is not picked up.
        if (null != rootDirectory) {
            return rootDirectory;
        }
        File appDataDirectory = null;
        ConfigManager manager = ConfigManager.getInstance();
        appDataDirectory = getAppStorageDir(context, ROOT_NAME);
        // .nomedia tells media scanners to skip the folder's contents; failure to create it is
        // only printed.
        File noMedia = new File(appDataDirectory, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        rootDirectory = new File(appDataDirectory, manager.getAppModel());
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        return rootDirectory;
    }

    /**
     * 应用程序根目录 - 插件
     */
    public static File getAppsDir(Context context) {
        File root = getRootDir(context);
        File dir = new File(root, "Apps");
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * 应用程序根目录 - 下载manager.config的临时目录
     */
    public static File getDownLoadDir(Context context) {
        File root = getRootDir(context);
        File downDir = new File(root, "DownLoad");
        if (!downDir.exists())
            downDir.mkdirs();
        return downDir;
    }

    /**
     * 应用程序根目录 - manager.config的存储目录  - 版本过滤
     */
    public static File getManifestDir(Context context) {
        File root = getRootDir(context);
        File manifestDir = new File(root, "Manifest");
        if (!manifestDir.exists())
            manifestDir.mkdirs();
        return manifestDir;
    }

    /**
     * 应用程序根目录 - 日志
     */
    public static File getLogDir(Context context) {
        File root = getRootDir(context);
        File manifestDir = new File(root, "Log");
        if (!manifestDir.exists()) {
            manifestDir.mkdirs();
        }
        return manifestDir;
    }

    public static String getExtension(String path) {
        String result = "";
        // A path ending in Manifest gives ".config", one ending in Log gives "log" without a dot,
        // and anything else gives "", which every file name ends with.
        if (path.endsWith("Manifest")) {
            result = ".config";
        } else if (path.endsWith("Log")) {
            result = "log";
        }
        return result;
    }

}
