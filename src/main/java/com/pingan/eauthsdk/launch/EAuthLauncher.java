/*
 * Launches the EAuthActivity liveness check: a singleton made on first use puts the request into
 * an explicit intent and starts it, expecting a result only when the caller is an Activity.
 */
package com.pingan.eauthsdk.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pingan.eauthsdk.component.EAuthActivity;

/**
 * 启动活体检测流程
 */
public class EAuthLauncher {
    private static EAuthLauncher instance;
    private static final String activityClassName = EAuthActivity.class.getName();

    public static EAuthLauncher getInstance() {
        if (instance == null) {
            instance = new EAuthLauncher();
        }
        return instance;
    }

    /**
     *
     * @param context Context 对象，用于启动 EAuthActivity
     * @param auth_request 活体认证请求
     * @param requestCode 请求码
     */
    public void startAuth(Context context, EAuthRequest auth_request, int requestCode) {
        // A null context returns silently, so nothing starts and no result ever arrives.
        if (context == null)
            return;

        Intent intent = new Intent();
        intent.setClassName(context, EAuthLauncher.activityClassName);
        intent.putExtra("EauthRequestParcelable", auth_request);

        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(intent, requestCode);
        } else {
            // A non-Activity context needs a new task to start from, and no request code comes
            // back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
