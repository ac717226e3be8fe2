/*
 * Progress bar whose indeterminate animation is replaced by one drawable resource in each of its
 * three constructors, so bars created from XML and from code get the same spinner.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.hk515.patient.R;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        initDrawable();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawable();
    }

    private void initDrawable() {
        setIndeterminateDrawable(getResources().getDrawable(R.drawable.on));
    }
}
