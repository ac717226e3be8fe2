/*
 * A ScrollView whose constructors both switch off the over-scroll effect, so scrolling stops at
 * either end without a glow or bounce.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView  extends ScrollView{

    public MyScrollView(Context context) {
        super(context);
        initView(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context){

        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

}
