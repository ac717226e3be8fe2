package com.valvabex.hybridframe.bridge;

import android.content.Context;

import com.valvabex.hybridframe_support.FileController;
import com.valvabex.hybridframe_support.ManifestController;
import com.valvabex.hybridframe_support.OverController;

import java.util.ArrayList;

public class FileTools {
    /**
     * Reads a file by its app directory and name from the hybrid storage.
     */
    public static String readTextFile(PafHybridframeActivity activity, FileController.LevelTwoEnum appDir, String fileName) {
        return FileController.readTxtFile(FileController.getFile(activity, appDir, fileName));
    }

    public static String getFilesDir(Context context, ManifestController.HybridAppInfo appInfo) {
        return "file://" + FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" + appInfo.getAppDirName() + "/";
    }

    public static String getRootDir(Context context, ManifestController.HybridAppInfo from) {
        return FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" + from.getAppDirName() + "/";
    }

    /**
     * The url is appended as is, so it must be relative to the app directory and have no leading
     * slash.
     */
    public static String getFloatViewPath(Context context, ManifestController.HybridAppInfo appInfo, String url) {
        return "file://" + FileController.getLevelTwoDir(context, FileController.LevelTwoEnum.APPS) + "/" + appInfo.getAppDirName() + "/" + url;
    }

    public static ArrayList<String> getMD5List(Context context, ManifestController.HybridAppInfo appInfo) {
        return OverController.getInstace(context).getFileList_NewVersion(appInfo);
    }
}
