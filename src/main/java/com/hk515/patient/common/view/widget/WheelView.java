/*
 * Touch events go to WheelScroller, whose callbacks feed doScroll. doScroll turns the accumulated
 * pixel offset into whole-item steps through setCurrentItem and keeps the remainder in
 * scrollingOffset. On every draw, updateView rebuilds the child views for the needed index range
 * through the ViewRecycler and re-measures and lays out the detached layout when it changed.
 * drawItems then shifts it so the current item sits between the two center lines. Adapter changes
 * arrive through a DataSetObserver that either recycles views or clears everything. Changing and
 * scrolling listeners are called on item changes and at scroll start and end.
 */
package com.hk515.patient.common.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hk515.patient.common.view.widget.adapter.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列 adapter 的 item，上下拖动或甩动后停在某一项上，中间两条线之间的项为当前项。
 * item 视图放在一个不挂在视图树上的 LinearLayout 里，由本控件自己测量、布局并按滚动偏移画出。
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    /** 左右留白 */
    private static final int PADDING = 10;
    /** 停下时偏移超过这个像素数才回滚对齐 */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    private static final int LINE_COLOR = 0xFFD0D0D0;

    /**
     * Index of the selected item. setCurrentItem keeps it within [0, itemsCount).
     */
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * 0 until a measured child reports a height. getItemHeight keeps a nonzero value, while
     * onMeasure refreshes it from the first child whenever the height is not exact.
     */
    private int itemHeight = 0;

    private WheelScroller scroller;
    /**
     * True from the scroller's onStart until onFinish, so finish listeners fire only for a scroll
     * that started.
     */
    private boolean isScrollingPerformed;
    /** 当前项相对中线的滚动偏移（px），向下为正 */
    private int scrollingOffset;

    private boolean isCyclic = false;

    private LinearLayout itemsLayout;
    /** itemsLayout 中第一个子视图对应的 item 序号 */
    private int firstItem;

    private WheelAdapter viewAdapter;
    private final ViewRecycler recycle = new ViewRecycler(this);
    private final Paint linePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();

    /**
     * onChanged keeps the layout and only recycles its views; onInvalidated also clears the
     * recycler caches, removes all children and resets the offset.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    private final WheelScroller.ScrollListener scrollingListener = new WheelScroller.ScrollListener() {
        @Override
        public void onStart() {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(WheelView.this);
            }
        }

        @Override
        public void onScroll(int distance) {
            doScroll(distance);
            int height = getHeight();
            // Clamps the leftover offset to one view height in either direction and stops the
            // fling, so an overshoot kept at a non-cyclic end stays bounded.
            if (scrollingOffset > height) {
                scrollingOffset = height;
                scroller.stopScroll();
            } else if (scrollingOffset < -height) {
                scrollingOffset = -height;
                scroller.stopScroll();
            }
        }

        @Override
        public void onFinish() {
            if (isScrollingPerformed) {
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(WheelView.this);
                }
                isScrollingPerformed = false;
            }
            // The offset is dropped whether or not a scroll was under way, so the wheel redraws
            // exactly on currentItem.
            scrollingOffset = 0;
            invalidate();
        }

        @Override
        public void onJustify() {
            // 回滚掉剩余偏移，停在最近的一项上
            if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
                scroller.startScroll(scrollingOffset, 0);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new WheelScroller(context, scrollingListener);
        linePaint.setColor(LINE_COLOR);
        // Lines are one density-independent pixel wide but never under 1 px, e.g. 3 px at density
        // 3 and 1 px at density 0.75.
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // Measured height is itemHeight times visibleItems, so a new count needs a new layout
        // pass.
        requestLayout();
    }

    public WheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelAdapter adapter) {
        // The observer moves to the new adapter, and the full invalidation drops every cached view
        // made by the old one.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中第 index 项（不滚动动画），有变化时通知 OnWheelChangedListener
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        // Out-of-range indices are ignored unless cyclic, where they wrap: with 5 items, -7
        // becomes 3 and 12 becomes 2.
        if (index < 0 || index >= itemCount) {
            if (!isCyclic) {
                return;
            }
            while (index < 0) {
                index += itemCount;
            }
            index %= itemCount;
        }
        if (index != currentItem) {
            // Resetting the offset lands a programmatic change exactly on the item. doScroll saves
            // its own offset before calling here and restores the remainder afterwards.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    private void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycle.clearAll();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollingOffset = 0;
        } else if (itemsLayout != null) {
            recycle.recycleItems(itemsLayout, firstItem, new IntRange());
        }
        requestLayout();
        invalidate();
    }

    private int getItemHeight() {
        // The fallback is not cached: a 250 px view with 5 visible items gives 50 until a child
        // has been measured.
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            if (itemHeight != 0) {
                return itemHeight;
            }
        }
        return getHeight() / Math.max(visibleItems, 1);
    }

    private void createItemsLayout() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * 为测量准备 item（从当前项起填满可见项数）
     */
    private void buildViewForMeasuring() {
        if (itemsLayout != null) {
            recycle.recycleItems(itemsLayout, firstItem, new IntRange());
        } else {
            createItemsLayout();
        }
        // With visibleItems 5 and currentItem 3, indices 5 down to 1 are each inserted at position
        // 0, giving children 1 to 5 in order and firstItem 1. At currentItem 0 on a non-cyclic
        // wheel, indices -1 and -2 use the adapter's empty item if it returns a view, so firstItem
        // can become -2.
        int addItems = visibleItems / 2;
        for (int i = currentItem + addItems; i >= currentItem - addItems; i--) {
            if (addViewItem(i, true)) {
                firstItem = i;
            }
        }
    }

    private int calculateLayoutWidth(int widthSize, int mode) {
        createItemsLayout();
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The first pass measures the natural width. The width is then chosen by mode, and the
        // second pass fixes the children at that width minus the side padding. For example, a
        // natural width of 100 under AT_MOST 80 gives 120, capped to 80, with children measured at
        // exactly 60.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth();
        if (mode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = Math.max(width + 2 * PADDING, getSuggestedMinimumWidth());
            if (mode == MeasureSpec.AT_MOST && widthSize < width) {
                width = widthSize;
            }
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(width - 2 * PADDING, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        buildViewForMeasuring();
        int width = calculateLayoutWidth(widthSize, widthMode);

        int height;
        // Unless the height is exact, it is item height times visible items: items of 40 px with 5
        // visible give 200, cut to 150 under AT_MOST 150.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            View first = itemsLayout.getChildAt(0);
            if (first != null) {
                itemHeight = first.getMeasuredHeight();
            }
            height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems(r - l, b - t);
    }

    private void layoutItems(int width, int height) {
        // itemsLayout is not in the view tree, so it is laid out only here and in updateView,
        // always at the view width minus both paddings.
        itemsLayout.layout(0, 0, width - 2 * PADDING, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            updateView();
            drawItems(canvas);
            drawCenterLines(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        canvas.save();
        // With item height 50, view height 250, currentItem 10 and firstItem 7, top is 3*50 +
        // (50-250)/2 = 50. Shifting up by 50 puts the current child, which starts at 150 in the
        // layout, at 100 to 150, exactly between the lines at 125 ± 25. scrollingOffset then moves
        // everything down by its value.
        int top = (currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2;
        canvas.translate(PADDING, -top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    private void drawCenterLines(Canvas canvas) {
        int center = getHeight() / 2;
        int offset = getItemHeight() / 2;
        canvas.drawLine(0, center - offset, getWidth(), center - offset, linePaint);
        canvas.drawLine(0, center + offset, getWidth(), center + offset, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while disabled or without an adapter swallows the gesture without
        // scrolling.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Once the finger moves, the parent may no longer intercept, so a scrolling container
            // cannot take over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return scroller.onTouchEvent(event);
    }

    /**
     * 按滚动距离移动：偏移每满一项就换当前项，剩余的不足一项的部分留在 scrollingOffset 里
     */
    private void doScroll(int delta) {
        // Example with item height 50, currentItem 5 of 10, non-cyclic, offset 0 and delta 130:
        // offset 130, count 2 and pos 3; the remainder 30 is over half an item, so pos becomes 2
        // and count 3; item 2 is selected and the offset ends at 130-150 = -20, drawing it 20 px
        // above center.
        scrollingOffset += delta;
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return;
        }
        int count = scrollingOffset / itemHeight;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();

        int fixPos = scrollingOffset % itemHeight;
        // A remainder of at most half an item is ignored; a larger one rounds to the next item in
        // its direction.
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (isCyclic && itemCount > 0) {
            if (fixPos > 0) {
                pos--;
                count++;
            } else if (fixPos < 0) {
                pos++;
                count--;
            }
            while (pos < 0) {
                pos += itemCount;
            }
            pos %= itemCount;
        } else {
            // At a non-cyclic end the selection stops on the first or last item and only the steps
            // actually taken are subtracted. For example, currentItem 1 with offset 130 and item
            // height 50 moves to 0 and keeps 80 px of overshoot.
            if (pos < 0) {
                count = currentItem;
                pos = 0;
            } else if (pos >= itemCount) {
                count = currentItem - itemCount + 1;
                pos = itemCount - 1;
            } else if (pos > 0 && fixPos > 0) {
                pos--;
                count++;
            } else if (pos < itemCount - 1 && fixPos < 0) {
                pos++;
                count--;
            }
        }

        // setCurrentItem zeroes scrollingOffset, so the accumulated value is saved first and the
        // unconsumed remainder is put back after the call.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        } else {
            invalidate();
        }
        scrollingOffset = offset - count * itemHeight;
        // A remainder larger than the view is folded into the range from one to two heights: 600
        // with height 250 becomes 350, and onScroll then clamps it to 250.
        if (scrollingOffset > getHeight() && getHeight() > 0) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
    }

    /**
     * 需要显示的 item 序号范围（含为滚动偏移多准备的项）
     */
    private IntRange getItemsRange() {
        // Grows one item on each side until the items cover the height. Height 250 with 50 px
        // items gives count 1, 3, then 5, so first = currentItem-2. Returns null while the item
        // height is still 0.
        int itemHeight = getItemHeight();
        if (itemHeight == 0) {
            return null;
        }
        int first = currentItem;
        int count = 1;
        while (count * itemHeight < getHeight()) {
            first--;
            count += 2;
        }
        // A positive offset adds one more item above, and any offset adds one slot plus one per
        // whole item it spans. For example, offset 120 with 50 px items gives first =
        // currentItem-5 and count 8.
        if (scrollingOffset != 0) {
            if (scrollingOffset > 0) {
                first--;
            }
            count++;
            int emptyItems = scrollingOffset / itemHeight;
            first -= emptyItems;
            count += Math.abs(emptyItems);
        }
        return new IntRange(first, count);
    }

    /**
     * 回收移出范围的 item、补上进入范围的 item
     *
     * @return 是否有变化
     */
    private boolean rebuildItems() {
        IntRange range = getItemsRange();
        if (range == null) {
            return false;
        }
        boolean updated;
        if (itemsLayout != null) {
            // Children outside the range go back to the recycler, and the index that recycleItems
            // returns becomes the new firstItem.
            int first = recycle.recycleItems(itemsLayout, firstItem, range);
            updated = firstItem != first;
            firstItem = first;
        } else {
            createItemsLayout();
            updated = true;
        }
        if (!updated) {
            updated = firstItem != range.getStart() || itemsLayout.getChildCount() != range.getCount();
        }

        // Missing items are prepended above the kept children only when firstItem lies in (start,
        // end], stopping at the first index with no view. Otherwise firstItem jumps to the range
        // start.
        if (firstItem > range.getStart() && firstItem <= range.getEnd()) {
            for (int i = firstItem - 1; i >= range.getStart(); i--) {
                if (!addViewItem(i, true)) {
                    break;
                }
                firstItem = i;
            }
        } else {
            firstItem = range.getStart();
        }

        int first = firstItem;
        // Children are appended until the range count is reached. While the layout is still empty,
        // each index that gives no view moves first forward, so firstItem ends on the first index
        // actually shown.
        for (int i = itemsLayout.getChildCount(); i < range.getCount(); i++) {
            if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
                first++;
            }
        }
        firstItem = first;
        return updated;
    }

    private void updateView() {
        if (rebuildItems()) {
            // Runs from onDraw, so the detached layout is re-measured and laid out at the current
            // size only when the children changed.
            calculateLayoutWidth(getWidth(), MeasureSpec.EXACTLY);
            layoutItems(getWidth(), getHeight());
        }
    }

    private boolean addViewItem(int index, boolean first) {
        View view = getItemView(index);
        if (view != null) {
            if (first) {
                // Inserting at position 0 lets callers build the list upward from the last index
                // while keeping ascending order.
                itemsLayout.addView(view, 0);
            } else {
                itemsLayout.addView(view);
            }
            return true;
        }
        return false;
    }

    private boolean isValidItemIndex(int index) {
        // A cyclic wheel accepts any index, since getItemView wraps it.
        return viewAdapter != null && viewAdapter.getItemsCount() > 0
                && (isCyclic || index >= 0 && index < viewAdapter.getItemsCount());
    }

    private View getItemView(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return null;
        }
        int count = viewAdapter.getItemsCount();
        if (!isValidItemIndex(index)) {
            // Non-cyclic indices outside the items get the adapter's empty item, which keeps the
            // current item centered near the ends.
            return viewAdapter.getEmptyItem(recycle.getCachedView(), itemsLayout);
        }
        // Wraps cyclic indices into range: with 5 items, -1 becomes 4 and 7 becomes 2.
        while (index < 0) {
            index += count;
        }
        index %= count;
        return viewAdapter.getItem(index, recycle.getCurrentView(), itemsLayout);
    }
}
