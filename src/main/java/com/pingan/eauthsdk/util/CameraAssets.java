/*
 * Copies the two model files bundled as app assets into a folder on disk, once per target path.
 */
package com.pingan.eauthsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CameraAssets {

    static String faceCascadeFileName = "haarcascade_frontalface_alt2.xml";
    static String modelFileName = "3dmodel.bin";

    /**
     * Builds toFilePath/toFileName, creates only the last folder level if it is missing, and
     * returns at once when the target exists, so an existing file is never overwritten. Otherwise
     * it streams the asset named by the parameter, which hides the static field of the same name,
     * in 7168-byte chunks. Exceptions are printed and swallowed, so callers get no failure signal.
     */
    public static void copyAssetToFile(Context context, String modelFileName, String toFilePath, String toFileName) {
        String filePath = toFilePath + "/" + toFileName;
        File folder = new File(toFilePath);
        if (!folder.exists())
            folder.mkdir();

        try {
            File file = new File(filePath);
            if(file.exists())
                return;

            InputStream is = context.getResources().getAssets().open(modelFileName);
            FileOutputStream fos = new FileOutputStream(filePath);
            byte[] buffer = new byte[7168];
            int count = 0;

            while((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean fileExists(String fileName) {
        try {
            return (new File(fileName).exists());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both assets keep their asset names inside the target folder.
     */
    static public void copyModelFiles(Context context, String folderName) {
        copyAssetToFile(context, faceCascadeFileName, folderName, faceCascadeFileName);
        copyAssetToFile(context, modelFileName, folderName, modelFileName);
    }
}
