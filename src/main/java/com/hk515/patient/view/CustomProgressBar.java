/*
 * ProgressBar whose constructors all swap the indeterminate drawable for an app drawable resource,
 * so instances made in XML or in code animate alike.
 */
package com.hk515.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.hk515.patient.R;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.ot));
    }
}
