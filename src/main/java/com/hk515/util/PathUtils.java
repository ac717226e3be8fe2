package com.hk515.util;

import android.os.Environment;

import java.io.File;

/** Folders of the oldest version's files on the storage card. */
public class PathUtils {

    /** The folder of the user's chat with a doctor (photos, recordings); it ends with a separator. */
    public static String getChatFolder(long userId, long doctorId) {
        // User 12 with doctor 34 gives <card>/hk515/chat/12/34/. The trailing separator lets a
        // caller append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "hk515" + File.separator
                + "chat" + File.separator + userId + File.separator + doctorId + File.separator;
    }
}
