/*
 * Static helpers for pull-to-refresh screens: ending a refresh, asking whether a view can still
 * scroll up or down, and checking whether the device has a connected network.
 */
package com.valvabex.zhifu.wallet.activity.js;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.valvabex.zhifu.wallet.activity.widget.pullrefresh.PullRefreshLayout;

public class ConnectivityUtil {

    private static ForegroundColorSpan colorSpan = new ForegroundColorSpan(
            0xFFF22D47);
    private static SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

    public static void stopRefresh(PullRefreshLayout refreshLayout) {
        if (null != refreshLayout) {
            try {
                // Any exception from setRefreshing is swallowed, so callers can stop a refresh
                // without guarding the call.
                refreshLayout.setRefreshing(false);// 停止
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean canScrollUp(View target) {
        // A negative direction asks about scrolling toward the top; a positive one asks about
        // scrolling toward the bottom.
        return ViewCompat.canScrollVertically(target, -1);
    }

    public static boolean canScrollDown(View target) {
        return ViewCompat.canScrollVertically(target, 1);
    }

    //检测网络是否存在
    public static boolean isNetworkConnected(Activity context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network yields false instead of a null dereference; a network that exists but
        // is not connected also gives false.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
