/*
 * Callback pair for a popup: bind its views before it shows, and react when it is dismissed.
 */
package com.hk515.patient.common.view.popupWindow;

import android.view.View;

/**
 * 弹窗回调：布局创建好（显示之前）交给调用方绑定控件，弹窗消失时通知
 */
public interface PopupCallback {

    void onViewCreated(View view);

    void onDismiss();
}
