/*
 * Spacer view whose XML attributes set the height of a middle divider (default 20 px), which of
 * its top and bottom lines are hidden, and which of two layouts is inflated. Attributes are read
 * before initView because the layout choice depends on style. The one-argument constructor reads
 * no attributes, so it uses the first layout with both lines visible.
 */
package com.hk515.patient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hk515.patient.R;

/**
 * 此区域的高度可以由属性指定，默认是 20 像素；style 属性决定使用哪种布局
 */

public class DivideBlock extends RelativeLayout {

    private View dividerLine;
    private View bottomLine;
    private View topLine;
    private int style;

    public DivideBlock(Context context) {
        super(context);
        initView(context);
    }

    public DivideBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, com.hk515.patient.ViewAttributes.Styleable.DivideBlock);
        int height = ta.getDimensionPixelOffset(0, 20);
        int line = ta.getInteger(1, 2);
        style = ta.getInteger(2, 0);
        initView(context);
        // 1 hides the top line, 2 (the default) the bottom, 3 both; any other value keeps both.
        switch (line) {
            case 1:
                topLine.setVisibility(View.GONE);
                break;
            case 2:
                bottomLine.setVisibility(View.GONE);
                break;
            case 3:
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                break;
        }
        ViewGroup.LayoutParams params = dividerLine.getLayoutParams();
        params.height = height;
        dividerLine.setLayoutParams(params);
        ta.recycle();
    }

    private void initView(Context context) {
        // style 0 selects one layout and any other value the other; both must contain the three
        // ids looked up below.
        View view = View.inflate(context, style == 0 ? R.layout.c1 : R.layout.c2, null);
        addView(view);
        dividerLine = findViewById(R.id.tu);
        bottomLine = findViewById(R.id.tt);
        topLine = findViewById(R.id.tv);
    }

}
