/*
 * Shows a caller-supplied view in a PopupWindow at given window coordinates and keeps at most one
 * such popup in a static field. Showing a new popup first dismisses the old one. The dismiss
 * listener clears the field and informs the caller.
 */
package com.hk515.patient.common.view.popupWindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 在窗口指定位置弹出一个自定义视图，同一时间只保留一个
 */
public class PopupHelper {

    /**
     * This nested interface is a different type from the package's top-level PopupCallback; inside
     * this class the name refers to this one.
     */
    public interface PopupCallback {
        void onPopupDismiss();
    }

    private static PopupWindow popupWindow;

    /**
     * @param anchor    用于取得窗口的任一视图
     * @param context   上下文
     * @param content   弹出的视图
     * @param location  弹窗左上角在窗口中的坐标 {x, y}
     * @param callback  弹窗消失时回调，可为null
     */
    public static void showPopup(View anchor, Context context, View content, int[] location,
                                 final PopupCallback callback) {
        // Dismissing the previous popup here fires its own dismiss callback before the new popup
        // appears.
        dismissPopup();
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A fully transparent background drawable is set so outside touches can close the window
        // without drawing anything behind the content.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
                if (callback != null) {
                    callback.onPopupDismiss();
                }
            }
        });
        popupWindow = window;
        // location must hold at least two values; NO_GRAVITY makes them offsets from the window's
        // top-left corner.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    public static void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
