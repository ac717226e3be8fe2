/*
 * Wraps an EditText and a counter TextView, both inflated from a layout, and shows how many
 * characters remain before the length limit. A TextWatcher updates the counter after each edit. It
 * also calls a registered change listener once and then drops it, so callers must register again
 * to hear about later edits. The limit is enforced by an InputFilter length filter, which is
 * rebuilt whenever setLimitCount runs.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;

public class AutoChangedEditText extends RelativeLayout {
    private EditText editText;
    private TextView countView;
    /**
     * Character limit, 100 unless setLimitCount changes it; it drives both the input filter and
     * the remaining-count maths.
     */
    private int maxLength = 100;

    public interface TextChangeListener {
        void onChanged();
    }

    private TextChangeListener changeListener;

    public AutoChangedEditText(Context context) {
        super(context);
        initView();
    }

    public AutoChangedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoChangedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.f9, this);
        editText = (EditText) findViewById(R.id.a41);
        countView = (TextView) findViewById(R.id.a42);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is maxLength minus the current length; with a limit of 100 and
                // 30 characters typed, the counter shows 70.
                updateCount(s.length());
                if (changeListener != null) {
                    changeListener.onChanged();
                    // The listener is one-shot: it is cleared right after its first call.
                    clearListener();
                }
            }
        });

        applyMaxLength();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * 设置可以输入的字数
     */
    public void setLimitCount(int count) {
        // Shows the whole count as remaining; existing text is not subtracted until the next edit
        // triggers updateCount.
        this.maxLength = count;
        countView.setText(count + "");
        applyMaxLength();
    }

    private void applyMaxLength() {
        // setFilters replaces every filter on the EditText, so this LengthFilter becomes the only
        // one in place.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void updateCount(int currentCount) {
        countView.setText((maxLength - currentCount) + "");
    }

    public void setEditText(String content) {
        editText.setText(content);
        // Moves the cursor to the end of the new text; content must not be null, because its
        // length is read here.
        editText.setSelection(content.length());
    }

    public String getEditContent() {
        return editText.getText().toString();
    }

    public void setOnTextChangedListener(TextChangeListener listener) {
        this.changeListener = listener;
    }

    private void clearListener() {
        this.changeListener = null;
    }
}
