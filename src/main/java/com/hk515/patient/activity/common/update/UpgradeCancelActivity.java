/*
 * Shows a "cancel download?" confirm dialog once this activity's window has been laid out.
 * Confirming broadcasts "ACTION_CANCEL_UPGRADE" through the application and finishes the activity.
 * Declining only finishes it. UpgradeManager's ongoing download notification opens this activity
 * when tapped.
 */
package com.hk515.patient.activity.common.update;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.utils.tools.DialogUtils;

/**
 * 确认停止更新
 */
public class UpgradeCancelActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is deferred until the decor view's first global layout, so it is shown only
        // over a window that has already been laid out.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes repeat, so the listener removes itself first; if it stayed
                // registered, every later pass would open another dialog.
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DialogUtils.showConfirmDialog(UpgradeCancelActivity.this, "取消下载吗？", "确定", "取消",
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // UpgradeManager's cancelReceiver listens for this action on the
                                // application context and stops the running download.
                                BaseApplication.getInstance().sendBroadcast(new Intent("ACTION_CANCEL_UPGRADE"));
                                finish();
                            }
                        }, new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                UpgradeCancelActivity.this.finish();
                            }
                        });
            }
        });
    }


    @Override
    protected void initView() {

    }
}
