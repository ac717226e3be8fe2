/*
 * Shows a non-cancelable, transparent, undimmed dialog whose only content is a looping three-frame
 * image animation. The animation drawable is built in onCreate, then started and stopped as the
 * dialog window attaches to and detaches from the screen. show and dismiss do nothing when the
 * owning Activity is finishing, and show also skips when the dialog is already visible.
 */
package com.valvabex.hybridframe.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvabex.spileboard.R;

public class LaunchLoading extends Dialog {


	private AnimationDrawable mAnimationDrawable;

	public LaunchLoading(Context context) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The drawable is null until createContentView has run, so attaching before content exists
		// starts nothing.
		if (mAnimationDrawable != null) {
			mAnimationDrawable.start();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window editor = getWindow();
		editor.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		editor.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		editor.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Neither the back key nor an outside touch closes the dialog; only dismiss does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(createContentView());
	}

	@SuppressLint("NewApi")
	private View createContentView() {
		ImageView loadingView = new ImageView(getContext());
		mAnimationDrawable = new AnimationDrawable();
		Drawable source1, source2, source3;
		source1 = getContext().getResources().getDrawable(R.drawable.paf_launch_loading1);
		source2 = getContext().getResources().getDrawable(R.drawable.paf_launch_loading2);
		source3 = getContext().getResources().getDrawable(R.drawable.paf_launch_loading3);
		if (source1 != null) {
			// Each frame lasts 400 ms, so with all three frames one cycle takes 1200 ms, and
			// setOneShot(false) repeats it; any frame whose drawable is null is left out.
			mAnimationDrawable.addFrame(source1, 400);
		}
		if (source2 != null) {
			mAnimationDrawable.addFrame(source2, 400);
		}
		if (source3 != null) {
			mAnimationDrawable.addFrame(source3, 400);
		}
		mAnimationDrawable.setOneShot(false);
		loadingView.setImageDrawable(mAnimationDrawable);
		return loadingView;
	}

	@Override
	public void dismiss() {
		if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
			return;
		// Exceptions from the base dismiss are swallowed so dismissal never passes an error to the
		// caller.
		try {
			super.dismiss();
		} catch (Exception e) {

		}
	}

	@Override
	public void show() {
		if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing())
			return;
		if (!LaunchLoading.this.isShowing()) {
			super.show();
		}
	}
}
