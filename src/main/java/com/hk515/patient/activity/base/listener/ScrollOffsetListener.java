/*
 * Turns AbsListView scroll callbacks into a pixel offset for each callback plus a running total,
 * and passes both to an OffsetListener. onScrollStateChanged takes a snapshot of the first visible
 * child when a touch scroll starts, and clears the tracking flag only at idle, so flings are still
 * tracked. While that flag is set, onScroll compares the current first child with the snapshot,
 * reports the difference and then replaces the snapshot. Offsets are negative when the content
 * moves up.
 */
package com.hk515.patient.activity.base.listener;

import android.view.View;
import android.widget.AbsListView;

/**
 * 监听listview offset 的变化的一个工具类
 */
public class ScrollOffsetListener implements AbsListView.OnScrollListener {

    public interface OffsetListener {
        public void onOffsetChanged(int offset, int totalOffset);
    }

    private OffsetListener listener;

    public ScrollOffsetListener(OffsetListener offset) {
        this.listener = offset;
    }

    /**
     * 记录前一个ITEM的TOP等信息
     */
    private int firstVisiblePosition, itemTop, itemHeight, itemBottom;
    /**
     * Sum of every reported offset since construction; it is never reset, so it keeps counting
     * across separate scroll gestures.
     */
    private int totalOffset; // 总共的偏移
    private boolean scrolling; // 滚动中

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getCount() == 0) {
            return;
        }
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                View item = view.getChildAt(0);
                // 记录
                firstVisiblePosition = view.getFirstVisiblePosition();
                itemTop = item.getTop();
                itemBottom = item.getBottom();
                itemHeight = item.getHeight();
                scrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItemPosition, int visibleItemCount,
            int totalItemCount) {
        if (totalItemCount == 0) {
            return;
        }
        if (scrolling) {
            View item = view.getChildAt(0);
            // 当前滚动几个像素
            int offset = 0;
            int currentTop = item.getTop();
            int curentBottom = item.getBottom();
            int currentHeight = item.getHeight();
            // A larger first position means the old first item left the top, and its top plus its
            // height is where the new first item's top was. For example, old top -80 with height
            // 100 gives 20, and a current top of 10 reports -10. This assumes the position moved
            // by one item.
            if (firstVisibleItemPosition > this.firstVisiblePosition) {
                itemTop = itemTop + itemHeight;
                offset = currentTop - itemTop;
            } else if (firstVisibleItemPosition < this.firstVisiblePosition) {
                // A smaller position means an item appeared above, and the old item's top equals
                // that item's former bottom. For example, old bottom 100 with height 100 gives 0,
                // and a current bottom of 15 reports 15.
                itemBottom = itemBottom - itemHeight;
                offset = curentBottom - itemBottom;
            } else {
                // 保持当前的位置
                offset = curentBottom - itemBottom;
            }
            totalOffset += offset;
            if (listener != null) {
                listener.onOffsetChanged(offset, totalOffset);
            }
            // 记录
            itemTop = currentTop;
            itemBottom = curentBottom;
            itemHeight = currentHeight;
            this.firstVisiblePosition = firstVisibleItemPosition;
        }
    }

}
