/*
 * Builds and shows the app's modal dialogs and full-screen popups. Each dialog method creates an
 * AlertDialog, shows it, replaces its window content with a fixed layout, fills text by view id,
 * and wires button listeners that run the caller's ConfirmCallback and then dismiss the dialog.
 * Two static fields carry state across calls. pendingGravity is a one-shot message alignment that
 * setPendingGravity stores and only the eight-argument showDialogWithTitle reads and resets.
 * popupWindow holds the latest popup from showPopupWindow. The ad dialog also records each shown
 * ad id in the cache and routes its button click to a screen chosen by switch type.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.common.h5.DynamicH5WebViewActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.utils.cache.CacheManager;
import com.hk515.patient.common.view.uiView.MessageDialog;
import com.hk515.patient.entity.AdvInfo;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.HospitalService;
import com.hk515.patient.entity.SwitchInfo;

import java.util.HashSet;
import java.util.List;

/**
 * 弹窗辅助类
 */
public class DialogUtils {

    /**
     * One-shot gravity for the message of the next showDialogWithTitle; -1 means the layout's own
     * gravity is kept. The value stays set until that method runs, so other dialogs shown in
     * between neither use it nor clear it.
     */
    private static int pendingGravity = -1;

    /**
     * 显示对话框
     *
     * @param context 上下文
     */
    public static void showConfirmDialog(Context context,
                                         String content,
                                         String leftButtonText,
                                         String rightButtonText,
                                         final ConfirmCallback cancelCallback,
                                         final ConfirmCallback confirmCallback) {
        // A null context shows nothing. Any exception while building the dialog is caught and
        // printed, so the caller gets no signal that nothing appeared.
        if (context != null) {
            try {
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
                alertDialog.setCanceledOnTouchOutside(false);
                // The dialog is shown before its window content is set, because AlertDialog
                // installs its default layout when first shown and would replace a view set
                // earlier. findViewById finds the custom views only after setContentView.
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.bz);
                TextView title = (TextView) alertDialog.findViewById(R.id.tp);
                title.setText(content);
                // The view with id tr in this layout is hidden, so only the content text and the
                // two buttons remain.
                View view = alertDialog.findViewById(R.id.tr);
                view.setVisibility(View.GONE);
                Button rightButton = (Button) alertDialog.findViewById(R.id.tm);
                Button leftButton = (Button) alertDialog.findViewById(R.id.tn);
                leftButton.setText(leftButtonText);
                rightButton.setText(rightButtonText);
                // The right button is the confirm action. Its callback runs while the dialog is
                // still showing, and the dialog closes afterwards.
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmCallback != null) {
                            confirmCallback.onConfirm();
                        }
                        alertDialog.dismiss();
                    }
                });
                // The left button runs the cancel callback. Its dismiss is guarded by isShowing,
                // and any exception from it is swallowed.
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelCallback != null) {
                            cancelCallback.onConfirm();
                        }
                        try {
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 自定义Dialog
     *
     * @param context          上下文
     * @param title            大标题
     * @param message          消息
     * @param leftButtonText   左边按钮文字
     * @param rightButtonText  右边按钮文字
     * @param cancelCallback   取消按钮点击事件回调
     * @param confirmCallback  确定按钮点击事件回调
     * @param cancelOnTochOuts 点击外部是否可以取消
     */
    public static void showDialogWithTitle(Context context,
                                           String title,
                                           String message,
                                           String leftButtonText,
                                           String rightButtonText,
                                           final ConfirmCallback cancelCallback,
                                           final ConfirmCallback confirmCallback,
                                           boolean cancelOnTochOuts) {
        // Same flow as showConfirmDialog, plus a title view and the shared pendingGravity. A null
        // context shows nothing, and exceptions are printed, not thrown.
        if (context != null) {
            try {
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.c0);

                TextView messageView = (TextView) window.findViewById(R.id.tp);
                // Consumes pendingGravity: the value is applied to the message and reset to -1, so
                // only this one dialog gets it. Example: after setPendingGravity(Gravity.LEFT) and
                // two calls, the first message is left-aligned and the second keeps the layout
                // default.
                if (pendingGravity != -1) {
                    messageView.setGravity(pendingGravity);
                    pendingGravity = -1;
                }

                TextView titleView = (TextView) window.findViewById(R.id.to);
                titleView.setText(title);
                messageView.setText(message);
                Button rightButton = (Button) window.findViewById(R.id.tm);
                Button leftButton = (Button) window.findViewById(R.id.tn);
                leftButton.setText(leftButtonText);
                rightButton.setText(rightButtonText);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmCallback != null) {
                            confirmCallback.onConfirm();
                        }
                        alertDialog.dismiss();
                    }
                });
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelCallback != null) {
                            cancelCallback.onConfirm();
                        }
                        try {
                            if (alertDialog != null && alertDialog.isShowing())
                                alertDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
                // These two lines decide the final cancel behaviour, overriding the false set
                // right after create(). With cancelOnTochOuts true, both the back key and an
                // outside touch close the dialog without running either callback.
                alertDialog.setCancelable(cancelOnTochOuts);
                alertDialog.setCanceledOnTouchOutside(cancelOnTochOuts);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Passes true for cancelOnTochOuts, so this dialog can be closed by the back key or an outside
     * touch.
     */
    public static void showDialogWithTitle(Context context,
                                           String title,
                                           String message,
                                           String leftButtonText,
                                           String rightButtonText,
                                           final ConfirmCallback cancelCallback,
                                           final ConfirmCallback confirmCallback) {
        showDialogWithTitle(context, title, message, leftButtonText, rightButtonText, cancelCallback, confirmCallback, true);
    }

    /**
     * Forwards every argument unchanged to the eight-argument showDialogWithTitle, so it behaves
     * identically, including consuming pendingGravity.
     */
    public static void showDialogWithTitle2(Context context,
                                            String title,
                                            String message,
                                            String leftButtonText,
                                            String rightButtonText,
                                            final ConfirmCallback cancelCallback,
                                            final ConfirmCallback confirmCallback,
                                            boolean cancelOnTochOuts) {
        showDialogWithTitle(context, title, message, leftButtonText, rightButtonText, cancelCallback, confirmCallback, cancelOnTochOuts);
    }


    /**
     * 动作弹窗
     *
     * @param context        context
     * @param actionListener listener
     */
    public static void showActionDialog(Context context, MessageDialog.ActionListener actionListener) {
        // Nothing is shown when either the context or the listener is null.
        if (context != null && actionListener != null) {
            MessageDialog messageDialog = new MessageDialog(context, actionListener);
            messageDialog.show();
        }
    }


    /**
     * Stores the gravity for the next showDialogWithTitle only; passing -1 clears a pending value.
     */
    public static void setPendingGravity(int gravity) {
        pendingGravity = gravity;
    }


    /**
     * 显示一个按钮的弹框
     */
    public static void showSingleButtonDialog(Context context,
                                              String info,
                                              String buttonText,
                                              final ConfirmCallback callback
    ) {
        // Passes true for isTouchCancel, so the back key closes the dialog.
        showSingleButtonDialog(context, info, buttonText, callback, true);
    }

    /**
     * Shows a single message with one button. isTouchCancel only controls the back key, through
     * setCancelable. Outside touches never close this dialog, since
     * setCanceledOnTouchOutside(false) is not changed later. A null context shows nothing, and
     * exceptions are printed.
     */
    public static void showSingleButtonDialog(Context context, String info, String buttonText, final ConfirmCallback callback, boolean isTouchCancel) {
        if (context != null) {
            try {
                final android.app.AlertDialog addDialog = new android.app.AlertDialog.Builder(context).create();
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.setCancelable(isTouchCancel);
                addDialog.show();
                Window window = addDialog.getWindow();
                window.setContentView(R.layout.bx);
                TextView title = (TextView) window.findViewById(R.id.tp);
                title.setText(info);
                Button cintiueCall = (Button) window.findViewById(R.id.tn);
                cintiueCall.setText(buttonText);


                // The callback runs before the dismiss. A cancel by the back key closes the dialog
                // without calling it.
                cintiueCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        try {
                            if (addDialog != null && addDialog.isShowing()) addDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 黑名单弹框
     */
    public static void showBlacklistDialog(Context context, final ConfirmCallback callback) {
        // setCancelable is never called here, so the back key keeps its default and closes the
        // dialog; outside touches are off. Only Resources.NotFoundException is caught, so any
        // other exception while building reaches the caller.
        if (context != null) {
            try {
                final android.app.AlertDialog addDialog = new android.app.AlertDialog.Builder(context).create();
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.show();
                Window window = addDialog.getWindow();
                window.setContentView(R.layout.bx);
                TextView title = (TextView) window.findViewById(R.id.tp);
                // The message ends with the phone number from R.string.id. The same string is
                // passed as the text to make clickable, so the tap target is that trailing number,
                // drawn in color av.
                String ss = "您因爽约次数过多，已被记录到挂号黑名单。如有疑问，联系客服 " + UiUtil.getString(R.string.id);
                String searchhText = UiUtil.getString(R.string.id);
                int color = context.getResources().getColor(R.color.av);
                StringUtils.setClickableText(ss, new ClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The context is cast to Activity only when the number is tapped. Callers
                        // must pass an Activity, or the tap throws ClassCastException outside this
                        // method's try block.
                        ActivityNavigator.callPhone(((Activity) context), searchhText);//电话
                    }
                }, title, searchhText, color);

                Button cintiueCall = (Button) window.findViewById(R.id.tn);
                cintiueCall.setText("知道了");
                cintiueCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        try {
                            if (addDialog != null && addDialog.isShowing()) addDialog.dismiss();
                        } catch (Exception e) {
                        }

                    }
                });
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }


    public static void showTwoButtonDialog(Context context,
                                           String title,
                                           String message,
                                           String buttonText,
                                           final ConfirmCallback callback
    ) {
        // Passes true for isTouchCancel, so the back key closes the dialog.
        showTwoButtonDialog(context, title, message, buttonText, callback, true);
    }

    /**
     * Shows a title, a message and one button from layout by. isTouchCancel controls the back key
     * only, and outside touches never close the dialog. The callback runs before the dismiss, as
     * in showSingleButtonDialog.
     */
    public static void showTwoButtonDialog(Context context,
                                           String title,
                                           String message,
                                           String buttonText,
                                           final ConfirmCallback callback,
                                           boolean isTouchCancel
    ) {
        if (context != null) {
            try {
                final android.app.AlertDialog addDialog = new android.app.AlertDialog.Builder(context).create();
                addDialog.setCanceledOnTouchOutside(false);
                addDialog.setCancelable(isTouchCancel);
                addDialog.show();
                Window window = addDialog.getWindow();
                window.setContentView(R.layout.by);

                TextView messageView = (TextView) window.findViewById(R.id.tp);
                TextView titleView = (TextView) window.findViewById(R.id.to);
                titleView.setText(title);
                messageView.setText(message);
                Button cintiueCall = (Button) window.findViewById(R.id.tn);
                cintiueCall.setText(buttonText);


                cintiueCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                        try {
                            if (addDialog != null && addDialog.isShowing()) addDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Run by the dialog buttons before the dialog is dismissed. The same interface serves both the
     * confirm and the cancel buttons.
     */
    public interface ConfirmCallback {
        public void onConfirm();
    }


    /**
     * 显示广告对话框
     *
     * @param context context
     * @param advInfo 广告信息
     */
    public static void showAdDialog(final MainActivity context, final AdvInfo advInfo) {
        // Only a null context is checked; advInfo and its switch info are used without checks.
        // This method has no try block, so any exception reaches the caller.
        if (context != null) {
            ViewGroup windowLayout = (ViewGroup) context.findViewById(android.R.id.content);
            final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            LayoutInflater inflater = alertDialog.getLayoutInflater();
            // Inflating against the activity's content view with attachToRoot false lets the
            // layout's root size attributes be resolved without adding the view to that parent.
            View contentView = inflater.inflate(R.layout.fy, windowLayout, false);
            ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.a8c);
            final SimpleDraweeView draweeView = (SimpleDraweeView) contentView.findViewById(R.id.a8d);
            Button actionButton = (Button) contentView.findViewById(R.id.a8e);
            final SwitchInfo switchInfo = advInfo.getSwichInfo();
            // Maps the ad's switch type to a destination. Type 211 opens DoctorHomePageActivity
            // with DoctorId and a Doctor_Type parsed from extra data; a non-numeric value throws
            // NumberFormatException. Type 212 opens HospitalHomeActivity with HOS_ID. Type 200
            // opens DynamicH5WebViewActivity with the url and the share icon on. Type 217 switches
            // MainActivity to tab 3 without starting anything. Any other type only closes the
            // dialog.
            View.OnClickListener detailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    Class<?> targetActivity = null;
                    switch (switchInfo.getSwitchType()) {
                        case 211:
                            args.putString("DoctorId", switchInfo.getSwitchExtraId());
                            args.putInt("Doctor_Type", Integer.valueOf(switchInfo.getExtraData()));
                            targetActivity = DoctorHomePageActivity.class;
                            break;
                        case 217:
                            context.selectTab(3);
                            // A null args means no activity is started for this case.
                            args = null;
                            break;
                        case 212:
                            args.putString("HOS_ID", switchInfo.getSwitchExtraId());
                            targetActivity = HospitalHomeActivity.class;
                            break;
                        case 200:
                            args.putString("url", switchInfo.getSwitchUrl());
                            args.putBoolean("showSharIcon", true);
                            targetActivity = DynamicH5WebViewActivity.class;
                            break;
                        default:
                            break;
                    }
                    // The dialog is closed before navigating, so it is gone when the next screen
                    // or tab appears.
                    try {
                        if (alertDialog != null && alertDialog.isShowing())
                            alertDialog.dismiss();
                    } catch (Exception e) {
                    }
                    if (args != null && targetActivity != null) {
                        ActivityNavigator.startActivity(context, targetActivity, args);
                    }
                }
            };

            View.OnClickListener closeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            };

            draweeView.setImageURI(Uri.parse(advInfo.getImgUrl()));
            actionButton.setText(advInfo.getBtnText());
            actionButton.setOnClickListener(detailClickListener);
            closeButton.setOnClickListener(closeClickListener);
            // Copies the current window attributes and changes only the width, 270 dp converted to
            // pixels for this device.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = UiUtil.dpToPxWithContext(context, 270);
            window.setAttributes(layoutParams);
            alertDialog.setCanceledOnTouchOutside(false);
            // The content view is set after show() and after the width change, for the same reason
            // as in the other dialogs.
            window.setContentView(contentView);

            // 记录已展示过的弹窗广告
            CacheObject cacheObject = CacheManager.getInstance(context.getApplicationContext()).getCache("SHOWED_DIALOG_AD_ID");
            // The id is recorded only when a HashSet is already cached under SHOWED_DIALOG_AD_ID;
            // if the entry is missing or holds another type, nothing is recorded. The set is
            // changed in place and then put back, so the cache stores the updated set.
            if (cacheObject != null && cacheObject.getObject() instanceof HashSet) {
                HashSet cacheSet = (HashSet) cacheObject.getObject();
                cacheSet.add(advInfo.getAdvId());
                CacheManager.getInstance(context.getApplicationContext()).putCache("SHOWED_DIALOG_AD_ID", cacheSet);
            }
        }
    }


    /**
     * Holds the last popup opened by showPopupWindow; its click handler dismisses it and sets this
     * field back to null. A new showPopupWindow call replaces the reference without dismissing an
     * earlier popup.
     */
    public static PopupWindow popupWindow;


    /**
     * 覆盖状态栏以下区域的PopupWindow，可指定锚点上下区域是否额外缩进10像素
     *
     * @param onDismissListener 弹窗消失回调
     */
    public static void showPopupWindow(Activity activity, boolean fullScreen, View anchorView, @LayoutRes int popupViewLayoutId, @Nullable PopupWindow.OnDismissListener onDismissListener) {
        // Inflating with a null parent means the layout's root layout parameters are not applied;
        // the popup gets its size in showPopupWindow instead.
        View paf = activity.getLayoutInflater().inflate(popupViewLayoutId, null);
        showPopupWindow(activity, anchorView, paf, fullScreen, onDismissListener);
    }

    /**
     * 覆盖状态栏以下区域的PopupWindow，可指定锚点上下区域是否额外缩进10像素
     *
     * @param onDismissListener 弹窗消失回调
     */
    public static void showPopupWindow(Activity activity, View anchorView, View popupView, boolean fullScreen, @Nullable PopupWindow.OnDismissListener onDismissListener) {
        // Does nothing for a null activity or anchor. The popup layout must contain views a3u and
        // a3v inside a RelativeLayout, because their layout params are cast to
        // RelativeLayout.LayoutParams.
        if (activity == null || anchorView == null) return;
        int marginTop = 0;
        if (fullScreen) {
            marginTop = 10;
        }
        UiUtil.ScreenSize screenSize = UiUtil.getScreenSize(activity);
        View contentView = popupView;
        int[] location = new int[2];
        // Gets the anchor's position in window coordinates; location[1] is its top edge.
        anchorView.getLocationInWindow(location);

        // 锚点上方和下方的区域高度
        View topView = contentView.findViewById(R.id.a3u);
        View bottomView = contentView.findViewById(R.id.a3v);
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
        // The two spacer heights leave a gap where the anchor sits, minus marginTop on each side.
        // Example: with a status bar of 60, anchor top 300, anchor height 100, screen height 1920
        // and fullScreen true, top = 300 - 60 - 10 = 230 and bottom = 1920 - 300 - 100 - 10 =
        // 1510.
        topParams.height = location[1] - UiUtil.getStatusBarHeight(activity) - marginTop;
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        bottomParams.height = screenSize.height - location[1] - anchorView.getHeight() - marginTop;
        topView.setLayoutParams(topParams);
        bottomView.setLayoutParams(bottomParams);

        // Any tap on the popup content closes it and clears the static field.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                        popupWindow = null;
                    } catch (Exception ex) {
                    }
                }
            }
        });

        // The popup is full width and as tall as the screen minus the status bar. It is placed at
        // y equal to the status bar height, so it covers everything below the status bar and lines
        // up with the spacer sizes above.
        popupWindow = new PopupWindow(contentView, screenSize.width, screenSize.height - UiUtil.getStatusBarHeight(activity));
        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.hs);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, even a transparent one, lets the focusable popup be dismissed by
        // the back key and outside touches; onDismissListener then runs.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, UiUtil.getStatusBarHeight(activity));
    }

    /**
     * 显示医院服务的popup
     *
     * @param activity     activity
     * @param anchorView   锚点控件
     * @param contentView  展示的布局
     * @param screenSize   屏幕大小
     * @param hospitalServ 服务
     */
    public static void showHospitalServicePopup(final Activity activity, View anchorView, View contentView, UiUtil.ScreenSize screenSize, HospitalService hospitalServ) {
        // Uses screen coordinates, unlike showPopupWindow. Subtracting the status bar height below
        // turns them into positions inside a popup that starts under the status bar.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        LinearLayout topLayout = (LinearLayout) contentView.findViewById(R.id.af6);
        View layout = contentView.findViewById(R.id.af7);
        ImageView ivImg = (ImageView) contentView.findViewById(R.id.sz);
        TextView nameView = (TextView) contentView.findViewById(R.id.sp);
        TextView descriptionView = (TextView) contentView.findViewById(R.id.e2);
        nameView.setText(hospitalServ.getServiceName().trim());
        descriptionView.setText(hospitalServ.getServiceDescription().trim());
        ivImg.setImageResource(R.drawable.sm);
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) layout.getLayoutParams());

        // Offsets the top layout by the anchor's position. Example: an anchor at x 0, y 800 with a
        // 60 px status bar gives margins 0 and 740. The white inner layout is half the screen
        // width and as tall as the anchor.
        LinearLayout.LayoutParams topLayoutParamas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        topLayoutParamas.leftMargin = location[0];
        topLayoutParamas.topMargin = location[1] - UiUtil.getStatusBarHeight(activity);

        layoutParams.width = (screenSize.width / 2);
        layoutParams.height = anchorView.getHeight();
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        topLayout.setLayoutParams(topLayoutParamas);

        // This popup is not stored in the static field. It is closed by tapping its content, by
        // the back key or by an outside touch.
        final PopupWindow popUp = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, screenSize.height - UiUtil.getStatusBarHeight(activity));
        popUp.setFocusable(true);
        popUp.setAnimationStyle(R.style.hs);
        popUp.setOutsideTouchable(true);
        popUp.setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (activity != null) {
            popUp.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, UiUtil.getStatusBarHeight(activity));
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the activity is not finishing, and swallows any exception
                // from dismiss.
                if (activity != null && popUp != null && popUp.isShowing() && !activity.isFinishing()) {
                    try {
                        popUp.dismiss();
                    } catch (Exception e) {
                    }

                }
            }
        });
    }


    /**
     * Shows a full-width bottom sheet with two or three entries plus a cancel row. Fewer than two
     * entries, or a null context or listener, shows nothing, and entries after the third are
     * ignored. Example: a list of two hides the third row.
     */
    public static void showBottomMenu(Context context, List<String> menus, final View.OnClickListener onClickListener) {
        if (context != null && menus != null && menus.size() >= 2 && onClickListener != null) {
            try {
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = UiUtil.getScreenSize(context).width;
                window.setAttributes(lp);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.k0);
                alertDialog.setContentView(R.layout.fv);

                TextView one = (TextView) alertDialog.findViewById(R.id.a85);
                TextView two = (TextView) alertDialog.findViewById(R.id.a86);
                TextView three = (TextView) alertDialog.findViewById(R.id.a87);
                TextView cancel = (TextView) alertDialog.findViewById(R.id.a88);

                if (menus.size() == 2) {
                    three.setVisibility(View.GONE);
                    one.setText(menus.get(0));
                    two.setText(menus.get(1));
                } else {
                    one.setText(menus.get(0));
                    two.setText(menus.get(1));
                    three.setText(menus.get(2));
                }

                // Each entry dismisses the dialog first, then passes the tapped TextView to
                // onClickListener, so the caller tells entries apart by view id a85, a86 or a87.
                // The cancel row only dismisses.
                one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(alertDialog);
                        onClickListener.onClick(v);
                    }
                });

                two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(alertDialog);
                        onClickListener.onClick(v);
                    }
                });

                three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(alertDialog);
                        onClickListener.onClick(v);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(alertDialog);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Closes the dialog and swallows any exception from dismiss; a null dialog is ignored.
     */
    private static void dismissDialog(AlertDialog alertDialog) {
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

}
