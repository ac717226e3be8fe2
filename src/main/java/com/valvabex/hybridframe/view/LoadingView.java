/*
 * Shows a transparent, non-cancelable dialog that loops a loading animation of up to three frames.
 * The animation is built in onCreate during the first show, started when the window attaches and
 * stopped when it detaches. show and dismiss do nothing while the owning Activity is finishing and
 * swallow exceptions from the window. A failed show is reported as a stats event with the
 * context's class name and handed to LaunchLoadingManager.removeByView.
 */
package com.valvabex.hybridframe.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvabex.hybridframe.bridge.LaunchLoadingManager;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.spileboard.R;

import java.util.HashMap;

public class LoadingView extends Dialog {

    /**
     * Null until createContentView runs; onAttachedToWindow and onDetachedFromWindow skip it while
     * null.
     */
    private AnimationDrawable frameAnimation;

    public LoadingView(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (frameAnimation != null) {
            frameAnimation.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Neither the back key nor a touch outside closes the dialog; only dismiss does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A failure while building the content, such as a drawable that cannot be loaded, is
        // printed and leaves the dialog without content instead of ending onCreate.
        try {
            setContentView(createContentView());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    }

    @SuppressLint("NewApi")
    private View createContentView() {
        ImageView imageView = new ImageView(getContext());
        frameAnimation = new AnimationDrawable();
        Resources res = getContext().getResources();
        Drawable drawable1 = res.getDrawable(R.drawable.paf_launch_loading1);
        Drawable drawable2 = res.getDrawable(R.drawable.paf_launch_loading2);
        Drawable drawable3 = res.getDrawable(R.drawable.paf_launch_loading3);
        // Each frame lasts 400ms and is skipped if its drawable is null, so with all three frames
        // one loop takes 1200ms.
        if(drawable1 != null){
            frameAnimation.addFrame(drawable1, 400);
        }
        if(drawable2 != null){
            frameAnimation.addFrame(drawable2, 400);
        }
        if(drawable3 != null){
            frameAnimation.addFrame(drawable3, 400);
        }
        // Repeats until onDetachedFromWindow stops it.
        frameAnimation.setOneShot(false);
        imageView.setImageDrawable(frameAnimation);
        return imageView;
    }

    @Override
    public void dismiss() {
        // Dismissing for a finishing Activity is skipped; exceptions from the underlying dismiss
        // are dropped.
        if ((getContext() instanceof Activity) && (((Activity) getContext()).isFinishing())) {
            return;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        if ((getContext() instanceof Activity) && (((Activity) getContext()).isFinishing())) {
            return;
        }
        try {
            // The isShowing check turns repeated show calls into no-ops.
            if (!isShowing()) {
                super.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure path records a stats event tagged with the context's class name, then
            // passes this dialog to LaunchLoadingManager.removeByView.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("activity", getContext().getClass().getName());
            StatsReporter.reportWithParams("LaunchLoadingCannotShow", 0L, 0L, params, "sdk_spileboard");
            LaunchLoadingManager.removeByView(this);
        }
    }

}
