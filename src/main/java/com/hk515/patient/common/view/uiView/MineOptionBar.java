/*
 * A settings-style row with an optional left icon, left text, right text, a result text, a right
 * arrow and a divider, inflated from one layout. The attribute constructor reads each part's text,
 * colour, size, margins and visibility from XML, falling back to defaults, and the public setters
 * change those parts at run time. setRightArrowVisibility keeps the right text's margin in step
 * with whether the arrow takes up space.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.attrs.StyleableAttrs;
import com.hk515.patient.common.utils.tools.UiUtil;

/**
 * 我的界面选项条目
 * <p>
 * {@link #setLeftText(String)}
 * {@link #setRightText(String)}
 * <p>
 * {@link #setLeftImage(int)}
 * {@link #setRightTextColor(int)}
 * {@link #setRightTextSize(int)}
 * <p>
 * {@link #setRightArrowVisibility(int)}
 * {@link #getRightText()}
 * {@link #setResultText(String)}
 */

public class MineOptionBar extends RelativeLayout {

    private RelativeLayout container;
    private ImageView leftImageView, arrowView;
    private TextView leftTextView, rightTextView, resultTextView;
    private View dividerView;
    /**
     * Becomes true whenever an icon is supplied, from XML or through setLeftImage.
     */
    private boolean hasLeftImage;

    public MineOptionBar(Context context) {
        super(context);
        initViews(context);
    }

    public MineOptionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        Drawable leftImage;

        String leftText, rightText, resultText;
        int rightTextColor, leftTextColor;
        int containerHeight, leftImageSize;
        int leftMargin, rightMargin, rightTextMargin;
        boolean showRightArrow, showDivider;

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.MineOptionBar);

        // Styleable indexes 10 to 12 are the three texts; an attribute left out gives null, which
        // leaves that text view empty.
        leftText = array.getString(10);
        rightText = array.getString(11);
        leftTextView.setText(leftText);
        rightTextView.setText(rightText);

        resultText = array.getString(12);
        resultTextView.setText(resultText);

        // Both text colours fall back to the same colour resource when not set in XML.
        rightTextColor = array.getColor(13,
                getResources().getColor(R.color.bz));
        rightTextView.setTextColor(rightTextColor);

        leftTextColor = array.getColor(14,
                getResources().getColor(R.color.bz));
        leftTextView.setTextColor(leftTextColor);

        // Row height defaults to 44 dp converted to pixels for this context.
        containerHeight = array.getDimensionPixelOffset(1,
                UiUtil.dpToPxWithContext(context, 44));
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        containerParams.height = containerHeight;
        container.setLayoutParams(containerParams);

        // Without the attribute both width and height become WRAP_CONTENT, so the icon keeps its
        // natural size.
        leftImageSize = array.getDimensionPixelOffset(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams leftImageParams = leftImageView.getLayoutParams();
        leftImageParams.height = leftImageSize;
        leftImageParams.width = leftImageSize;
        leftImageView.setLayoutParams(leftImageParams);

        // Index 2 sets the arrow's right margin, default 7 dp; index 4 below sets the right text's
        // margin, default 30 dp, which leaves room for the arrow.
        rightMargin = array.getDimensionPixelOffset(2,
                UiUtil.dpToPxWithContext(context, 7));
        LayoutParams arrowParams = (LayoutParams) arrowView.getLayoutParams();
        arrowParams.rightMargin = rightMargin;
        arrowView.setLayoutParams(arrowParams);

        rightTextMargin = array.getDimensionPixelOffset(4,
                UiUtil.dpToPxWithContext(context, 30));
        LayoutParams rightTextParams = (LayoutParams) rightTextView.getLayoutParams();
        rightTextParams.rightMargin = rightTextMargin;
        rightTextView.setLayoutParams(rightTextParams);

        // The arrow and the divider are shown unless XML sets their flags to false.
        showRightArrow = array.getBoolean(9, true);
        if (!showRightArrow) {
            arrowView.setVisibility(GONE);
        }

        showDivider = array.getBoolean(8, true);
        if (!showDivider) {
            dividerView.setVisibility(GONE);
        }

        leftMargin = array.getDimensionPixelOffset(3, 0);
        LayoutParams leftTextParams = (LayoutParams) leftTextView.getLayoutParams();
        leftTextParams.leftMargin = leftMargin;
        leftTextView.setLayoutParams(leftTextParams);

        // The flag hides the icon when false, but a drawable at index 5 overrides it and shows the
        // icon anyway, so giving an image alone is enough.
        hasLeftImage = array.getBoolean(6, false);
        if (!hasLeftImage) {
            leftImageView.setVisibility(GONE);
        }

        leftImage = array.getDrawable(5);
        if (leftImage != null) {
            hasLeftImage = true;
            leftImageView.setVisibility(VISIBLE);
            leftImageView.setImageDrawable(leftImage);
        }

        // Index 7 defaults to true; only an explicit false swaps the container's background for
        // another drawable.
        if (!array.getBoolean(7, true)) {
            container.setBackgroundResource(R.drawable.ce);
        }

        array.recycle();
    }

    public void setLeftText(String leftText) {
        leftTextView.setText(leftText);
    }

    public void setRightText(String rightText) {
        rightTextView.setText(rightText);
    }

    public void setResultText(String result) {
        resultTextView.setText(result);
    }

    public String getRightText() {
        return rightTextView.getText().toString();
    }

    public void setRightTextColor(int rightTextColor) {
        rightTextView.setTextColor(rightTextColor);
    }

    /**
     * The value is treated as sp, not pixels.
     */
    public void setRightTextSize(int rightTextSize) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTextSize);
    }

    /**
     * VISIBLE and GONE also reset the right text's margin to 30 dp or 15 dp, so the text moves
     * toward the edge when the arrow leaves; INVISIBLE keeps the margin because the arrow still
     * takes space, and any other value changes nothing.
     */
    public void setRightArrowVisibility(int visibility) {

        LayoutParams rightTextParams = (LayoutParams) rightTextView.getLayoutParams();

        if (visibility == View.VISIBLE) {
            arrowView.setVisibility(VISIBLE);
            rightTextParams.rightMargin = UiUtil.dpToPxWithContext(getContext(), 30);
            rightTextView.setLayoutParams(rightTextParams);
        } else if (visibility == View.GONE) {
            arrowView.setVisibility(GONE);
            rightTextParams.rightMargin = UiUtil.dpToPxWithContext(getContext(), 15);
            rightTextView.setLayoutParams(rightTextParams);
        } else if (visibility == View.INVISIBLE) {
            arrowView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the icon even when XML hid it.
     */
    public void setLeftImage(int id) {

        hasLeftImage = true;
        leftImageView.setVisibility(VISIBLE);
        leftImageView.setImageResource(id);
    }

    private void initViews(Context context) {

        // The layout is added as a child first, so the lookups below search inside it.
        addView(View.inflate(context,R.layout.bn, null));

        container = (RelativeLayout) findViewById(R.id.su);
        leftImageView = (ImageView) findViewById(R.id.s6);
        arrowView = (ImageView) findViewById(R.id.i2);
        leftTextView = (TextView) findViewById(R.id.sv);
        rightTextView = (TextView) findViewById(R.id.sx);
        resultTextView = (TextView) findViewById(R.id.sw);
        dividerView = findViewById(R.id.kz);
    }
}
