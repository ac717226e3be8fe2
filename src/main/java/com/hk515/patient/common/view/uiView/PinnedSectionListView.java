/*
 * Draws a copy of the current section header over the top of a ListView while the real header row
 * is scrolled off, and lets the next header push that copy upward. The internal scroll listener
 * calls updatePinned on every onScroll. updatePinned finds the nearest header at or above the
 * first visible row, builds a detached view for it with ensurePinnedView, and computes
 * pinnedOffset; dispatchDraw then paints that view after the children. A new adapter, a data
 * change or a size change resets this state through clearPinned. dispatchTouchEvent turns touches
 * on the drawn header into item clicks on the header's row, unless the finger moves past the touch
 * slop.
 */
package com.hk515.patient.common.view.uiView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题悬停的ListView：adapter 通过 isItemViewTypePinned 指明哪种 view type 是分组标题，
 * 滚动时当前分组的标题固定画在列表顶部，下一个标题到达时把它推上去。
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        /**
         * @param viewType getItemViewType 返回的类型
         * @return 该类型的行是否是要悬停的分组标题
         */
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * -1 means no header is pinned; otherwise this is the position in getAdapter(), list headers
     * included, that pinnedView was built from.
     */
    private int pinnedPosition = -1;
    /**
     * View type of pinnedView, kept so that the next header of the same type can reuse it as
     * convertView.
     */
    private int pinnedViewType;
    /** 悬停标题被下一个标题推上去的距离（<=0） */
    private int pinnedOffset;

    private boolean shadowVisible = true;
    private GradientDrawable shadowDrawable;
    private int shadowHeight;

    /**
     * The caller's listener. The list's own listener is always scrollListener, which forwards each
     * callback to this one.
     */
    private OnScrollListener delegateScrollListener;
    /**
     * The adapter the observer was registered on, kept so it can be unregistered when setAdapter
     * is called again.
     */
    private ListAdapter observedAdapter;

    private final int touchSlop;
    /**
     * A copy of an ACTION_DOWN that landed on the pinned header. It is non-null while that gesture
     * is being held back from the list.
     */
    private MotionEvent pinnedDownEvent;

    /**
     * Any data change may move or remove header rows, so the cached header is dropped and rebuilt
     * on the next scroll.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clearPinned();
        }

        @Override
        public void onInvalidated() {
            clearPinned();
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Runs after the delegate, so the pinned header is updated on every scroll step.
            updatePinned(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Distance in pixels that a finger must move after a down on the header before the gesture
        // is handed to the list as a scroll.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // super is needed here because the overridden setOnScrollListener only stores a delegate;
        // this call installs the listener that drives pinning.
        super.setOnScrollListener(scrollListener);
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x40000000, 0x00000000});
        // 6dp converted to pixels, e.g. 12px at density 2.0; the cast truncates any fraction.
        shadowHeight = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /**
     * 悬停标题下方是否画阴影
     */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateScrollListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            // Unregistering first stops the old adapter from clearing the pinned header after it
            // has been replaced.
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        clearPinned();
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header was measured to the old width, so it is rebuilt at the new size.
        clearPinned();
    }

    private void clearPinned() {
        pinnedView = null;
        pinnedPosition = -1;
        pinnedOffset = 0;
    }

    /**
     * Adding list headers or footers wraps the adapter in HeaderViewListAdapter, so the inner
     * adapter is the one checked. Returns null when pinning is not supported, which turns pinning
     * off.
     */
    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /** position 为 getAdapter() 中的位置（含列表头） */
    private boolean isPinned(int position) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        if (pinnedAdapter == null || position < 0 || position >= getAdapter().getCount()) {
            return false;
        }
        int viewType = getAdapter().getItemViewType(position);
        // Negative view types, which ListView uses for ignored rows and for list headers and
        // footers, are never pinned.
        return viewType >= 0 && pinnedAdapter.isItemViewTypePinned(viewType);
    }

    private void updatePinned(int firstVisibleItem, int visibleItemCount) {
        if (getPinnedAdapter() == null || visibleItemCount == 0) {
            clearPinned();
            return;
        }
        // Walks up from the first visible row to the header of its section; e.g. with headers at 0
        // and 5 and firstVisibleItem 7, section becomes 5.
        int section = firstVisibleItem;
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        View firstChild = getChildAt(0);
        if (section < 0 || (section == firstVisibleItem && firstChild != null
                && firstChild.getTop() >= getPaddingTop())) {
            // 没有所属分组，或分组标题本身完整可见：不需要悬停
            if (pinnedView != null) {
                clearPinned();
                invalidate();
            }
            return;
        }
        // From here on a header is needed because its real row is partly or fully off the top.
        ensurePinnedView(section);

        pinnedOffset = 0;
        // Looks among the visible rows below for the next header; only the first one found
        // matters.
        for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
            if (isPinned(i)) {
                // Child indexes count from the first visible row.
                View next = getChildAt(i - firstVisibleItem);
                int space = next.getTop() - getPaddingTop();
                // Push-up: e.g. a 40px header with the next header 25px below the top padding
                // gives pinnedOffset -15. With 40px of space or more, the offset stays 0.
                if (space < pinnedView.getHeight()) {
                    pinnedOffset = space - pinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void ensurePinnedView(int position) {
        // The same view is reused while the section stays the same.
        if (pinnedView != null && pinnedPosition == position) {
            return;
        }
        int viewType = getAdapter().getItemViewType(position);
        View convertView = pinnedView != null && pinnedViewType == viewType ? pinnedView : null;
        View view = getAdapter().getView(position, convertView, this);

        // Width is forced to the list's inner width. Height is exact when the row's layout params
        // give a positive height; otherwise the view picks its own height.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        // The view is never attached to the list, so it is laid out by hand at the origin, and
        // dispatchDraw places it with a canvas translate.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        pinnedView = view;
        pinnedPosition = position;
        pinnedViewType = viewType;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so that the header covers the rows beneath it.
        super.dispatchDraw(canvas);
        if (pinnedView == null) {
            return;
        }
        int saveCount = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
        // The clip covers only the header plus its shadow, so nothing beyond those bounds is
        // painted onto the list.
        canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight() + (shadowVisible ? shadowHeight : 0));
        pinnedView.draw(canvas);
        if (shadowVisible) {
            shadowDrawable.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(),
                    pinnedView.getHeight() + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    private boolean isInPinnedView(float x, float y) {
        if (pinnedView == null) {
            return false;
        }
        // The same rectangle that dispatchDraw uses, push-up offset included.
        float top = getPaddingTop() + pinnedOffset;
        return y >= top && y < top + pinnedView.getHeight()
                && x >= getPaddingLeft() && x < getPaddingLeft() + pinnedView.getWidth();
    }

    /**
     * 点在悬停标题上的手势交给标题（点击即该分组标题行的点击），不落到被它盖住的行上；
     * 手指移动超过阈值则当作列表的滚动。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The down is kept back and saved instead of reaching the row underneath the header.
        if (action == MotionEvent.ACTION_DOWN && isInPinnedView(ev.getX(), ev.getY())) {
            pinnedDownEvent = MotionEvent.obtain(ev);
            return true;
        }
        if (pinnedDownEvent != null) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Vertical movement past the slop turns the held gesture into a list scroll. The
                // saved down is replayed first so the list has a starting point, and then the
                // current move is passed on.
                if (Math.abs(ev.getY() - pinnedDownEvent.getY()) > touchSlop) {
                    MotionEvent down = pinnedDownEvent;
                    pinnedDownEvent = null;
                    super.dispatchTouchEvent(down);
                    down.recycle();
                    return super.dispatchTouchEvent(ev);
                }
                // Smaller moves stay with the header.
                return true;
            }
            if (action == MotionEvent.ACTION_UP && pinnedView != null) {
                int position = pinnedPosition;
                // Lifting the finger clicks the header row's own adapter position, so
                // OnItemClickListener receives the section header rather than the row it covers.
                performItemClick(pinnedView, position, getAdapter().getItemId(position));
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pinnedDownEvent.recycle();
                pinnedDownEvent = null;
            }
            // Every other event of a held gesture is consumed.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
