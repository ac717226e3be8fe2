/*
 * Checks that every requested runtime permission is granted, stopping at the first one that is
 * not; when no permissions are passed, it returns true.
 */
package com.hk515.patient.common.view.photos;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限检查
 */
public class PermissionHelper {

    /**
     * 所有权限都已授予时返回true
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
