/*
 * Lays out child views left to right and wraps them onto a new line when the next one would pass
 * the view's width, like a flowing tag cloud. Children come from setData, which builds a bordered
 * text tag for each non-empty string, or from addViews, which takes ready-made views. Both replace
 * all existing children and attach the stored click listener. onMeasure walks the children to sum
 * line heights and removes every child from the first line beyond maxLines onward; onLayout
 * repeats the same line breaking to place what remains. Every child's layout params must be
 * MarginLayoutParams, because both passes cast to it.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.hk515.patient.common.utils.tools.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHotView extends ViewGroup {

  /**
   * Rebuilt on every onLayout pass: the children grouped per line, with lineHeights holding the
   * tallest margin-inclusive child height of the matching line.
   */
  private List<List<View>> lineViews = new ArrayList<>();
  private List<Integer> lineHeights = new ArrayList<>();
  private OnClickListener itemClickListener;
  /**
   * Number of lines allowed before onMeasure starts removing children; the default leaves every
   * child in place.
   */
  private int maxLines = Integer.MAX_VALUE;
  /**
   * Both margins are set on each generated tag, so neighbouring tags end up 10dp apart
   * horizontally and vertically.
   */
  private int horizontalMargin = DeviceUtil.dipToPx(getContext(), 5.0F);
  private int verticalMargin = DeviceUtil.dipToPx(getContext(), 5.0F);

  public SearchHotView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public SearchHotView(Context context) {
    this(context, null);
  }

  public SearchHotView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public void setMaxLines(int maxLines) {
    this.maxLines = maxLines;
  }

  /**
   * A null or empty list returns early and keeps the current children. Otherwise all children are
   * replaced, and empty strings are skipped rather than shown as blank tags.
   */
  public void setData(List<String> data) {
    if (data == null || data.isEmpty()) {
      return;
    }
    removeAllViews();
    for (int i = 0; i < data.size(); i++) {
      String tag = data.get(i);
      if (!TextUtils.isEmpty(tag)) {
        addView(createTagView(tag));
      }
    }
  }

  /**
   * Replaces all children with the non-null views given; a null or empty argument leaves the
   * current children untouched. Each view keeps its own layout params, so callers must supply
   * MarginLayoutParams.
   */
  public void addViews(View... v) {
    if (v == null || v.length == 0) {
      return;
    }
    removeAllViews();
    for (int i = 0; i < v.length; i++) {
      View view = v[i];
      if (view != null) {
        if (itemClickListener != null) {
          view.setOnClickListener(itemClickListener);
        }
        addView(view);
      }
    }
  }

  public void addViews(List<? extends View> v) {
    if (v == null || v.isEmpty()) {
      return;
    }
    removeAllViews();
    Iterator<? extends View> iterator = v.iterator();
    while (iterator.hasNext()) {
      View view = iterator.next();
      if (view != null) {
        if (itemClickListener != null) {
          view.setOnClickListener(itemClickListener);
        }
        addView(view);
      }
    }
  }

  private View createTagView(String tag) {
    ColorTagView view = new ColorTagView(getContext());
    view.setRadius(3);
    view.setStrokeWidth(2);
    view.setText(tag);
    MarginLayoutParams lp = new MarginLayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
    view.setLayoutParams(lp);
    // The tag text is stored on the view so that a shared click listener can tell which tag was
    // pressed, through getTag.
    view.setTag(tag);
    if (itemClickListener != null) {
      view.setOnClickListener(itemClickListener);
    }
    return view;
  }

  /**
   * A null listener is ignored. The listener only reaches views created or added after this call,
   * not existing children.
   */
  public void setOnItemClickListener(OnClickListener listener) {
    if (listener != null) {
      itemClickListener = listener;
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
    int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
    int lineWidth = 0;
    int lineHeight = 0;
    int totalWidth = 0;
    int totalHeight = 0;
    int lineNum = 1;
    int count = getChildCount();
    int last = 0;
    boolean out = false;
    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
      MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
      int chilWidth = child.getMeasuredWidth() + mlp.leftMargin + mlp.rightMargin;
      int childHeight = child.getMeasuredHeight() + mlp.topMargin + mlp.bottomMargin;

      if (chilWidth + lineWidth > width) {
        totalWidth = Math.max(lineWidth, chilWidth);
        lineWidth = chilWidth;
        lineNum++;
        // 超出最大行数时，记录起始位置，后面的子控件全部移除
        if (lineNum > maxLines) {
          last = i;
          out = true;
          // The line just closed is still added to the height, but the child that overflowed does
          // not start a counted line.
          totalHeight += lineHeight;
          break;
        }
        totalHeight += lineHeight;
        lineHeight = childHeight;
      } else {
        lineWidth = lineWidth + chilWidth;
        lineHeight = Math.max(lineHeight, childHeight);
      }
      // The final child closes the last line, which the wrap branch never adds on its own.
      if (i == count - 1) {
        totalWidth = Math.max(totalWidth, lineWidth);
        totalHeight += lineHeight;
      }
    }
    // When out is set, removes children from the end down to index last; in the example above with
    // maxLines 1, last is 2, so every child from index 2 on is removed. Without overflow, last
    // stays 0 and nothing is removed.
    for (int i = count - 1; i >= 0; i--) {
      if (i < last) {
        break;
      }
      if (out) {
        removeView(getChildAt(i));
      }
    }
    // An EXACTLY spec uses the given size; AT_MOST or UNSPECIFIED uses the computed content size.
    setMeasuredDimension(
        (modeWidth == MeasureSpec.EXACTLY) ? width : totalWidth,
        (modeHeight == MeasureSpec.EXACTLY) ? height : totalHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Line grouping is rebuilt from scratch against the view's current width on each pass, using
    // the children left after onMeasure.
    lineViews.clear();
    lineHeights.clear();
    int width = this.getWidth();
    int lineWidth = 0;
    int lineHeight = 0;
    List<View> lineList = new ArrayList<>();
    int count = getChildCount();

    for (int i = 0; i < count; i++) {
      View child = getChildAt(i);
      MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
      int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
      int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

      // Same wrap test as in onMeasure. The overflowing child opens the new line and is added to
      // it below.
      if (childWidth + lineWidth > width) {
        lineHeights.add(lineHeight);
        lineViews.add(lineList);
        lineWidth = 0;
        lineList = new ArrayList<>();
      }

      lineWidth = lineWidth + childWidth;
      lineHeight = Math.max(lineHeight, childHeight);
      lineList.add(child);
    }
    lineHeights.add(lineHeight);
    lineViews.add(lineList);

    int totalHeight = 0;
    int lineNum = lineViews.size();
    for (int i = 0; i < lineNum; i++) {
      lineList = lineViews.get(i);
      int currentLineHeight = lineHeights.get(i);
      int tl = 0;
      for (int j = 0; j < lineList.size(); j++) {
        View child = lineList.get(j);
        // GONE children are skipped when placing, but they were still counted in the line breaking
        // above.
        if (child.getVisibility() == View.GONE) {
          continue;
        }
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        // tl is the running x offset inside the line. Each child starts after its left margin, and
        // tl then advances by the child's full width with both margins.
        int left = tl + lp.leftMargin;
        int top = totalHeight + lp.topMargin;
        int right = left + child.getMeasuredWidth();
        int bottom = top + child.getMeasuredHeight();
        child.layout(left, top, right, bottom);
        tl += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
      }
      // Lines stack by their tallest child, so shorter children sit at the top of their line.
      totalHeight += currentLineHeight;
    }
  }

}
