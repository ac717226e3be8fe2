/*
 * Stand-in for the outside liveness SDK's file helper (com.livedetect.utils, not in the tree):
 * init records the folder the SDK keeps its pictures in.
 */
package com.livedetect.utils;

import android.content.Context;

import java.io.File;

public class ImageFileUtils {
    private static File dir;

    public static void init(Context context) {
        dir = new File(context.getFilesDir(), "livedetect");
        dir.mkdirs();
    }

    public static File getImageDir() {
        return dir;
    }
}
