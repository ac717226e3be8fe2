package com.hk515.common;

import android.app.Activity;

import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.util.ActivityUtils;

/**
 * The oldest version's list-page dialogs: the loading dialog while a list loads, and the prompt
 * after a failed load whose "重试" runs the callback.
 */
public class DialogUtil {

    public static void showLoading(Activity activity) {
        ActivityUtils.showLoading(activity);
    }

    public static void showConfirmDialog(Activity activity, DialogUtils.ConfirmCallback retry) {
        // The loading dialog is hidden first so the retry prompt is not left beneath it.
        ActivityUtils.hideLoading(activity);
        // 取消 has no callback; only 重试 runs retry.
        DialogUtils.showConfirmDialog(activity, "加载失败，是否重试？", "取消", "重试", null, retry);
    }
}
