/*
 * Inflates one of two layouts holding a spacer and two lines, then applies XML attributes for the
 * spacer height, which lines to hide and which layout to use. The one-argument constructor uses
 * the first layout, shows both lines and keeps the layout's own spacer height.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.attrs.StyleableAttrs;

public class DivideBlock extends RelativeLayout {
    private View lowerLine;
    private View upperLine;
    private View dividerSpace;
    private int layoutStyle;

    public DivideBlock(Context context) {
        super(context);
        initViews(context);
    }

    public DivideBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray style = context.obtainStyledAttributes(attrs, StyleableAttrs.DivideBlock);
        // Attributes are read by index: the height in pixels defaults to 20, the line type to 2
        // (hide the lower line) and the layout style to 0.
        int spaceHeight = style.getDimensionPixelOffset(0, 20);
        int lineType = style.getInteger(1, 2);
        layoutStyle = style.getInteger(2, 0);
        // the layout style decides which layout gets inflated
        initViews(context);
        // 1 hides the upper line, 2 the lower line and 3 both; any other value keeps both visible.
        switch (lineType) {
            case 1:
                upperLine.setVisibility(GONE);
                break;
            case 2:
                lowerLine.setVisibility(GONE);
                break;
            case 3:
                lowerLine.setVisibility(GONE);
                upperLine.setVisibility(GONE);
                break;
            default:
                break;
        }
        ViewGroup.LayoutParams layoutParams = dividerSpace.getLayoutParams();
        layoutParams.height = spaceHeight;
        dividerSpace.setLayoutParams(layoutParams);
        // Recycled only after every attribute is read, since the TypedArray cannot be used
        // afterwards.
        style.recycle();
    }

    private void initViews(Context context) {
        // layoutStyle 0 picks the first layout and any other value the second. The inflated view
        // is added, then the three children are looked up by id within this view.
        View view = View.inflate(context, layoutStyle == 0 ? R.layout.c1 : R.layout.c2, null);
        addView(view);
        dividerSpace = findViewById(R.id.tu);
        lowerLine = findViewById(R.id.tt);
        upperLine = findViewById(R.id.tv);
    }
}
