/*
 * Builds the same four-entry array as DeviceInfo.getDeviceInfo: the kernel version token from
 * /proc/version, the Android release, the model and the display build id, with "null" strings
 * where the file could not be read.
 */
package com.pingan.eauthsdk.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemInfo {
    public static String[] getDeviceInfo() {
        String[] result = new String[]{"null", "null", "null", "null"};
        FileReader fileReader;
        BufferedReader bufferedReader;
        try {
            fileReader = new FileReader("/proc/version");
            bufferedReader = new BufferedReader(fileReader, 8192);
            result[0] = bufferedReader.readLine().split("\\s+")[2];
            bufferedReader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        result[1] = android.os.Build.VERSION.RELEASE;
        result[2] = android.os.Build.MODEL;
        result[3] = android.os.Build.DISPLAY;
        return result;
    }
}
