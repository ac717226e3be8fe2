/*
 * Decides whether the calling process is the app's main process by finding the running process
 * whose name equals the package name, ignoring case, and comparing its pid with the current one.
 */
package com.valvabex.hybridframe.base;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {
    private static final String TAG = ProcessUtil.class.getSimpleName();

    public static boolean isRunOnMainProcess(Context context) {
        // Starts true, so a list with no matching entry, or any caught exception or error, reports
        // the main process.
        boolean result = true;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : list) {
                if (context.getPackageName().equalsIgnoreCase(processInfo.processName)) {
                    result = (pid == processInfo.pid);
                    break;
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "isRunOnMainProcess", e);
        } catch (Error e) {
            LOG.e(TAG, "isRunOnMainProcess", e);
        }
        return result;
    }
}
