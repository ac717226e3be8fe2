/*
 * Wraps an EditText and a counter TextView inflated from R.layout.f9. A LengthFilter caps input at
 * limitCount, and after every edit the counter shows the characters left. The registered
 * TextChangeListener is one-shot: it fires on the next edit and is then cleared, so callers must
 * register again to hear later edits.
 */
package com.hk515.patient.view;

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
	private TextView countText;

	private int limitCount = 100;
	private TextChangeListener listener;

	public AutoChangedEditText(Context context) {
		super(context);
		init();
	}

	public AutoChangedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoChangedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.f9, this);
		editText = (EditText) findViewById(R.id.a41);
		countText = (TextView) findViewById(R.id.a42);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCount(s.length());
				if (listener != null) {
					listener.onTextChanged();
					clearListener();
				}
			}
		});

		// Applies the default cap of 100 until setLimitCount replaces it.
		applyLengthFilter();
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setLimitCount(int count) {
		limitCount = count;
		// Shows the full count, not the amount left, even if text is present; e.g. limit 50 with
		// 10 characters shows 50 until the next edit shows 40.
		countText.setText(count	 + "");
		applyLengthFilter();
	}

	private void applyLengthFilter() {
		InputFilter[] filters = {new InputFilter.LengthFilter(limitCount)};
		editText.setFilters(filters);
	}

	private void updateCount(int curLength) {
		countText.setText((limitCount - curLength) + "");
	}

	public void setEditText(String content) {
		// setText goes through the TextWatcher, so it updates the counter and fires any pending
		// listener. content must be non-null for setSelection, which puts the cursor at the end.
		editText.setText(content);
		editText.setSelection(content.length());
	}

	public String getEditContent() {
		return editText.getText().toString();
	}

	public void setOnTextChangedListener(TextChangeListener listener) {
		this.listener = listener;
	}

	private void clearListener() {
		listener = null;
	}

	public interface TextChangeListener {
		void onTextChanged();
	}
}
