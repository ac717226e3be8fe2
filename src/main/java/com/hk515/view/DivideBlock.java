/*
 * Builds a divider block by inflating a layout with a content strip between an upper and a lower
 * line. When created from XML, it hides lines and sizes the strip from styled attributes, while
 * the one-argument constructor keeps the layout's own defaults.
 */
package com.hk515.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hk515.patient.R;

/**
 *　分类下面的线 区块
 */
public class DivideBlock extends RelativeLayout{

    private View lineUp;
    private View lineDown;
    private View content;

    public DivideBlock(Context context) {
        super(context);
        initView(context);
    }

    public DivideBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DivideBlock);
        // The default of 20 is in pixels, not dp.
        int contentHeight = a.getDimensionPixelOffset(0, 20);
        // Type defaults to 2; 1 hides the lower line, 2 the upper, 3 both, and any other value
        // leaves both lines visible.
        int type = a.getInteger(1, 2);
        switch (type){
            case 1:
                lineDown.setVisibility(INVISIBLE);
                break;
            case 2:
                lineUp.setVisibility(INVISIBLE);
                break;
            case 3:
                lineUp.setVisibility(INVISIBLE);
                lineDown.setVisibility(INVISIBLE);
                break;
        }
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        layoutParams.height = contentHeight;
        content.setLayoutParams(layoutParams);
        a.recycle();
    }

    private void initView(Context context){
        // The view is inflated without a parent and then added, so the lookups below only find the
        // children once addView has run.
        View inflate = View.inflate(context, R.layout.divide_block, null);
        this.addView(inflate);
        content = findViewById(R.id.divide_content);
        lineUp = findViewById(R.id.divide_line_up);
        lineDown = findViewById(R.id.divide_line_down);
    }
}
