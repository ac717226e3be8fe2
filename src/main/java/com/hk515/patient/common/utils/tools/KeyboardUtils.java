/*
 * Static helpers for the soft keyboard, built on the system InputMethodManager: hiding it for an
 * activity, focusing an EditText and showing it, putting the caret at the end of a field, hiding
 * it on editor actions, and showing it for a view either now or after a delay. Several public
 * methods are aliases: hideSoftInput forwards to hideKeyboard, and focusInput and focusEditText
 * forward to focusEdit, which builds on showKeyboard.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 软键盘与输入框焦点
 */
public class KeyboardUtils {

    /**
     * May return null, so every caller checks the result before using it.
     */
    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 收起当前界面的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token, so the hide request
        // still targets this activity's window.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = imm(activity);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * 输入框取得焦点并弹出软键盘
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // Making the field focusable first lets requestFocus succeed even on a field that was set
        // non-focusable. SHOW_IMPLICIT then asks for the keyboard without forcing it.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = imm(activity);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 把焦点移到输入有误的输入框：光标放到末尾并弹出软键盘
     */
    public static void focusEdit(Activity activity, EditText editText) {
        if (editText == null) {
            return;
        }
        showKeyboard(activity, editText);
        // A selection at the text length puts the caret after the last character.
        editText.setSelection(editText.getText().length());
    }

    public static void focusInput(Activity activity, EditText editText) {
        focusEdit(activity, editText);
    }

    public static void focusEditText(Activity activity, EditText editText) {
        focusEdit(activity, editText);
    }

    /**
     * 在输入框上按软键盘的完成/下一项等动作键时收起软键盘
     */
    public static void bindKeyboardHide(final Activity activity, EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Any action other than IME_NULL hides the keyboard. Returning false leaves the
                // event unconsumed, so the editor's default handling of the action still runs.
                if (actionId != EditorInfo.IME_NULL) {
                    hideKeyboard(activity);
                }
                return false;
            }
        });
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // showSoftInput only takes effect when the view can receive input focus.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A null view is ignored. The delay lets the view finish attaching and gain focus before the
     * request.
     */
    public static void showKeyboardDelayed(final View view, long delayMillis) {
        if (view != null) {
            // The Runnable runs on the view's UI thread after delayMillis and keeps a reference to
            // the view until then.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(view);
                }
            }, delayMillis);
        }
    }
}
