/*
 * A row with an icon, a title and a subtitle, inflated from one layout. The attribute constructor
 * fills all three from XML and can hide the subtitle, while the one-argument constructor leaves
 * them empty for code to fill.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.attrs.StyleableAttrs;

/**
 * 带有图标和双行文字的信息控件
 */


public class ImageWithDoubleText extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView, subtitleView;

    public ImageWithDoubleText(Context context) {
        super(context);
        initViews(context);
    }

    public ImageWithDoubleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.ImageWithDoubleText);

        String title, subtitle;
        Drawable icon;
        boolean hideSubtitle;

        // Styleable indexes: 0 icon, 1 title, 2 subtitle, 3 hide-subtitle flag defaulting to
        // false; an attribute left out gives null, which leaves that view empty.
        title = array.getString(1);
        subtitle = array.getString(2);
        icon = array.getDrawable(0);
        hideSubtitle = array.getBoolean(3, false);

        iconView.setImageDrawable(icon);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        if (hideSubtitle) {
            subtitleView.setVisibility(GONE);
        }

        array.recycle();
    }


    private void initViews(Context context) {

        // The layout is added as a child first, so the lookups below search inside it.
        addView(View.inflate(context, R.layout.eg, null));

        iconView = (ImageView) findViewById(R.id.sz);
        titleView = (TextView) findViewById(R.id.sp);
        subtitleView = (TextView) findViewById(R.id.e2);
    }

}
