/*
 * A StickyGridHeadersGridView whose measured height is sized to cover all of its rows.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MyGridView extends StickyGridHeadersGridView {  
  public MyGridView(final Context context, final AttributeSet attrs) {  
    super(context, attrs);  
  }  
  
  public MyGridView(final Context context) {  
    super(context);  
  }  
  
  public MyGridView(final Context context, final AttributeSet attrs, final int defStyle) {  
    super(context, attrs, defStyle);  
  }  
  
  // Measure with a very large height so every row is laid out
  @Override  
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {  
    // MeasureSpec keeps the mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
    // size that fits; AT_MOST lets the grid choose its content height under that bound.
    final int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
        View.MeasureSpec.AT_MOST);  
    super.onMeasure(widthMeasureSpec, expandSpec);  
  }  
}
