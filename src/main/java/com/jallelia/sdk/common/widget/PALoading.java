/*
 * Shows a transparent, non-dimming loading dialog over an Activity, with a text message and an
 * optional close button. The public show and dismiss calls post their work to the activity's UI
 * thread. There, showCoinDialog builds the dialog through createDialog on first use and reuses it
 * while the reference is set. The click listener is read from its field at click time, so it can
 * be set before or after the dialog exists.
 */
package com.jallelia.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvabex.spileboard.R;

public class PALoading {
	private Dialog mProgress = null;
	private Activity mContext;
	private TextView mTextContent;
	private View mBtnClose;
	private View.OnClickListener mOnClickListener;
	private DialogInterface.OnDismissListener mOnDismissListener;

	public PALoading(Activity context) {
		this.mContext = context;
	}
	
	public boolean isShowing() {
		return mProgress != null && mProgress.isShowing();
	}

	/**
	 * The message and flags are passed into the posted Runnable, so this call can be made from any
	 * thread.
	 */
	public void show(final CharSequence message, final Boolean isShowClose, final boolean isCancelable) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showCoinDialog(message, isShowClose, isCancelable);
			}
		});
	}
	
	/**
	 * Same as the three-argument show, with cancelable fixed to true.
	 */
	public void show(final CharSequence message, final Boolean isShowClose) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showCoinDialog(message, isShowClose, true);
			}
		});
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
		if (mProgress != null) {
			// The listener is kept in a field, so a dialog created later by createDialog also
			// receives it; an existing dialog is updated here.
			mProgress.setOnDismissListener(mOnDismissListener);
		}
	}

	public Dialog getDialog() {
		return mProgress;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	private void createDialog() {
		mProgress = new Dialog(mContext, android.R.style.Theme_Holo_Dialog_NoActionBar);
		Window window = mProgress.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setBackgroundDrawable(new ColorDrawable(0));
		// Touches outside never cancel the dialog; only the back key can, and only when show set
		// cancelable.
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setOnDismissListener(mOnDismissListener);
		mProgress.setContentView(R.layout.paf_loading);
		mTextContent = (TextView) mProgress.findViewById(R.id.papay_loadingText);
		mBtnClose = mProgress.findViewById(R.id.paf_btn_close);
		
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, and then the caller's listener is given the close
				// button as its view.
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				if (mOnClickListener != null) {
					mOnClickListener.onClick(mBtnClose);
				}
			}
		});
	}
	
	private void showCoinDialog(final CharSequence message, final Boolean isShowClose, boolean isCancelable) {
		if (mProgress == null) {
			createDialog();
		}
		// Cancelable and text are updated on every call, but the styling below only runs when the
		// dialog is not yet showing.
		mProgress.setCancelable(isCancelable);
		mTextContent.setText(message);
		if (!mProgress.isShowing()) {
			View v = mProgress.findViewById(R.id.papay_loading);
			if (isShowClose) {
				v.setBackgroundResource(R.drawable.paf_bg_dialog);
				mBtnClose.setVisibility(View.VISIBLE);
			} else {
				if (TextUtils.isEmpty(message)) {
					// With no close button and no text, the view is measured unconstrained and
					// made square, e.g. a measured width of 120 sets its height to 120.
					v.measure(
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					v.getLayoutParams().height = v.getMeasuredWidth();
				}
				v.setBackgroundResource(R.drawable.paf_bg_dialog_without_close);
				mBtnClose.setVisibility(View.GONE);
			}
			mProgress.show();
		}
	}
	
	public void dismiss() {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// Any exception from dismiss is printed and not rethrown to the UI thread.
				try {
					if (isShowing()) {
						mProgress.dismiss();
						// The dialog is dropped after dismiss, so the next show builds a fresh one
						// with the default close behavior and the stored dismiss listener.
						mProgress = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mContext.runOnUiThread(r);
	}

}
