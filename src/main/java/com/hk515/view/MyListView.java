/*
 * A ListView with a fixed divider, selector and no over-scroll that, when told so, measures all of
 * its rows so it can sit inside a ScrollView.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.hk515.patient.R;

/**
 *
 * 我自定的listview　有以下功能:可处于scrollview中；
 */
public class MyListView extends ListView{

    //是否处于scrollview中 需要手动设置 不检测
    private boolean isInScrollView;

    /**
     * Must be set before the list is measured, since onMeasure reads it on each pass.
     */
    public void setIsInScrollView(boolean isInScrollView) {
        this.isInScrollView = isInScrollView;
    }

    public MyListView(Context context) {
        super(context);
        initView();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        this.setDivider(getResources().getDrawable(R.color.divide_gray));
        this.setDividerHeight(1);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.setCacheColorHint(0);
        this.setSelector(getResources().getDrawable(R.drawable.selector_list_item));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInScrollView){
            // Integer.MAX_VALUE >> 2 is 536870911, the largest size the spec's size bits hold;
            // with AT_MOST the list measures every row and takes their total height instead of a
            // bounded one.
            int expandSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
