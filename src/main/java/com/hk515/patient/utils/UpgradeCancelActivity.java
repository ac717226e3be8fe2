/*
 * Shows a "cancel download?" confirm dialog as soon as the activity's window is first laid out.
 * Confirming sends the ACTION_CANCEL_UPGRADE broadcast through the application and closes the
 * activity. Declining only closes the activity.
 */
package com.hk515.patient.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.base.BaseApplication;

public class UpgradeCancelActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the dialog opens only once, even though layout
                // passes repeat.
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DialogUtils2.showConfirmDialog(UpgradeCancelActivity.this, "取消下载吗？", "确定", "取消",
                        new DialogUtils2.ConfirmListener() {
                            @Override
                            public void onClick() {
                                // The broadcast is sent through the application instance before
                                // finish(), so it still goes out as this activity closes.
                                BaseApplication.getInstance().sendBroadcast(new Intent("ACTION_CANCEL_UPGRADE"));
                                finish();
                            }
                        }, new DialogUtils2.ConfirmListener() {
                            @Override
                            public void onClick() {
                                finish();
                            }
                        });
            }
        });
    }


    @Override
    protected void initView() {

    }
}
