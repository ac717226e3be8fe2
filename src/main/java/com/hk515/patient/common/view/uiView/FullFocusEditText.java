/*
 * An EditText that can show a display string while holding a separate real value, and that selects
 * all its text on click or focus so the user replaces it as a whole. setTextContent stores the
 * real value, shows the display text and turns full-focus mode on, which also attaches a text
 * watcher. The first change that alters the text turns the mode off and detaches the watcher,
 * after which getTextContent returns what was typed.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.hk515.patient.common.utils.log.AppLogger;

/**
 * 选中即全选的输入框控件
 * <p>
 * 内容不被改变的情况下，使用过程中封装好的内容对外是选中状态；
 * <p>
 */

public class FullFocusEditText extends EditText {

    /**
     * The real text behind a masked display, set by setTextContent; returned by getTextContent
     * while full-focus mode is on.
     */
    private String cachedText;
    /**
     * True only from setTextContent until the first real text change; it gates both select-all
     * listeners and which value getTextContent returns.
     */
    private boolean fullFocusMode;

    public FullFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public FullFocusEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindListeners();
    }

    private void bindListeners() {

        fullFocusMode = false;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fullFocusMode) {//获取到焦点之后会直接选中现有内容

                    // The text is set to its own current value before selectAll; the watcher then
                    // sees identical before and after text, so this does not end full-focus mode.
                    setText(getText());
                    selectAll();
                }
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && fullFocusMode) {//获取到焦点之后会直接选中现有内容

                    setText(getText());
                    selectAll();
                }
            }
        });
    }

    private void setFullFocusMode(boolean flag) {

        fullFocusMode = flag;

        if (flag) {

            addTextChangedListener(changeWatcher);
        } else {

            removeTextChangedListener(changeWatcher);
        }
    }

    @Override
    public Editable getText() {

        Editable content = super.getText();

        if (fullFocusMode) {
        }

        return content;
    }

    /** Shows display (e.g. a masked number) while getTextContent returns content, until the first edit. */
    public void setTextContent(String content, String display) {
        cachedText = content;
        setText(display);
        // The watcher is attached only after setText, so showing the display text does not count
        // as an edit that would switch the mode straight back off.
        setFullFocusMode(true);
    }

    public String getTextContent() {

        if (fullFocusMode) {
            return cachedText;
        } else {
            return getText().toString();
        }
    }

    private TextWatcher changeWatcher = new TextWatcher() {

        // Captured before every change so afterTextChanged can tell a real edit from a reset to
        // the same text.
        String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!s.toString().equals(previousText)) {

                setFullFocusMode(false);

                AppLogger.debug("remove changed");
            }
        }
    };
}
