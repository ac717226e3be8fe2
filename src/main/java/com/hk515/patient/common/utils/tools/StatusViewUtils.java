/*
 * Shows and hides a shared loading popup and switches a page's status area between loading, empty,
 * error and retry states. One LoadingPopup is kept in static fields together with the activity it
 * was built for. The show methods reuse it for the same activity, replace it for another one, and
 * skip showing while the network is unavailable; dismissLoading clears both fields. The status
 * area is view a2c, with children a2h (loading), a2i (retry) and a2d (message). Each show method
 * makes a2c visible and exactly one child visible, working from either an activity or a root view.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.view.uiView.LoadingPopup;

/**
 * 加载框及页面状态视图工具类
 */
public class StatusViewUtils {

    /**
     * The single loading popup shared by all screens; null when none exists. It is always set and
     * cleared together with loadingActivity.
     */
    private static LoadingPopup loadingDialog;

    /** Activity the current popup was built for. */
    private static Activity loadingActivity;

    /**
     * Does nothing while the network is unavailable, and leaves any popup already showing as it
     * is. Example: calling from activity A and then from B dismisses A's popup and builds a new
     * one for B; a second call from B only updates the message.
     */
    public static void showLoading(Activity activity, String loadingMessage) {
        if (!AppUtil.isNetworkUnavailable(activity)) {
            // An existing popup is reused only for the activity it was created for; another
            // screen gets a new popup, and the old one is dismissed.
            if (loadingDialog == null || loadingActivity != activity) {
                dismissLoading();
                loadingDialog = new LoadingPopup(activity);
                loadingActivity = activity;
            }
            loadingDialog.showWithMessage(loadingMessage);
        }
    }

    /**
     * Same rule as showLoading(Activity), with the owner taken from config.getActivity() and the
     * popup built from the config.
     */
    public static void showLoading(RequestConfig config, String loadingMessage) {
        if (!AppUtil.isNetworkUnavailable(config.getActivity())) {
            if (loadingDialog == null || loadingActivity != config.getActivity()) {
                dismissLoading();
                loadingDialog = new LoadingPopup(config);
                loadingActivity = config.getActivity();
            }
            loadingDialog.showWithMessage(loadingMessage);
        }
    }

    /**
     * Same reuse rule, with the message read from string resource gc.
     */
    public static void showDefaultLoading(Activity activity) {
        if (!AppUtil.isNetworkUnavailable(activity)) {
            if (loadingDialog == null || loadingActivity != activity) {
                dismissLoading();
                loadingDialog = new LoadingPopup(activity);
                loadingActivity = activity;
            }
            loadingDialog.showWithMessage(activity.getResources().getString(R.string.gc));
        }
    }

    /**
     * Clearing both fields makes the next show call build a fresh popup, even for the same
     * activity. Does nothing when no popup exists.
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            loadingActivity = null;
        }
    }

    /**
     * Hides the whole status area; a screen without a2c is left unchanged.
     */
    public static void hideStatusView(Activity activity) {
        View view = activity.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void hideStatusView(View view) {
        View v = view.findViewById(R.id.a2c);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading child and hides the retry and message children. After the container check,
     * the children are assumed to exist and are not null-checked.
     */
    public static void showLoadingView(Activity activity) {
        View view = activity.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = activity.findViewById(R.id.a2h);
            View retryView = activity.findViewById(R.id.a2i);
            View messageView = activity.findViewById(R.id.a2d);
            loadingView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showLoadingView(Activity), but looks up the views under the given view.
     */
    public static void showLoadingView(View view) {
        View v = view.findViewById(R.id.a2c);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            View loadingView = view.findViewById(R.id.a2h);
            View retryView = view.findViewById(R.id.a2i);
            View messageView = view.findViewById(R.id.a2d);
            loadingView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message child with the empty-state image and fixed no-data text.
     * setClickable(false) undoes the clickability that showErrorView's setOnClickListener gave the
     * same view, so the message stops responding to taps.
     */
    public static void showEmptyView(Activity activity) {
        View view = activity.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = activity.findViewById(R.id.a2h);
            View retryView = activity.findViewById(R.id.a2i);
            View messageView = activity.findViewById(R.id.a2d);
            ImageView iv = (ImageView) activity.findViewById(R.id.a2f);
            iv.setBackgroundResource(R.drawable.fv);
            TextView messageTextView = (TextView) activity.findViewById(R.id.a2g);
            messageTextView.setText("暂无数据");
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setClickable(false);
        }
    }

    /**
     * Same as showEmptyView(Activity), with caller-supplied text.
     */
    public static void showEmptyView(Activity activity, String message) {
        View view = activity.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = activity.findViewById(R.id.a2h);
            View retryView = activity.findViewById(R.id.a2i);
            View messageView = activity.findViewById(R.id.a2d);
            ImageView iv = (ImageView) activity.findViewById(R.id.a2f);
            iv.setBackgroundResource(R.drawable.fv);
            TextView messageTextView = (TextView) activity.findViewById(R.id.a2g);
            messageTextView.setText(message);
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setClickable(false);
        }
    }

    /**
     * Same as showEmptyView(Activity), with lookups under the given view.
     */
    public static void showEmptyView(View v) {
        View view = v.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = v.findViewById(R.id.a2h);
            View retryView = v.findViewById(R.id.a2i);
            View messageView = v.findViewById(R.id.a2d);
            ImageView iv = (ImageView) v.findViewById(R.id.a2f);
            iv.setBackgroundResource(R.drawable.fv);
            TextView messageTextView = (TextView) v.findViewById(R.id.a2g);
            messageTextView.setText("暂无数据");
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setClickable(false);
        }
    }

    /**
     * Uses the message child for the error state with a different image and fixed failure text. It
     * attaches onClickListener to that child, which also makes it clickable. The retry child stays
     * hidden.
     */
    public static void showErrorView(Activity activity, View.OnClickListener onClickListener) {
        View view = activity.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = activity.findViewById(R.id.a2h);
            View retryView = activity.findViewById(R.id.a2i);
            View messageView = activity.findViewById(R.id.a2d);
            TextView messageTextView = (TextView) activity.findViewById(R.id.a2g);
            ImageView iv = (ImageView) activity.findViewById(R.id.a2f);
            iv.setBackgroundResource(R.drawable.fz);
            messageTextView.setText("请求服务失败");
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Same as showErrorView(Activity), with lookups under the given view.
     */
    public static void showErrorView(View v, View.OnClickListener onClickListener) {
        View view = v.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = v.findViewById(R.id.a2h);
            View retryView = v.findViewById(R.id.a2i);
            View messageView = v.findViewById(R.id.a2d);
            TextView messageTextView = (TextView) v.findViewById(R.id.a2g);
            ImageView iv = (ImageView) v.findViewById(R.id.a2f);
            iv.setBackgroundResource(R.drawable.fz);
            messageTextView.setText("请求服务失败");
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Shows only the retry child and gives it the listener. The message child is hidden, so a
     * listener left on it by showErrorView cannot be reached.
     */
    public static void showRetryButton(Activity activity, View.OnClickListener onClickListener) {
        View view = activity.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = activity.findViewById(R.id.a2h);
            View retryView = activity.findViewById(R.id.a2i);
            View messageView = activity.findViewById(R.id.a2d);
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            retryView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Same as showRetryButton(Activity), with lookups under the given view.
     */
    public static void showRetryButton(View v, View.OnClickListener onClickListener) {
        View view = v.findViewById(R.id.a2c);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            View loadingView = v.findViewById(R.id.a2h);
            View retryView = v.findViewById(R.id.a2i);
            View messageView = v.findViewById(R.id.a2d);
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            retryView.setOnClickListener(onClickListener);
        }
    }

    /*****
     * 调用方使用的其他写法
     **/

    public static void showNoDataView(Activity activity) {
        // Calls showEmptyView(Activity), so the default no-data text is shown.
        showEmptyView(activity);
    }

    /**
     * Calls showRetryButton(Activity) with the same listener.
     */
    public static void showRetryView(Activity activity, View.OnClickListener onClickListener) {
        showRetryButton(activity, onClickListener);
    }
}
