/*
 * Shows a small dialog holding a centered animated view on a rounded, semi-transparent dark
 * background. onCreate reads the display metrics to size the window as a 60 dp square. It then
 * places a PafGifView sized at two thirds of that square in the middle of a RelativeLayout and
 * replaces the window background with a rounded rectangle.
 */
package com.valvabex.hybridframe.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvabex.pluginboard.view.PafGifView;

public class SplashLoading extends Dialog{

	private static final String TAG =  SplashLoading.class.getSimpleName();
	public SplashLoading(Context context) {
		super(context);
	}
	
	public SplashLoading(Context context, int theme) {
        super(context, theme);
    }
	
	protected SplashLoading(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager  wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout rl = new RelativeLayout(getContext());
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60, dm);
		
		// Integer math from pixels: at density 3.0, px = 180 and px2 = 180*2/3 = 120, so the
		// animated view is 40 dp square inside a 60 dp window.
		int px2 = px * 2/3;
		PafGifView imageView = new PafGifView(getContext());
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(px2, px2);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(imageView,rp);
		
		setContentView(rl);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		params.width = px;
		params.height = px;
		getWindow().setAttributes(params);
		// Clearing the dim flag leaves the screen behind undarkened, so only the small rounded
		// background is visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(createBackgroundDrawable());
	}

	private Drawable createBackgroundDrawable() {
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 5,
				getContext().getResources().getDisplayMetrics());
		GradientDrawable drawable = new GradientDrawable();
		// ARGB color with alpha 0xb4 over black, so the background is partly see-through; the
		// corner radius is 5 dp converted to pixels with the current display metrics.
		drawable.setColor(0xb4000000);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
