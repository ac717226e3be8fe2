/*
 * Shortcuts to the application context, resources and main-thread Handler that BaseApplication
 * holds, plus dp conversion, main-thread dispatch, screen and status-bar measurement, a right
 * compound-drawable setter, and a colored overlay drawn under a translucent status bar. The
 * resource getters all resolve through getContext, so BaseApplication.getInstance() must already
 * be set. runOnUiThread either runs a task inline or posts it to the main handler, based on
 * isMainThread's comparison with BaseApplication.getMainThreadId. getScreenSize reuses one static
 * ScreenSize across calls.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseApplication;

public class UiUtil {

    public static Context getContext() {

        return BaseApplication.getInstance();
    }

    public static long getAppStartTime() {

        return BaseApplication.getMainThreadId();
    }

    /**
     * 把密度转换为像素
     */
    public static int dpToPx(int dp) {
        // The cast truncates the float from applyDimension: 3 dp at density 2.625 gives 7.875,
        // which becomes 7, where DeviceUtil.dipToPx would give 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * 把密度转换为像素
     * <p/>
     * dp转换为像素
     *
     * @param context : context
     * @param dp
     * @return
     */
    public static int dpToPxWithContext(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Handler getMainHandler() {

        return BaseApplication.getMainHandler();
    }

    /**
     * Returns false when the main handler cannot queue the runnable, as Handler.postDelayed
     * reports.
     */
    public static boolean postDelayed(Runnable r, long delayMillis) {

        return getMainHandler().postDelayed(r, delayMillis);
    }

    public static boolean post(Runnable r) {

        return getMainHandler().post(r);
    }

    public static void removeCallbacks(Runnable r) {

        getMainHandler().removeCallbacks(r);
    }

    public static Resources getResources() {

        return getContext().getResources();
    }

    public static String getString(int id) {

        return getResources().getString(id);
    }

    public static String[] getStringArray(int id) {

        return getResources().getStringArray(id);
    }


    public static int getDimensionPixelSize(int id) {

        return getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {

        return getResources().getDrawable(id);
    }

    public static int getColor(int id) {

        return getResources().getColor(id);
    }

    public static boolean isMainThread() {

        boolean isMainThread = false;
        // Compares the calling thread's Process.myTid with the value that getAppStartTime returns
        // from BaseApplication.getMainThreadId, so that stored value must be the main thread's
        // tid.
        long tid = android.os.Process.myTid();

        if (tid == getAppStartTime()) {

            isMainThread = true;
        }

        return isMainThread;
    }

    public static void runOnUiThread(Runnable r) {

        // On the main thread r runs before this returns; from any other thread it is only queued,
        // and this returns before it runs.
        if (isMainThread()) {

            r.run();
        } else {

            post(r);
        }
    }

    public static void handleIntent(Intent data) {
    }

    /**
     * 获取屏幕宽度按598/1242等比例缩放后的宽度
     *
     * @return
     */
    public static int getScaledWidth() {
        int width;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Multiplying before dividing keeps integer precision: a width of 1080 gives 1080 * 598 =
        // 645,840, and 645,840 / 1242 = 520.
        width = displayMetrics.widthPixels * 598 / 1242;

        return width;
    }

    public static class ScreenSize {
        public int width;
        public int height;
    }

    /**
     * The one ScreenSize that getScreenSize returns; each call overwrites its fields, so a
     * reference kept by any caller sees later values.
     */
    private static ScreenSize screenSize;

    @SuppressWarnings("deprecation")
    public static ScreenSize getScreenSize(Context context) {
        // Uses the Activity's own window manager when given an Activity, and otherwise the window
        // service from the context.
        Display display = (context instanceof Activity) ? ((Activity) context).getWindowManager().getDefaultDisplay() : ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        if (screenSize == null) {
            screenSize = new ScreenSize();
        }
        screenSize.width = metric.widthPixels;
        screenSize.height = metric.heightPixels;
        return screenSize;
    }


    public static int statusBarHeight = 0;

    /**
     * 获取状态栏高度
     *
     * @param activity
     * @return >0 success ; <=0 fail
     */
    public static int getStatusBarHeight(Activity activity) {
        // A nonzero cached value skips the lookup; otherwise the platform dimen
        // "status_bar_height" is looked up by name, and 0 comes back when it is missing, which
        // addStatusBarColorView treats as failure.
        if (statusBarHeight != 0) {
            return statusBarHeight;
        }
        int height = 0;
        //获取status_bar_height资源的ID
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            height = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static void setCompoundDrawableRight(TextView textView, @DrawableRes int res) {
        // A res of 0 clears all four compound drawables, not only the right one; setBounds is
        // needed because setCompoundDrawables draws nothing for a drawable with empty bounds.
        if (res == 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable rightDrawable = UiUtil.getDrawable(res);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, rightDrawable, null);
        }
    }

    /**
     * 沉浸式通知栏的实现
     *
     * @param activity
     * @param statusBarColorResId
     * @return 返回添加到DecorView里的状态栏颜色View，初始透明
     */
    public static View addStatusBarColorView(Activity activity, int statusBarColorResId) {
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT on; a finishing activity or a zero
        // height also returns null without touching the window.
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        if (statusBarHeight == 0) {
            return null;
        }

        View newStatusBarView = new View(activity);
        newStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        newStatusBarView.setBackgroundColor(activity.getResources().getColor(statusBarColorResId));
        // Alpha 0 keeps the color hidden until a caller raises the alpha of the returned view.
        newStatusBarView.setAlpha(0);

        // 添加抬头的颜色块
        View topStatusBar = new View(activity);
        topStatusBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        topStatusBar.setBackgroundColor(activity.getResources().getColor(R.color.u));

        // With a translucent status bar the decor draws under it; both strips are added to the
        // DecorView, the color view last so it is drawn over topStatusBar.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        decor.addView(topStatusBar);
        decor.addView(newStatusBarView);

        // setFitsSystemWindows pads the first child of the content frame by the status bar inset
        // so content starts below the strips, and setClipToPadding keeps children out of that
        // padding.
        ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View mContentView = parent.getChildAt(0);

        // Option A: without this, DecorView overlaps the system statusBar
        if (mContentView instanceof ViewGroup) {
            mContentView.setFitsSystemWindows(true);
            ((ViewGroup) mContentView).setClipToPadding(true); //解决头部会往上移的问题
        }
        return newStatusBarView;
    }

}
