package com.hk515.patient.common.view.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 缓存Wheel中item view列表，方便使用 Recycles items that have slid out of the
 * visible area
 */
public class ViewRecycler {
    /**
     * Both lists stay null until the first view is recycled into them, so every reader checks for
     * null.
     */
    private List<View> currentViews;
    private List<View> cachedViews;
    private WheelView wheelView;

    /**
     * Constructor
     *
     * @param wheelView WheelView
     */
    public ViewRecycler(final WheelView wheelView) {
        this.wheelView = wheelView;
    }

    /**
     * 回收从可视区域中移除的items
     *
     * @param layout LinearLayout
     * @param firstItem 第一个Item index
     * @param range 可视区域的范围
     * @return int 可视区域里面的第一个Item index
     */
    public int recycleItems(final LinearLayout layout, int firstItem,
                            final IntRange range) {
        int index = firstItem;
        // i advances only when a child is kept, because removeViewAt shifts the later children
        // down. index advances on every pass. Example: firstItem 3, range 4..6, children for items
        // 3..7: item 3 is removed and firstItem becomes 4, items 4 to 6 are kept, and item 7 is
        // removed at i 3.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only a removal at position 0 moves the first visible index. A removal after a
                // kept child leaves it unchanged.
                if (i == 0) { // 第一个view被移除了
                    firstItem++;
                }
            } else {
                i++;
            }
            index++;
        }
        return firstItem;
    }

    /**
     * 获取当前View，如果存在
     *
     * @return View 如果view存在的话
     */
    public View getCurrentView() {
        return pollView(currentViews);
    }

    /**
     * 获取缓存的view，如果存在的话
     *
     * @return View 如果view存在的话
     */
    public View getCachedView() {
        return pollView(cachedViews);
    }

    /**
     * 清除所有的Views
     */
    public void clearAll() {
        if (currentViews != null) {
            currentViews.clear();
        }
        if (cachedViews != null) {
            cachedViews.clear();
        }
    }

    /**
     * 添加view到列表中
     *
     * @param view View to add
     * @param vlist List of views
     * @return List of views
     */
    private List<View> addToList(final View view, List<View> vlist) {
        if (vlist == null) {
            vlist = new LinkedList<>();
        }
        vlist.add(view);
        return vlist;
    }

    /**
     * Adds view to recycled views list: 1) adds to cache list if the index is
     * outside the adapter range and the wheel is not cyclic 2) adds to current
     * list otherwise
     *
     * @param view View 需要进行回收的view
     * @param index index of item 需要进行回收的item序号
     */
    private void recycleView(final View view, int index) {
        // Indices outside 0..count-1 on a non-cyclic wheel go to cachedViews. All others go to
        // currentViews, including out-of-range indices on a cyclic wheel.
        int coun = wheelView.getViewAdapter().getItemsCount();
        if ((index < 0 || index >= coun) && !wheelView.isCyclic()) {
            cachedViews = addToList(view, cachedViews);
        } else {
            while (index < 0) {
                index += coun;
            }
            coun = index % coun;
            currentViews = addToList(view, currentViews);
        }
    }

    /**
     * Gets view from specified list
     *
     * @param vlist The list of view
     * @return View 如果列表里面存在的话
     */
    private View pollView(final List<View> vlist) {
        // Returns null for a null or empty list. It takes from the head, so views come back in the
        // order they were recycled.
        View view = null;
        if (vlist != null && vlist.size() > 0) {
            view = vlist.get(0);
            vlist.remove(0);
        }
        return view;
    }
}
