/*
 * EditText that shows a clear icon at its right edge while it holds text; after a focus change the
 * icon shows only while the field is focused. Lifting a touch on that icon empties the field. The
 * view registers itself as its own touch and focus listener. It overrides the public setters so a
 * caller's listeners are stored and called alongside its own handling instead of replacing it.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.hk515.patient.R;

 /*
    * 自定义ClearEditText控件
    * 点击一键清除输入文本
    * */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * The right compound drawable from the layout, or the default icon; kept even while hidden so
     * it can be shown again.
     */
    private Drawable clearDrawable;
    private OnFocusChangeListener focusListener;
    private OnTouchListener touchListener;

    public ClearEditText(Context context) {
        super(context);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClearIcon();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    /**
     * Stores the caller's listener instead of registering it, so this view remains the registered
     * touch listener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        touchListener = onTouchListener;
    }

    /**
     * Stores the caller's listener instead of registering it; onFocusChange calls it after
     * updating the icon.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean hasDone = false;

        // Index 2 is the right compound drawable, which is non-null only while the icon is shown.
        if (getCompoundDrawables()[2] != null) {
            // Hit test: with width 300, right padding 10 and a 40px icon, any touch with x above
            // 250 counts as on the icon.
            boolean touchable = event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth());

            if (touchable) {
                /*当x坐标大于 editText的总宽度-删除icon总宽度-padding右边距：说明触摸的是删除icon*/
                hasDone = true;
                // Every event in the icon area is consumed, so the caller's listener never sees
                // it; the text clears only on the up event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
            }
        }

        // Touches outside the icon go to the caller's listener; without one this returns false and
        // EditText handles the touch as usual.
        if (!hasDone && touchListener != null) {
            hasDone = touchListener.onTouch(v, event);
        }

        return hasDone;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    private void initClearIcon() {
        // Compound drawables come in left, top, right, bottom order; a right drawable given in
        // XML, if any, becomes the icon.
        clearDrawable = getCompoundDrawables()[2];

        if (clearDrawable == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                clearDrawable = getResources().getDrawable(getDefaultClearIconId(), null);
            } else {
                clearDrawable = getResources().getDrawable(getDefaultClearIconId());
            }
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size before the icon is ever shown.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());

        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change whatever the focus, so setting text from code can show
                // the icon on an unfocused field.
                setClearIconVisible(!TextUtils.isEmpty(getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // These calls go through super because this class's overrides of the setters only store
        // delegates.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    private int getDefaultClearIconId() {
        return R.drawable.ol;
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // Keeps the other three compound drawables and replaces only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
