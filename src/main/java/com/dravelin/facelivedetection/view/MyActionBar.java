/*
 * Makes the activity's status bar translucent and sizes a placeholder view to the status bar's
 * height, so the title bar below it is not drawn under the bar.
 */
package com.dravelin.facelivedetection.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dravelin.facelivedetection.utils.FileUtils;

/**
 * 沉浸式状态栏：透明状态栏并用占位视图撑出状态栏高度
 */
@SuppressLint("InlinedApi")
public class MyActionBar {

	private Activity mActivity;

	public MyActionBar(Activity activity) {
		mActivity = activity;
	}

	public void setImmerseLayout(View view, RelativeLayout titlebar) {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so on older devices this method does
		// nothing.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = mActivity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			if (titlebar != null && view != null) {
				view.setVisibility(View.VISIBLE);
				int statusBarHeight = getHeightTop();
				// If the height lookup fails, -1 is assigned, which is the value of
				// LayoutParams.MATCH_PARENT.
				view.getLayoutParams().height = statusBarHeight;
				titlebar.setBackgroundResource(FileUtils.getResIdByTypeAndName("color", "htjc_title_bg"));
			}
		}
	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return 状态栏高度，获取失败返回 -1
	 */
	private int getHeightTop() {
		int result = -1;
		int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = mActivity.getResources().getDimensionPixelOffset(resourceId);
		}
		return result;
	}
}
