/*
 * A ListView preset with no overscroll, a transparent cache colour hint, its own selector and
 * optionally a 1 px divider from a colour resource. When flagged as inside a scroll view it
 * measures at the full height of its content, and it logs and drops exceptions thrown while
 * drawing its children.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.hk515.patient.R;
import com.hk515.patient.attrs.StyleableAttrs;
import com.hk515.patient.common.utils.log.AppLogger;

/**
 * 自定义的ListView控件，可以自定义分隔线等
 */

public class MyListView extends ListView {

    /**
     * Read on every measure; set it before layout so the first measure already expands to full
     * height.
     */
    private boolean inScrollView;

    public void setIsInScrollView(boolean inScrollView) {
        this.inScrollView = inScrollView;
    }

    public MyListView(Context context) {
        super(context);
        setup(false);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.MyListView);
        // Index 0 of the styleable, defaulting to true; the one-argument constructor passes false,
        // so lists created in code get no default divider.
        boolean defaultDivider = array.getBoolean(0, true);
        setup(defaultDivider);

        array.recycle();
    }

    private void setup(boolean defaultDivider) {

        setDefaultDivider(defaultDivider);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setCacheColorHint(0);
        setSelector(getResources().getDrawable(R.drawable.cm));
    }

    /**
     * false leaves whatever divider is already set; it does not remove one.
     */
    public void setDefaultDivider(boolean defaultDivider) {
        if (defaultDivider) {

            setDivider(getResources().getDrawable(R.color.ad));
            setDividerHeight(1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (inScrollView) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // An exception from drawing the children is logged and swallowed, so that frame may be
        // drawn incomplete instead of crashing the app.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            AppLogger.error("dispatchDraw Error", e);
        }
    }
}
