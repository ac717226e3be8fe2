package com.hk515.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The oldest version's storage-card and file helpers. */
public class FileUtil {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || isSdCardReadOnly();
    }

    public static boolean isSdCardReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    /** At least 10 MB free on the storage card. */
    public static boolean hasEnoughSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 10 * 1024 * 1024 = 10,485,760 bytes. Exactly that much free counts as not enough.
        return stat.getAvailableBytes() > 10L * 1024 * 1024;
    }

    /** Saves the photo as JPEG in the user's chat folder with the doctor; its path, or "" when it fails. */
    public static String saveBitmap(Bitmap bitmap, long userId, long doctorId, String fileName) {
        File folder = new File(PathUtils.getChatFolder(userId, doctorId));
        // The result is ignored. A folder that already exists is fine, and one that cannot be made
        // shows up as the IOException below.
        folder.mkdirs();
        File file = new File(folder, fileName);
        // try-with-resources closes the stream on every path, including a failed write.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The photo as JPEG bytes in Base64 text. */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP gives a single line with no line breaks, so the text fits in one field.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
