/*
 * Compound bar that inflates a fixed layout holding a title, a hint, a detail text and an image,
 * fills them from XML attributes, and lets code replace each one later. It also forwards every
 * size change to an optional listener.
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

import com.hk515.patient.attrs.StyleableAttrs;
import com.hk515.patient.R;

/**
 * 智能客服按钮view
 * */
public class SmartServiceBar extends RelativeLayout {
    private OnSizeChangedListener sizeChangedListener;
    private TextView titleText;
    private TextView hintText;
    private TextView detailText;
    private ImageView serviceImage;
    private boolean isOpen;

    public void setIsOpen(boolean isOpen){
        this.isOpen = isOpen;
    }

    public SmartServiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // initViews must run first, because the text and image views filled here are looked up
        // there. Indices are positions in StyleableAttrs.SmartServiceBar: 0 gives the image, and 1
        // to 3 give the title, hint and detail texts.
        TypedArray parser = context.obtainStyledAttributes(attrs,
                StyleableAttrs.SmartServiceBar);

        titleText.setText(parser.getString(1));
        hintText.setText(parser.getString(2));
        detailText.setText(parser.getString(3));
        Drawable image = parser.getDrawable(0);
        serviceImage.setImageDrawable(image);
        // The TypedArray is recycled once every attribute has been read and must not be read
        // afterwards.
        parser.recycle();
        this.setBackgroundResource(R.drawable.cm);
    }

    /**
     * 对控件进行填充渲染
     */
    private void initViews(Context context) {
        // The inflated layout is added as a single child, and the lookups below search inside it.
        this.addView(View.inflate(context, R.layout.bo, null));
        titleText = (TextView) findViewById(R.id.sp);
        hintText = (TextView) findViewById(R.id.e2);
        detailText = (TextView) findViewById(R.id.t0);
        serviceImage = (ImageView) findViewById(R.id.sz);
    }

    public void setMainText(String s) {
        titleText.setText(s);
    }

    public void setHintText(String s) {
        hintText.setText(s);
    }

    public void setServiceImage(int resId) {
        serviceImage.setImageResource(resId);
    }

    public void setDetailText(String s) {
        detailText.setText(s);
    }

    public OnSizeChangedListener getOnSizeChangedListener() {
        return sizeChangedListener;
    }

    public void setOnSizeChangedListener(
            OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    /**
     * 当view的尺寸发生变化时，此监听被调用
     *
     * @param w    变化后的宽度
     * @param h    变化后的高度
     * @param oldw 变化前的宽度
     * @param oldh 变化前的高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener is optional; with none set, the change only reaches the superclass.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }


    /**
     * view尺寸变化监听接口
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

}
