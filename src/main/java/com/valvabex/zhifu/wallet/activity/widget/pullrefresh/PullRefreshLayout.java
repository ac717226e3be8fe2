/*
 * Wraps a single content child with a pull-down header and a pull-up footer, and turns vertical
 * drags or nested scrolls at the content's ends into refresh or load-more requests. Touches pass
 * from onInterceptTouchEvent, which starts a drag once movement exceeds the touch slop, to
 * onTouchEvent, which moves the header or footer and shifts the content by translation; on release
 * the layout starts a refresh, starts a load-more, or springs back. Nested scrolls from the
 * content add up in pullDistance and drive the same header. The refreshing, loadingMore and
 * isBeingDragged flags, the page counter and the content's translationY are shared by all these
 * paths. After OnRefreshListener.onRefresh, callers end the cycle with finishLoading or
 * setRefreshing(false), which reset the flags and animate the content back.
 */
package com.valvabex.zhifu.wallet.activity.widget.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.valvabex.zhifu.wallet.activity.js.ConnectivityUtil;

/**
 * 支持下拉刷新和上拉加载更多的布局
 */
public class PullRefreshLayout extends FrameLayout implements NestedScrollingChild, NestedScrollingParent {

    // 内容view
    private View contentView;
    // 头布局index
    private int headIndex = -1;
    // 头部下拉刷新布局
    private PullRefreshLoading loadingHeader;
    // 底部上拉加载更多布局
    private PullRefreshLoadingMore loadingFooter;
    // 是否正在刷新
    private boolean refreshing;
    // 是否正在加载更多
    private boolean loadingMore;
    // 是否触发拖拽
    private boolean isBeingDragged;
    // 回调处理上下拉刷新事件
    private OnRefreshListener refreshListener;

    /**
     * Y of the last down event; zero or less means no usable down position, and onPullRelease sets
     * it back to 0.
     */
    private float initialDownY;
    /**
     * Y at which the drag passed the slop; every later drag distance is measured from here, not
     * from the down point.
     */
    private float initialMotionY;
    // 临界距离
    private int touchSlop;
    // 嵌套滑动的消耗和偏移
    private final int[] parentScrollConsumed = new int[2];
    /**
     * Filled by dispatchNestedScroll with how far this view moved in the window, so that movement
     * can be added to the unconsumed delta.
     */
    private final int[] childOffsetInWindow = new int[2];
    // 辅助嵌套滑动类
    private NestedScrollingChildHelper childHelper;
    /**
     * Tracks the axes accepted from the content when this layout acts as a nested-scrolling
     * parent.
     */
    private NestedScrollingParentHelper parentHelper;
    // 嵌套滑动时的下拉距离
    private float pullDistance;
    // 延迟回弹任务
    private Runnable resetRunnable;

    // 下拉刷新是否可用
    private boolean pullDownEnabled = true;
    // 是否有下一页数据
    private boolean hasNextPage = false;
    // 不可拖动时，是否拦截触摸事件
    private boolean interceptWhenDisabled = false;
    // 页码
    private int page = 1;
    // 记录刷新开始时间，用于控制最小刷新显示时间
    private long refreshStartTime = 0;
    // 移动动画
    private ValueAnimator moveAnimator;


    /**
     * All three constructors run initView, so the header, the footer and the nested-scrolling
     * helpers exist whichever one inflation uses.
     */
    public PullRefreshLayout(Context context) {
        super(context);
        initView();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Header and footer are added during construction, so children supplied afterwards come
        // after them and findContentView skips these two to find the content.
        loadingHeader = new PullRefreshLoading(getContext());
        addView(loadingHeader);

        loadingFooter = new PullRefreshLoadingMore(getContext());
        // 上拉加载布局最开始是隐藏的
        loadingFooter.setVisibility(INVISIBLE);
        addView(loadingFooter);

        ViewCompat.setChildrenDrawingOrderEnabled(this, false);

        childHelper = new NestedScrollingChildHelper(this);
        parentHelper = new NestedScrollingParentHelper(this);
        // Enables this view as a nested-scrolling child, so the parent-side callbacks below can
        // forward leftover scroll to an outer parent.
        setNestedScrollingEnabled(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Header and footer get the padded width and a fixed height taken from their own getters,
        // whatever size the parent offers.
        loadingHeader.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(loadingHeader.getPullRefreshHeight(), MeasureSpec.EXACTLY));
        loadingFooter.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(loadingFooter.getLoadingMoreHeight(), MeasureSpec.EXACTLY));

        if (contentView == null) {
            findContentView();
        }
        if (contentView != null) {
            // The content gets exactly the padded area; pull movement comes from translationY,
            // never from a size change.
            contentView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
            // 记录头布局在子view中的位置，供绘制顺序使用
            headIndex = -1;
            for (int index = 0; index < getChildCount(); index++) {
                if (getChildAt(index) == loadingHeader) {
                    headIndex = index;
                    break;
                }
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        Log.e("test", "width:"+loadingHeader.getMeasuredWidth()+",height:"+loadingHeader.getMeasuredHeight());
        // Content fills the padded box, the header sits at the top-left corner without padding,
        // and the footer rests on the bottom edge, both lying under the content until it is
        // translated away.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (getChildCount() == 0) {

            return;
        }
        if (contentView == null) {
            findContentView();
        }
        if (contentView == null) {

            return;
        }
        View child = contentView;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();

        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();

        child.layout(childLeft, childTop, childWidth + childLeft, childHeight + childTop);
        loadingHeader.layout(0, 0, loadingHeader.getMeasuredWidth(), loadingHeader.getMeasuredHeight());

        log("onLayout height - animViewFooter.getMeasuredHeight()=" + (height - loadingFooter.getMeasuredHeight()));
        // 底部加载布局贴在底部
        loadingFooter.layout(0, height - loadingFooter.getMeasuredHeight(), loadingFooter.getMeasuredWidth(),
                height);

    }

    /**
     * 返回true时拦截事件交给自己的onTouchEvent处理，false时交给子view处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The lookup is guarded by a null check, so after the first success this call does
        // nothing.
        findContentView();

        // 下拉刷新和上拉加载均不可用时，不拦截
        if (!pullDownEnabled && !hasNextPage) return false;

        int action = MotionEventCompat.getActionMasked(ev);
        // While disabled, refreshing, loading more or springing back, no drag starts and the
        // caller's setInterceptWhenDisabled choice decides whether touches reach the content.
        if (!isEnabled() || refreshing || loadingMore || isMoveAnimating()) {
            return interceptWhenDisabled;
        }

        switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any earlier drag and records the new starting point for the
                // slop test.
                isBeingDragged = false;
                initialDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // 检测是否是真正的滑动行为
                startDragIfNeeded(ev.getY());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;

            default:
                break;
        }

        log("return isBeingDragged=" + isBeingDragged);
        // Once true, the rest of the gesture goes to onTouchEvent and the content gets a cancel
        // event.
        return isBeingDragged;
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int action = MotionEventCompat.getActionMasked(ev);

        // Same gate as onInterceptTouchEvent, since events can arrive here directly when no child
        // handles the down event.
        if (!pullDownEnabled && !hasNextPage) {
            return false;
        }

        if (!isEnabled() || refreshing || loadingMore || isMoveAnimating()) {
            return interceptWhenDisabled;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isBeingDragged = false;
                Log.d("PullRefreshLayout- ", "log: onTouchEvent ACTION_DOWN-");
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("PullRefreshLayout- ", "log: onTouchEvent ACTION_MOVE- isBeingDragged:"+isBeingDragged+",initialMotionY:"+initialMotionY);
                float y = ev.getY();
                // 移动距离取手指移动距离的一半
                final float yDiff = (y - initialMotionY) * 0.5f;
                if (isBeingDragged) {
                    if (yDiff > 0 && !ConnectivityUtil.canScrollUp(contentView)) {
                        // 手指下拉，且内容已到顶部，移动下拉刷新头
                        moveSpinner(yDiff);
                    } else if (yDiff < 0 && hasNextPage && !ConnectivityUtil.canScrollDown(contentView)) {
                        // 手指上拉，且内容已到底部，移动加载更多布局
                        moveLoadMoreSpinner(yDiff);
                    }
                } else {
                    // When no child took the gesture, interception never ran, so the slop test
                    // happens here instead.
                    startDragIfNeeded(y);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                y = ev.getY();
                // Uses the same halved distance as the move handling, so release thresholds match
                // what the user saw; without an active drag it is 0 and leads to a spring back.
                final float overScrollTop = isBeingDragged ? (y - initialMotionY) * 0.5f : 0f;
                isBeingDragged = false;
                // Pulled past the header's start height starts a refresh, pulled past the footer's
                // start height upward with a next page starts a load-more, anything between
                // springs back.
                if (overScrollTop >= loadingHeader.getStartRefreshingHeight()) {
                    startRefresh(overScrollTop);
                } else if (hasNextPage && overScrollTop <= -loadingFooter.getStartRefreshingHeight()) {
                    startLoadMore(overScrollTop);
                } else {
                    onPullRelease(0f);
                }
                // 抬起或取消时不消费该事件
                return false;
        }

        // Consuming down and move events keeps the gesture coming to this view.
        return true;
    }

    /**
     * 查找contentView，即第一个不是头部和底部布局的子view
     */
    private void findContentView() {

        // The first child that is neither the header nor the footer becomes the content and is
        // kept for the life of the layout.
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.equals(loadingHeader)) {
                    continue;
                }
                if (child.equals(loadingFooter)) {
                    continue;
                }
                contentView = child;
                break;
            }

        }
    }

    /**
     * 判断滑动距离是否超过临界距离，以确定是否开始拖拽
     * @param y 当前事件的Y坐标
     */
    private void startDragIfNeeded(float y) {
        // 没有有效的按下位置时，记录当前位置作为按下位置
        if (y == -1 || initialDownY <= 0) {
            // Covers a first move with no recorded down, such as after onPullRelease zeroed
            // initialDownY; the slop test starts from the next move.
            initialDownY = y;
            return;
        }
        // 如果正在拖动，直接返回
        if (isBeingDragged) {
            return;
        }
        // With touchSlop 16 and a down at 100, a move to 120 differs by 20, so a pull-down drag
        // starts and initialMotionY becomes 120.
        if (y - initialDownY > touchSlop && !ConnectivityUtil.canScrollUp(contentView)) {
            // 下拉
            initialMotionY = y;
            isBeingDragged = true;
            log("up isBeingDragged=true");
        } else if (y - initialDownY < -touchSlop && hasNextPage && !ConnectivityUtil.canScrollDown(contentView)) {
            // 上拉加载更多
            initialMotionY = y;
            isBeingDragged = true;
            log("down isBeingDragged=true");
        }

    }


    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (headIndex < 0)
            return i;
        else if (i == childCount - 1) {
            return headIndex;
        } else if (i >= headIndex) {
            return i + 1;
        }
        return i;
    }

    /**
     * 内容view不支持嵌套滑动时，忽略请求
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // When the content is an AbsListView before API 21, or has nested scrolling turned off,
        // its disallow requests are dropped so this layout can still intercept pulls.
        if ((android.os.Build.VERSION.SDK_INT < 21 && contentView instanceof AbsListView)
                || (contentView != null && !ViewCompat.isNestedScrollingEnabled(contentView))) {
            // Nope.
        } else {
            super.requestDisallowInterceptTouchEvent(b);
        }
    }

    /*********************** 实现NestedScrolling的Parent的接口**********************************/

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {

        // Accepts only vertical nested scrolls, and only while enabled and no refresh or load-more
        // is running.
        return isEnabled() && !refreshing && !loadingMore
                && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;

    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
        // Starts a matching nested scroll with this view's own parent, and clears any pull left
        // from an earlier gesture.
        startNestedScroll(axes & ViewCompat.SCROLL_AXIS_VERTICAL);
        pullDistance = 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        // 已下拉时向上滑动，先消耗下拉距离
        if (dy > 0 && pullDistance > 0) {
            if (dy > pullDistance) {
                // Here consumed[1] gets only the part of dy beyond pullDistance: dy 50 with
                // pullDistance 30 gives 20, and pullDistance drops to 0.
                consumed[1] = dy - (int) pullDistance;
                pullDistance = 0;
            } else {
                pullDistance -= dy;
                consumed[1] = dy;
            }
            moveSpinner(pullDistance);
        }
        // 剩余部分交给父布局处理
        final int[] parentConsumed = parentScrollConsumed;
        // Whatever this view did not take is offered to the outer parent, and its share is added
        // to consumed.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {

        parentHelper.onStopNestedScroll(target);

        // A pull left open when the nested scroll ends is released at half its size; onPullRelease
        // refreshes only if that exceeds the header's start height.
        if (pullDistance > 0) {
            onPullRelease(pullDistance * 0.5f);
            pullDistance = 0;
        }
        stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Leftover scroll goes to the outer parent first, so only what remains, adjusted by how
        // far this view moved, can pull the header.
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, childOffsetInWindow);

        final int dy = dyUnconsumed + childOffsetInWindow[1];

        // 内容已到顶部仍向下滑动时，累加下拉距离
        if (dy < 0 && !ConnectivityUtil.canScrollUp(contentView)) {
            pullDistance += Math.abs(dy);
            // Halved like touch drags: 100px of accumulated pull moves the header by 50.
            moveSpinner(pullDistance * 0.5f);
        }
    }

    /*********************** 实现NestedScrolling的Child的接口 **********************************/

    @Override
    public void setNestedScrollingEnabled(boolean b) {
        childHelper.setNestedScrollingEnabled(b);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setRefreshing(final boolean refreshing) {
        // Posted so the change runs on the UI thread after pending layout, and contentView has
        // been found before startRefresh translates it.
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    //开启刷新
                    if (PullRefreshLayout.this.refreshing != refreshing) {
                        startRefresh(loadingHeader.getStartRefreshingHeight());
                    }
                    PullRefreshLayout.this.refreshing = refreshing;
                } else {
                    //结束刷新，刷新至少显示1500ms
                    long delay = System.currentTimeMillis() - refreshStartTime - 1500;
                    if (delay >= 0) {
                        delay = 10;
                    } else {
                        delay = -delay;
                    }

                    // One Runnable instance is reused so onPullRelease can cancel a pending reset
                    // with removeCallbacks.
                    if (resetRunnable == null) {
                        resetRunnable = new Runnable() {
                            @Override
                            public void run() {
                                onPullRelease(0);
                            }
                        };
                    }
                    postDelayed(resetRunnable, delay);
                }
            }
        });
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        // Each true call adds one to page: from 1 the next load-more asks for page 2, and another
        // true call makes it 3.
        if (hasNextPage) {
            this.page++;
            loadingFooter.setVisibility(VISIBLE);
        } else {
            loadingFooter.setVisibility(INVISIBLE);
        }
    }

    /*****************************  下拉刷新 *************************************************/

    /**
     * 移动下拉刷新头，内容跟随下移
     *
     * @param distance 下拉距离
     */
    private void moveSpinner(final float distance) {
        log("moveSpinnerRefresh " + distance);

        float refreshDis;

        refreshDis = distance;
        // Clamped to the header's start height; if that height is 80, a distance of 100 shows the
        // header at 80 and moves the content to 120.
        if (distance > loadingHeader.getStartRefreshingHeight()) {
            refreshDis = loadingHeader.getStartRefreshingHeight();
        }
        loadingHeader.moveHeader(refreshDis);
        // The 1.5 factor must match the division in onPullRelease's animator, which turns the
        // content's translation back into a header distance.
        contentView.setTranslationY(1.5f * refreshDis);

    }

    /**
     * 开始下拉刷新
     * @param dragDistance 下拉距离
     */
    private void startRefresh(float dragDistance) {
        refreshStartTime = System.currentTimeMillis();
        refreshing = true;
        // A pull-down refresh always reloads from the first page.
        page = 1;
        loadingHeader.resetHead(dragDistance);
        // Content slides to the header's start height plus 20dp, which is 60px at density 3, and
        // stays there until a reset.
        contentView.animate()
                .translationY(loadingHeader.getStartRefreshingHeight() + 20.0f * getResources().getDisplayMetrics().density)
                .setDuration(100);
        if (refreshListener != null) {
            refreshListener.onRefresh(page);
        }
    }

    /**
     * 释放后的操作：超过刷新高度则开始刷新，否则重置状态并把内容回弹到0位置
     */
    private void onPullRelease(float overScrollTop) {
        // Callers from touch and setRefreshing pass 0, so only the nested-scroll path can restart
        // a refresh from here.
        if (overScrollTop > loadingHeader.getStartRefreshingHeight()) {
            startRefresh(loadingHeader.getStartRefreshingHeight());
        } else {
            if (resetRunnable != null) {
                removeCallbacks(resetRunnable);
            }

            // Clears every gesture and loading flag before animating, so touch and nested
            // scrolling are accepted again once the animator stops running.
            initialDownY = 0;
            isBeingDragged = false;
            refreshing = false;
            loadingMore = false;
            loadingHeader.cancelLoading();
            loadingFooter.cancelLoading();

            if (contentView != null) {

                if (contentView.getTranslationY() > 0) {
                    // Animates translation to 0 and feeds each value divided by 1.5 back to
                    // moveSpinner, so a content offset of 120 puts the header at 80 and both
                    // return together.
                    moveAnimator = ValueAnimator.ofFloat(contentView.getTranslationY(), 0f);
                    moveAnimator.setDuration(getAnimDuration());
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float x = (float) animation.getAnimatedValue();
                            moveSpinner(x / 1.5f);
                        }
                    });
                    moveAnimator.start();
                } else if (contentView.getTranslationY() < 0) {
                    moveAnimator = ValueAnimator.ofFloat(contentView.getTranslationY(), 0f);
                    moveAnimator.setDuration(getAnimDuration());
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float x = (float) animation.getAnimatedValue();
                            moveLoadMoreSpinner(x / 1.5f);
                        }
                    });
                    moveAnimator.start();
                }
            }
        }


    }

    /**
     * 回弹动画耗时，取内容偏移量，最长600ms
     */
    private long getAnimDuration() {
        // Duration in ms equals the offset in pixels, capped: 120px takes 120ms, 900px takes
        // 600ms, and an offset of 0 gives 0.
        long contentViewTranslation = (long) Math.abs(contentView.getTranslationY());
        long duration = contentViewTranslation < 600 ? contentViewTranslation : 600;
        return duration;
    }

    /*****************************  上拉加载 *************************************************/

    /**
     * 移动加载更多布局，内容跟随上移
     *
     * @param distance 上拉距离（负值）
     */
    private void moveLoadMoreSpinner(final float distance) {

        float moveDis = distance;
        // Clamped at minus the footer's start height; with 60, a distance of -100 becomes -60 and
        // the content moves to -90.
        if (distance < -loadingFooter.getStartRefreshingHeight()) {
            moveDis = -loadingFooter.getStartRefreshingHeight();
        }
        loadingFooter.moveHeader(moveDis);
        // Uses setTranslationY, so the content moves relative to its laid-out position.
        contentView.setTranslationY(1.5f * moveDis);

    }

    /**
     * Unlike startRefresh, page is left unchanged, so the listener receives the value built up by
     * setHasNextPage.
     */
    private void startLoadMore(float overScrollTop) {
        refreshStartTime = System.currentTimeMillis();
        loadingMore = true;
        loadingFooter.onRelease(overScrollTop);
        // Content slides up by the footer's visible height and stays there until finishLoading or
        // a reset.
        contentView.animate()
                .translationY(-loadingFooter.getVisibleHeight())
                .setDuration(100);
        if (refreshListener != null) {
            refreshListener.onRefresh(page);
        }
    }

    /**
     * 无论是上拉刷新还是下拉刷新，只要数据加载完毕之后，调用该方法即可
     */
    public void finishLoading() {
        // Resets the gesture state and springs back, then clears the next page flag and page
        // counter, so pulling up is ignored until setHasNextPage(true) is called again.
        onPullRelease(0f);
        hasNextPage = false;
        page = 1;
        loadingFooter.setVisibility(INVISIBLE);
    }

    public void setInterceptWhenDisabled(boolean intercept) {
        interceptWhenDisabled = intercept;
    }

    private boolean isMoveAnimating() {
        // Used by the touch handlers to ignore gestures while the spring-back animator is running.
        return moveAnimator != null && moveAnimator.isRunning();
    }

    public void setHeadBackground(int color) {
        if (loadingHeader != null) {
            loadingHeader.setBackgroundColor(color);
        }
    }

    public void setHeadBackgroundRes(int res) {
        if (loadingHeader != null) {
            loadingHeader.setBackgroundResource(res);
        }
    }

    public void setFooterBackground(int color) {
        if (loadingFooter != null) {
            loadingFooter.setBackgroundColor(color);
        }
    }

    public void setFooterBackgroundRes(int res) {
        if (loadingFooter != null) {
            loadingFooter.setBackgroundResource(res);
        }
    }

    private void log(String message) {
        Log.d("PullRefreshLayout- ", "log: " + message);
    }

    public interface OnRefreshListener {

        /**
         * Called for both refresh and load-more; refresh always passes 1, load-more passes the
         * current page counter.
         */
        void onRefresh(int page);

    }

}
