/*
 * Shows a tip dialog with a background image and text chosen by tip type, then closes itself after
 * a number of one-second ticks. Each show variant fills the views, resets the tick count, stores
 * timeMax and posts the first tick 200 ms later. The handler counts ticks until timeMax is
 * reached, then posts a dismissal that closes the dialog and calls
 * friendlyTipDialogInterface.executeTask. The handler is bound to the looper of the thread that
 * constructs the dialog.
 */
package com.dravelin.facelivedetection.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelin.facelivedetection.utils.FileUtils;

/**
 * 友好提示、错误显示
 */

public class FriendlyTipDialog {
	private Context mContext;
	private AlertDialog dialog;
	public static final int ERROR_TIP = 1;
	public static final int SUCCESS_TIP = 0;
	public static final int TIMEOUT_TIP = 2;
	private ImageView tipbox_bg;
	private TextView friendly_tip;
	private View view;
	private ImageView tipbox_bg_icon;
	/**
	 * Ticks counted since the last show; compared against timeMax by the handler.
	 */
	int mCount = 0;
	int timeMax = 3;
	public final static int STATE_DISMISS = 10;
	public final static int STATE_SHOW = 11;

	/**
	 * 每秒计数一次，达到 timeMax 后关闭对话框
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case STATE_DISMISS:
					dismisss();
					break;
				case STATE_SHOW:
					// With timeMax=3, this ticks three times at one-second intervals, then
					// dismisses after 200 ms. Each show resets mCount, so a reused dialog ticks as
					// long.
					if (mCount < timeMax) {
						mHandler.sendEmptyMessageDelayed(STATE_SHOW, 1000);
						mCount++;
					} else {
						mHandler.sendEmptyMessageDelayed(STATE_DISMISS, 200);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Indexed by tip type, so SUCCESS_TIP, ERROR_TIP and TIMEOUT_TIP pick entries 0, 1 and 2; the
	 * error and timeout entries name the same background.
	 */
	private int [] drawables = new int[3];
	private int [] strings = new int[3];

    public FriendlyTipDialog(Context mContext) {
        this.mContext = mContext;
        dialog = new AlertDialog.Builder(mContext).create();
        view = LayoutInflater.from(mContext).inflate(FileUtils.getResIdByTypeAndName("layout", "htjc_friendlytip_dialog"), null);

        tipbox_bg = (ImageView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "tipbox_bg"));
        tipbox_bg_icon = (ImageView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "tipbox_bgicon"));
        friendly_tip = (TextView) view.findViewById(FileUtils.getResIdByTypeAndName("id", "friendly_tip"));

        drawables = new int[]{
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_succeed_bg_1"),
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_error_bg_1"),
                FileUtils.getResIdByTypeAndName("drawable", "htjc_img_error_bg_1")
        };

        strings = new int[]{
                FileUtils.getResIdByTypeAndName("string", "htjc_friendly_tip_1"),
                FileUtils.getResIdByTypeAndName("string", "htjc_friendly_tip_2"),
                FileUtils.getResIdByTypeAndName("string", "htjc_friendly_tip_3")
        };
    }

	public interface FriendlyTipDialogInterface {
		public void executeTask();
	}

	private FriendlyTipDialogInterface friendlyTipDialogInterface = null;

	public void setFriendlyTipDialogInterface(FriendlyTipDialogInterface friendlyTipDialogInterface) {
		this.friendlyTipDialogInterface = friendlyTipDialogInterface;
	}


	/**
	 * type indexes drawables directly, so it must be 0, 1 or 2 or the lookup throws; the caller's
	 * text replaces the stored string.
	 */
	public void show(int type,String msg,int timeMax) {
		dialog.show();
		dialog.setContentView(view);
		tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
		friendly_tip.setText(msg);
		mCount = 0;
		mHandler.sendEmptyMessageDelayed(STATE_SHOW, 200);
		// Stored after the first tick is posted, which still works because the handler first reads
		// timeMax 200 ms later. With timeMax 0, that first tick posts the dismissal at once.
		this.timeMax = timeMax;
	}
	/**
	 * Unlike the other show, this checks for a null dialog and takes the text from the strings
	 * array by type.
	 */
	public void show(int type,int timeMax) {
		if (dialog != null) {
			dialog.show();
			dialog.setContentView(view);
			// The three known types set the same visibilities and differ only in the array
			// entries; any other type leaves the views as they were but still starts the timer.
			if (type==ERROR_TIP){
				tipbox_bg_icon.setVisibility(View.GONE);
				friendly_tip.setVisibility(View.VISIBLE);
				tipbox_bg.setVisibility(View.VISIBLE);
				tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
				friendly_tip.setText(mContext.getResources().getString(strings[type]));
			}else if (type==SUCCESS_TIP){
				tipbox_bg_icon.setVisibility(View.GONE);
				friendly_tip.setVisibility(View.VISIBLE);
				tipbox_bg.setVisibility(View.VISIBLE);
				tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
				friendly_tip.setText(mContext.getResources().getString(strings[type]));
			}else if (type==TIMEOUT_TIP){
				tipbox_bg_icon.setVisibility(View.GONE);
				friendly_tip.setVisibility(View.VISIBLE);
				tipbox_bg.setVisibility(View.VISIBLE);
				tipbox_bg.setImageDrawable(mContext.getResources().getDrawable(drawables[type]));
				friendly_tip.setText(mContext.getResources().getString(strings[type]));
			}
			mCount = 0;
			mHandler.sendEmptyMessageDelayed(STATE_SHOW, 200);
			this.timeMax = timeMax;
		}
	}


	/**
	 * Runs the task even when no dialog exists, so the caller is notified either way.
	 */
	public void dismisss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (friendlyTipDialogInterface != null) {
			friendlyTipDialogInterface.executeTask();
		}
	}

	/**
	 * True only while the dialog exists and is on screen.
	 */
	public boolean isshow() {
		if (dialog != null && dialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
}
