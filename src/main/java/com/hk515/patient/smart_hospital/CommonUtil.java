package com.hk515.patient.smart_hospital;

import android.content.Context;

import com.hk515.patient.common.utils.tools.ToastUtils;

/** A short message, shown through the main version's ToastUtils. */
final class CommonUtil {

    private CommonUtil() {
    }

    static void showToast(Context context, String message) {
        // The message goes to ToastUtils unchanged, whether empty or null.
        ToastUtils.show(message);
    }
}
