/*
 * Computes, and creates on demand, the folder layout for plugin data: a storage root picked once,
 * a support dir for the app model and framework version beneath it, and Apps, DownLoad and
 * Manifest subfolders whose file names are built from app id and version. Every getter derives
 * from getSupportDir, which returns a File stored in NetworkSession under sdkInfoKey if there is
 * one and otherwise builds the path on the cached cacheRoot. The root is the app's external files
 * dir when media is mounted, the dir exists, has more than 100 MB free and passes a write test;
 * otherwise internal files storage. Directory getters log rather than throw when creation fails.
 */
package com.valvabex.plugin.resource;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.common.io.ByteSink;
import com.google.common.io.Files;
import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.support.FrameworkVersion;
import com.valvabex.manifest.PluginManifest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 *
 * 文件管理。
 * <p>
 * 1. SDK 支撑的本地存放数据的公共部分，需要根据平台类型分别存放。<br>
 * 2. 在SD卡上存贮有太多不可控因素，统一管理，统一维护。<br>
 * </p>
 *
 */
public class PafFileManager {
    /**
     * Get base dir for current platform Under this dir data are read, write and
     * access. Data files are here
     */
    public static File getSupportDir(Context context) {
        File result = null;
        // A File stored under sdkInfoKey overrides the computed path; null or any other type falls
        // through to the computed one.
        Object obj = NetworkSession.getInstance().getAttribute(NetworkSession.sdkInfoKey);
        if (obj == null || !(obj instanceof File)) {
            ConfigManager configManager = ConfigManager.getInstance();
            // The root and its .nomedia marker are set up only on the call that finds cacheRoot
            // unset; later calls reuse it. The result is root/appModel/VERSION.
            if (cacheRoot == null) {
                cacheRoot = getStorageDir(context, "HF-Support");
                File noMedia = new File(cacheRoot, ".nomedia");
                if (!noMedia.exists()) {
                    try {
                        noMedia.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                File modelRoot = new File(cacheRoot, configManager.getAppModel());
                result = new File(modelRoot, FrameworkVersion.VERSION);
                // Only modelRoot is created here; the version folder itself gets created as a
                // parent by the mkdirs calls in the subfolder getters.
                if (!result.exists() && !modelRoot.mkdirs() && !result.isDirectory()) {
                    Logger.error("PafFileManager", "create directory failed: " + result.getAbsolutePath());
                }
            } else {
                File modelRoot = new File(cacheRoot, configManager.getAppModel());
                result = new File(modelRoot, FrameworkVersion.VERSION);
            }
        } else {
            result = (File) obj;
        }
        return result;
    }

    /**
     * Get directory to install apps under this dir.
     */
    public static File getAppsDir(Context context) {
        File file = new File(getSupportDir(context), "Apps");
        // Logs only when the folder is absent, mkdirs fails and it still isn't a directory, as
        // when it was created concurrently; the File is returned either way.
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Logger.error("PafFileManager", "create directory failed: " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Get directory to store temporary files.
     */
    public static File getDownloadDir(Context context) {
        File file = new File(getSupportDir(context), "DownLoad");
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Logger.error("PafFileManager", "create directory failed: " + file.getAbsolutePath());
        }
        return file;
    }

    public static File getManifestDir(Context context) {
        File file = new File(getSupportDir(context), "Manifest");
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Logger.error("PafFileManager", "create directory failed: " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Same folder as CommonFrameManager.getFrameFile, but this getter also creates it.
     */
    public static File getFrameDir(Context context) {
        File file = new File(getAppsDir(context), "C9999999");
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Logger.error("PafFileManager", "create directory failed: " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Dir to install an app, taken from the manifest's appId and newest version
     */
    public static File getPluginDir(Context context, PluginManifest manifest) {
        return getVersionDir(context, manifest.appId, manifest.newestVersion);
    }

    /**
     * Dir to install an app. 'appId' is the unique identifier of an app
     */
    public static File getVersionDir(Context context, String appId, String version) {
        // Id and version are joined with an underscore, e.g. appId "A1" and version "3" give
        // Apps/A1_3.
        File file = new File(getAppsDir(context), appId + "_" + version);
        if (!file.exists() && !file.mkdirs() && !file.isDirectory()) {
            Logger.error("PafFileManager", "create directory failed: " + file.getAbsolutePath());
        }
        return file;
    }

    /**
     * temporary '.config' file of an app. 'appId' is the unique identifier
     * of an app
     */
    public static File getConfigFile(Context context, String appId) {
        return new File(getDownloadDir(context), appId + ".config");
    }

    /**
     * temporary file to store downloaded zip package from the Internet
     */
    public static File getZipFile(Context context, String appId, String version) {
        // Id and version are joined with no separator, e.g. "A1" and "3" give DownLoad/A13.zip.
        return new File(getDownloadDir(context), appId + version + ".zip");
    }

    public static File getManifestConfigFile(Context context, String appId, String version) {
        // Same naming as getZipFile under Manifest, e.g. Manifest/A13.config.
        return new File(getManifestDir(context), appId + version + ".config");
    }

    private static File getStorageDir(Context context, String subPath) {
        File filesDir = null;
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            try {
                // Wrapped so any exception here falls back to internal storage instead of
                // aborting.
                filesDir = context.getExternalFilesDir(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The write test runs last, only after the existence and free space checks pass.
        if(filesDir != null && filesDir.exists() && hasEnoughSpace(filesDir) && isWritable(filesDir)) {
            // do nothing
        } else {
            filesDir = context.getFilesDir();
        }

        // The folder is returned even when mkdirs fails, with only an error log.
        File dir = new File(filesDir, subPath);
        dir.mkdirs();
        if (dir.isDirectory()) {
            return dir;
        } else{
            Log.e("PafFileManager", "Directory not created");
            return dir;
        }
    }

    /**
     * Check if available memory size > 100M
     *
     * @param file
     * @return true Sufficient 100M space
     */
    private static boolean hasEnoughSpace(File file) {
        // Free space is available blocks times block size, e.g. 30000 blocks of 4096 bytes give
        // 122,880,000 bytes, just over the 104,857,600-byte threshold.
        long sdcardAvailableSize = 0;
        StatFs statFs = new StatFs(file.getPath());

        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        sdcardAvailableSize = availableBlocks * blockSize;
        Log.d("PafFileManager", "getAvailableExternalMemorySize " + sdcardAvailableSize);
        return sdcardAvailableSize > 1024 * 1024 * 100;
    }

    /**
     * Check if writable
     *
     * @param file
     * @return true: Writable
     */
    private static boolean isWritable(File file) {
        // Writes a short UTF-8 file and reads it back; any IOException means not writable. The
        // test file stays in place and is overwritten on the next check.
        boolean result = false;
        File testFile = new File(file, "testFile");
        try {
            String testString = "This is a test file!";
            ByteSink stream = Files.asByteSink(testFile);
            stream.write(testString.getBytes(Charset.forName("UTF-8")));
            ResourceFiles.readFileText(testFile);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Null when external storage is not mounted; EventRecorder builds its log path on this root.
     */
    public static File getExternalStorageRoot() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    /**
     * Storage root set by the first getSupportDir call that computes it and never reset
     * afterwards.
     */
    private static File cacheRoot = null;
}
