/*
 * Shows a small modal window with an animated GIF view centered on a rounded, tinted background,
 * without a title and without dimming what lies behind it.
 */
package com.valvabex.hybridframe.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvabex.pluginboard.view.PafGifView;

public class LoadingDialog extends Dialog {

    private static final String logTag = LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Metrics of the default display convert the dip sizes below for both the window and the
        // GIF view.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout root = new RelativeLayout(getContext());
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics);
        PafGifView pb = new PafGifView(getContext());
        // The GIF view is two thirds of the 60dip window: at density 2, px is 120 and the view is
        // 80 by 80 pixels.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(px * 2 / 3, px * 2 / 3);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(pb, rlp);
        setContentView(root);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window is fixed to the same px square in both directions, so the GIF view always
        // sits centered with a margin on each side.
        layoutParams.width = px;
        layoutParams.height = px;
        getWindow().setAttributes(layoutParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(createBackground());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private Drawable createBackground() {
        // The corner radius is 5dip, converted with the resources' display metrics, independent of
        // the window size.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext()
                .getResources().getDisplayMetrics());
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xB4000000);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(px);
        return gd;
    }
}
