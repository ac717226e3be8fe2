/*
 * Shows a caller-supplied view pinned to the bottom of a full-screen, dimmed overlay window that
 * is added directly through the WindowManager, and removes that window again after an exit
 * animation. show(ctx, view) builds the root FrameLayout on first use, attaches it when it is not
 * attached, and swaps in the new child. show() re-adds the same root and child. hide() animates
 * the child and then removes the root. The root's own attach and detach callbacks keep
 * mIsAttached, so the show and hide methods read real window state. A released back key and a tap
 * on the dimmed area both call hide().
 */
package com.valvabex.pluginboard.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.valvabex.hybridframe.base.LOG;
import com.valvabex.spileboard.R;

/**
 * 封装popwindow的展示
 *
 * @see #show(Context ctx, View view)
 * @see #hide()
 * @see #show()
 */
public class PopWindow {
    private static final String TAG = "PopWindow";
    private WindowManager mWM;
    private FrameLayout mRoot;
    private View mChildView;
    private boolean mIsInit;
    /**
     * Set and cleared only by the root's onAttachedToWindow/onDetachedFromWindow, not by
     * attachToWindow itself.
     */
    private boolean mIsAttached;

    /**
     * ctx is used to create the root and WindowManager only on the first call, but the enter
     * animation is loaded from it on every call.
     */
    public void show(Context ctx, View view) {
        if (mIsInit) {
            // 复用的时候不用再次创建
            mRoot.removeAllViews();
        } else {
            // 首次使用的时候需要初始化
            mIsInit = true;
            init(ctx);
        }
        if (!mIsAttached) {
            attachToWindow();
        }

        // Full width and wrapped height with bottom gravity, so the child sits at the bottom and
        // the dimmed root shows above it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.paf_input_method_enter);
        // setAnimation makes the enter animation start when the view is next drawn after being
        // added.
        view.setAnimation(ani);
        mRoot.addView(view, lp);
        // Kept so hide() can run the exit animation on the view currently shown.
        mChildView = view;
    }

    /**
     * 按照要求创建popwindow根View，并设置其背景为半透明蒙层，并且如果用户触发了点击事件<br/>
     * 则隐藏popwindow
     *
     * @param ctx 上下文
     */
    private void init(Context ctx) {
        mWM = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

        mRoot = new FrameLayout(ctx) {
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                mIsAttached = true;
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                mIsAttached = false;
            }

            // Only a tracked, uncanceled back-key up calls hide(); the down with repeat count 0 is
            // consumed to begin tracking, and every other key or state falls through to default
            // dispatch.
            public boolean dispatchKeyEvent(KeyEvent event) {
                boolean handled = false;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state == null) {
                        handled = super.dispatchKeyEvent(event);
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        // Track the back key on down; the window is hidden
                        // once the matching up event arrives.
                        state.startTracking(event, this);
                        handled = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP && state.isTracking(event) && !event.isCanceled()) {
                        hide();
                        handled = true;
                    } else {
                        handled = super.dispatchKeyEvent(event);
                    }
                } else {
                    handled = super.dispatchKeyEvent(event);
                }
                return handled;
            }
        };
        // ARGB literal whose alpha byte 0x90 leaves the gray partly see-through.
        mRoot.setBackgroundColor(0x903D3D3D);
        // Taps the child does not consume reach this listener and close the window.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    private void attachToWindow() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Origin at top-left with MATCH_PARENT size makes the overlay cover the whole screen, and
        // TRANSLUCENT lets the alpha in the root's background show through.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.format = PixelFormat.TRANSLUCENT;// 支持透明
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        params.flags = computeFlags(params.flags);
        // The hex hashCode tells this window apart from others with the same title prefix.
        params.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));
        mWM.addView(mRoot, params);
    }

    /**
     * Clears the listed flags, then sets two of them; with the default flags of 0 the result is
     * FLAG_ALT_FOCUSABLE_IM | FLAG_WATCH_OUTSIDE_TOUCH. Because FLAG_NOT_FOCUSABLE ends up
     * cleared, the window can take focus and so receive the back key.
     */
    private int computeFlags(int curFlags) {
        curFlags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        return curFlags;
    }

    /**
     * 用于再次显示刚才隐藏的popwindow
     */
    public void show() {
        // Without the root and WindowManager built by show(ctx, view) there is nothing to re-add,
        // so the call only logs.
        if (!mIsInit) {
            LOG.d(TAG, "must call method : show(Context ctx, View view) first");
            return;
        }
        if (!mIsAttached) {
            attachToWindow();
        }

    }

    /**
     * 用于暂时隐藏popwindow
     */
    public void hide() {
        // No-op when nothing was ever shown or the window is already detached, so repeated calls
        // are harmless.
        if (!mIsInit || !mIsAttached) {
            return;
        }
        Animation ani = AnimationUtils.loadAnimation(mRoot.getContext(), R.anim.paf_input_method_exit);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the removal to a later turn of the message loop, outside the
                // drawing pass that delivers onAnimationEnd.
                mRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        // Detaching fires onDetachedFromWindow, which clears mIsAttached so a
                        // later show() re-adds the root.
                        mWM.removeViewImmediate(mRoot);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mChildView.startAnimation(ani);
    }
}
