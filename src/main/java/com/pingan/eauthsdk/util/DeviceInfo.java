/*
 * Reads device facts: a single system property through the getprop shell command, and a four-entry
 * array of kernel version, Android release, model and build display id. closeQuietly closes the
 * readers without throwing.
 */
package com.pingan.eauthsdk.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {
    /**
     * Returns the first line of getprop's output decoded as UTF-8, or null on IOException;
     * readLine also gives null when the output is empty.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream(), "utf-8"), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            closeQuietly(input);
        }
        return line;
    }

    public static String[] getDeviceInfo() {
        String[] result = new String[]{"null", "null", "null", "null"};
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/version");
            bufferedReader = new BufferedReader(fileReader, 8192);
            // The kernel version is the third whitespace-separated token, for example "4.14.0"
            // from "Linux version 4.14.0 ..."; any failure leaves "null" at index 0.
            result[0] = bufferedReader.readLine().split("\\s+")[2];
            bufferedReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing again after the close above is harmless, since a second close of these
            // readers has no effect.
            closeQuietly(fileReader, bufferedReader);
        }
        result[1] = Build.VERSION.RELEASE;
        result[2] = Build.MODEL;
        result[3] = Build.DISPLAY;
        return result;
    }

    // 关闭数据流
    public static void closeQuietly(Closeable... closeable) {
        // A null array and null entries are skipped; an IOException from one stream is printed and
        // the loop moves on to the next.
        if (closeable != null) {
            for (Closeable temp : closeable) {
                if (temp != null) {
                    try {
                        temp.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
