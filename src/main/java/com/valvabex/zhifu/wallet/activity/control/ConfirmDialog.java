/*
 * Builds and shows a confirm dialog with an optional title, an optional message, a required left
 * button and an optional right button. The static showDialog overloads fill in defaults and pass
 * everything to the eight-argument form. That form stores the visibility flags and button mode on
 * a new instance, calls show(), then writes the text and click handlers. Setters called before
 * show() only store their flag, because window is still null at that point. onCreate, run by
 * show(), inflates the layout, captures the window and applies the stored flags, so text and
 * buttons can only be set after show().
 */
package com.valvabex.zhifu.wallet.activity.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvabex.spileboard.R;

public class ConfirmDialog extends AlertDialog {
    /**
     * ONEBTN hides the right button and the spline view; TWOBTN shows both.
     */
    public enum ButtonMode {ONEBTN, TWOBTN}

    /**
     * Package-private and defaulting to ONEBTN; onCreate applies whatever value was stored before
     * the layout existed.
     */
    ButtonMode buttonMode = ButtonMode.ONEBTN;
    private boolean titleVisible = false;

    private boolean textVisible = false;

    /**
     * Null until onCreate runs; every view update checks it and does nothing while it is null.
     */
    private Window window;

    public ConfirmDialog(Context context) {
        super(context, R.style.paf_general_dialog_V4);
    }

    public static void showDialog(Activity activity, CharSequence title, CharSequence text, CharSequence leftBs, View.OnClickListener leftLtn,
                                  CharSequence rightBs, View.OnClickListener rightLtn, boolean cancelable) {

        final ConfirmDialog dialog = new ConfirmDialog(activity);
        boolean displayText = !TextUtils.isEmpty(text);
        boolean displayTitle = !TextUtils.isEmpty(title);
        // A null or empty right label selects one-button mode, and the right listener is then
        // ignored.
        ButtonMode buttonMode = TextUtils.isEmpty(rightBs) ? ButtonMode.ONEBTN : ButtonMode.TWOBTN;
        // Checked after the dialog object is built but before anything is shown, so an empty left
        // label throws without displaying anything.
        if (TextUtils.isEmpty(leftBs)) {
            throw new IllegalArgumentException("显示对话框错误，左侧button不能为空");
        }
        dialog.setTextVisible(displayText);
        dialog.setButtonMode(buttonMode);
        dialog.setTitleVisible(displayTitle);
        dialog.setCancelable(cancelable);
        // Must come before setTitle, setDialogText and the button lookups. show() triggers
        // onCreate, which sets window; before that, the text setters do nothing and
        // getDialogWindow() returns null for the lookups.
        dialog.show();
        dialog.setTitle(title);
        dialog.setDialogText(text);
        TextView right = (TextView) dialog.getDialogWindow().findViewById(R.id.buttonRight);
        TextView left = (TextView) dialog.getDialogWindow().findViewById(R.id.buttonLeft);
        if (buttonMode == ButtonMode.TWOBTN) {
            bindButton(right, rightBs, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before running the caller's listener; with a null listener the
                    // click only closes the dialog.
                    dialog.dismiss();
                    if (rightLtn != null) {
                        rightLtn.onClick(v);
                    }
                }
            });
        }
        bindButton(left, leftBs, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftLtn != null) {
                    leftLtn.onClick(v);
                }
            }
        });
    }

    public static void showDialog(Activity activity, CharSequence title, CharSequence text, CharSequence leftBs, View.OnClickListener leftLtn,
                                  CharSequence rightBs, View.OnClickListener rightLtn) {
        // Defaults cancelable to true.
        showDialog(activity, title, text, leftBs, leftLtn, rightBs, rightLtn, true);

    }


    public static void showDialog(Activity activity, CharSequence text, CharSequence leftBs, View.OnClickListener leftLtn,
                                  CharSequence rightBs, View.OnClickListener rightLtn) {
        // Passes a null title, which keeps the title view hidden.
        showDialog(activity, null, text, leftBs, leftLtn, rightBs, rightLtn);

    }


    public static void showDialog(Activity activity, CharSequence text, CharSequence leftBs, View.OnClickListener leftLtn) {
        // A null right label and listener give a single-button dialog.
        showDialog(activity, text, leftBs, leftLtn, null, null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paf_dialog_warning_v4);
        window = getWindow();
        // Applies flags stored before the layout was inflated; now that window is set, they change
        // view visibility.
        setTitleVisible(titleVisible);
        setTextVisible(textVisible);
        setButtonMode(buttonMode);
    }

    protected Window getDialogWindow() {
        return window;
    }


    @Override
    public void setTitle(CharSequence text) {
        // Writes only when the title is marked visible, so a title set while it is hidden is
        // dropped, not kept for later.
        if (window != null && isTitleVisible()) {
            TextView titleTx = (TextView) window.findViewById(R.id.titleText);
            titleTx.setText(text);
        }
    }

    private static void bindButton(TextView button, CharSequence charSequence, View.OnClickListener ltn) {
        // A layout without this view leaves the button untouched instead of failing.
        if (button != null) {
            button.setText(charSequence);
            button.setOnClickListener(ltn);
        }
    }

    private void setDialogText(CharSequence text) {
        // Same rule as setTitle: text passed while the message is hidden, or before onCreate, is
        // discarded.
        if (window != null && isTextVisible()) {
            TextView textView = (TextView) window.findViewById(R.id.dialogText);
            textView.setText(text);
        }

    }

    private boolean isTitleVisible() {
        return titleVisible;
    }

    private void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        if (window != null) {
            if (titleVisible) {
                window.findViewById(R.id.titleText).setVisibility(View.VISIBLE);
            } else {
                window.findViewById(R.id.titleText).setVisibility(View.GONE);
            }
        }
    }

    private void setButtonMode(ButtonMode buttonMode) {
        this.buttonMode = buttonMode;
        if (window != null) {
            if (buttonMode == ButtonMode.ONEBTN) {
                window.findViewById(R.id.buttonRight).setVisibility(View.GONE);
                window.findViewById(R.id.spline).setVisibility(View.GONE);
            } else {
                window.findViewById(R.id.buttonRight).setVisibility(View.VISIBLE);
                window.findViewById(R.id.spline).setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isTextVisible() {
        return textVisible;
    }

    private void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        if (window != null) {
            if (textVisible) {
                window.findViewById(R.id.dialogText).setVisibility(View.VISIBLE);
            } else {
                window.findViewById(R.id.dialogText).setVisibility(View.GONE);
            }
        }
    }
}
