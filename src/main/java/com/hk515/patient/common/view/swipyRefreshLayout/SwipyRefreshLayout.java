/*
 * Wraps one scrollable child and adds a circular indicator that the user can pull out from the top
 * or bottom edge, as allowed by setDirection. Touch handling takes over from the child only once
 * the child cannot scroll further toward the pulled edge. Finger travel times DRAG_RATE becomes
 * both the indicator's offset from that edge and the arc's progress. Releasing at or beyond
 * refreshDistance enters the refreshing state, which parks the indicator at restOffset, spins it
 * and notifies the listener with the pulled edge. The fields offset, pullDirection, refreshing and
 * beingDragged are shared by touch handling, the animators and layoutCircle.
 */
package com.hk515.patient.common.view.swipyRefreshLayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * 可上下两个方向拖动刷新的容器：包住一个可滚动的子控件（列表等），子控件已滚到顶（或底）时
 * 继续下拉（或上拉）会拉出一个圆形进度，拉过刷新距离后松手即进入刷新状态并回调
 * {@link OnRefreshListener#onRefresh(SwipyRefreshLayoutDirection)}；刷新结束由调用方
 * {@link #setRefreshing(boolean) setRefreshing(false)} 收起。
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private static final int CIRCLE_BG_LIGHT = 0xFFFAFAFA;
    private static final float CIRCLE_RADIUS_DP = 20f;
    /** 指示器跟随手指的比例 */
    private static final float DRAG_RATE = .5f;
    /**
     * Default for both refreshDistance and restOffset, scaled by density; e.g. 192 px at density
     * 3.
     */
    private static final int DEFAULT_DISTANCE_DP = 64;
    private static final int ANIMATE_DURATION = 200;
    private static final int SPIN_DURATION = 1000;

    private View target;
    private final CircleShadowView circleView;
    private final ArcDrawable arcDrawable;
    private OnRefreshListener listener;
    /**
     * The edges that may be pulled: TOP, BOTTOM or BOTH. pullDirection records the edge actually
     * in use.
     */
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    /** 当前这次拖动（或刷新）所在的边：TOP 或 BOTTOM */
    private SwipyRefreshLayoutDirection pullDirection = SwipyRefreshLayoutDirection.TOP;
    private boolean refreshing;
    private boolean beingDragged;
    /**
     * Minimum vertical finger travel before a gesture counts as a pull, so taps and small jitters
     * still reach the child.
     */
    private final int touchSlop;
    /** 拉过此距离（px，按指示器移动量计）松手即刷新 */
    private int refreshDistance;
    /** 刷新中指示器停留的位置 */
    private final int restOffset;
    /** 指示器从所在边伸入的距离，0 为完全收起 */
    private int offset;
    private float initialDownY;
    /**
     * The Y from which pull distance is measured; it is set at the slop point so the indicator
     * starts at 0 instead of jumping by touchSlop.
     */
    private float initialMotionY;
    /**
     * The last pull distance in px after DRAG_RATE, never negative; it is compared with
     * refreshDistance on release.
     */
    private float pulled;
    private ValueAnimator offsetAnimator;
    private ValueAnimator spinAnimator;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (DEFAULT_DISTANCE_DP * density);
        restOffset = (int) (DEFAULT_DISTANCE_DP * density);

        circleView = new CircleShadowView(context, CIRCLE_BG_LIGHT, CIRCLE_RADIUS_DP);
        arcDrawable = new ArcDrawable();
        circleView.setImageDrawable(arcDrawable);
        // Hidden until offset becomes positive.
        circleView.setVisibility(View.INVISIBLE);
        // Added in the constructor, so the circle becomes child 0 and children inflated from XML
        // follow it.
        addView(circleView);

        setWillNotDraw(false);
        // With custom drawing order enabled, the framework asks getChildDrawingOrder, which keeps
        // the circle on top.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * 默认样式：进度圈依次使用蓝、绿、橙、红四种颜色
     */
    public void setupDefaults() {
        Resources res = getResources();
        arcDrawable.setColors(new int[]{
                res.getColor(android.R.color.holo_blue_bright),
                res.getColor(android.R.color.holo_green_light),
                res.getColor(android.R.color.holo_orange_light),
                res.getColor(android.R.color.holo_red_light)});
    }

    /**
     * 设置触发刷新需要拖动的距离（px）
     */
    public void setmRefreshYDis(int distance) {
        // Zero or negative values are ignored, which also keeps the progress division in
        // onTouchEvent away from zero.
        if (distance > 0) {
            refreshDistance = distance;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 代码设置刷新状态，不回调监听器
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !this.refreshing) {
            // Only when switching on: BOTTOM shows the indicator at the bottom edge, while TOP and
            // BOTH use the top edge.
            pullDirection = direction == SwipyRefreshLayoutDirection.BOTTOM
                    ? SwipyRefreshLayoutDirection.BOTTOM : SwipyRefreshLayoutDirection.TOP;
        }
        setRefreshing(refreshing, false);
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        // A repeated call with the same state does nothing, so the animators are not restarted.
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        // Any gesture in progress ends here; the touch methods also ignore events while
        // refreshing.
        beingDragged = false;
        if (refreshing) {
            // Full progress draws the longest arc, 300 degrees, while spinning.
            arcDrawable.setProgress(1f);
            // Animates from wherever the drag left the indicator, so the circle slides into its
            // resting place.
            animateOffsetTo(restOffset);
            startSpin();
            if (notify && listener != null) {
                // notify is true only on a touch release, so the listener fires for user pulls and
                // never for setRefreshing calls from code.
                listener.onRefresh(pullDirection);
            }
        } else {
            stopSpin();
            animateOffsetTo(0);
        }
    }

    private boolean allows(SwipyRefreshLayoutDirection side) {
        // BOTH permits either edge; otherwise only the configured edge is allowed.
        return direction == SwipyRefreshLayoutDirection.BOTH || direction == side;
    }

    private void ensureTarget() {
        // Resolved lazily on the first measure, layout or touch as the first child other than the
        // circle; any later children are neither measured nor laid out here.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != circleView) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        ensureTarget();
        if (target != null) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            // The child gets exactly the space inside the padding; a negative size from large
            // padding becomes 0.
            target.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
        }
        // The circle is 40 dp square (twice the radius); e.g. 120 px at density 3.
        int diameter = (int) (CIRCLE_RADIUS_DP * 2 * getResources().getDisplayMetrics().density);
        circleView.measure(MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        }
        layoutCircle();
    }

    private void layoutCircle() {
        int circleWidth = circleView.getMeasuredWidth();
        int circleHeight = circleView.getMeasuredHeight();
        int left = (getMeasuredWidth() - circleWidth) / 2;
        // From the top, the circle's bottom edge sits offset px below the top, so offset 0 hides
        // it above the view; from the bottom, its top edge sits offset px above the bottom, so
        // offset 0 hides it below. E.g. offset 128 and circle height 80 give top 48 at the top
        // edge.
        int top = pullDirection == SwipyRefreshLayoutDirection.BOTTOM
                ? getMeasuredHeight() - offset : offset - circleHeight;
        circleView.layout(left, top, left + circleWidth, top + circleHeight);
    }

    private void setOffset(int offset) {
        this.offset = offset;
        // Visibility follows the offset, so a collapsed circle is not drawn.
        circleView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        // The circle is repositioned directly rather than through requestLayout, so every drag or
        // animation frame moves it at once without remeasuring.
        layoutCircle();
        invalidate();
    }

    private void animateOffsetTo(int to) {
        if (offsetAnimator != null) {
            // A running animation is cancelled so that two animators never write offset at the
            // same time.
            offsetAnimator.cancel();
        }
        // Starts from the current offset, so the slide continues from where a drag or an earlier
        // animation stopped.
        offsetAnimator = ValueAnimator.ofInt(offset, to);
        offsetAnimator.setDuration(ANIMATE_DURATION);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    private void startSpin() {
        stopSpin();
        // One full turn per second, repeated until stopSpin; each repeat advances the arc to the
        // next colour.
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(SPIN_DURATION);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                arcDrawable.setRotation((Float) animation.getAnimatedValue());
            }
        });
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                arcDrawable.nextColor();
            }
        });
        spinAnimator.start();
    }

    private void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            // Set to null so that a second stopSpin call does nothing.
            spinAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animators so their listeners stop moving a view that is no longer attached;
        // refreshing keeps its value.
        stopSpin();
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
    }

    /**
     * 进度圈画在最上层
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Maps drawing position i to a child index so the circle is drawn last; e.g. with 3
        // children and the circle at index 0, positions 0, 1 and 2 draw children 1, 2 and 0.
        int circleIndex = indexOfChild(circleView);
        if (circleIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return circleIndex;
        }
        return i >= circleIndex ? i + 1 : i;
    }

    private void startDragIfNeeded(float y) {
        if (beingDragged || target == null) {
            return;
        }
        float dy = y - initialDownY;
        // A downward pull starts only when the child cannot scroll further up
        // (canScrollVertically(-1) is false), and an upward pull only when it cannot scroll
        // further down; movement within touchSlop starts nothing.
        if (dy > touchSlop && allows(SwipyRefreshLayoutDirection.TOP) && !target.canScrollVertically(-1)) {
            pullDirection = SwipyRefreshLayoutDirection.TOP;
            // Measuring from the slop point makes the first dragged frame start near 0.
            initialMotionY = initialDownY + touchSlop;
            beingDragged = true;
        } else if (dy < -touchSlop && allows(SwipyRefreshLayoutDirection.BOTTOM) && !target.canScrollVertically(1)) {
            pullDirection = SwipyRefreshLayoutDirection.BOTTOM;
            initialMotionY = initialDownY - touchSlop;
            beingDragged = true;
        }
        if (beingDragged && offsetAnimator != null) {
            // A collapse still running from an earlier release is stopped so that it does not
            // fight the finger.
            offsetAnimator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // While refreshing, or without a child, every event goes straight to the child.
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child; later events arrive at
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            // A down event reaches this point when no child took it, e.g. on an empty area;
            // returning true at the end keeps the following moves coming.
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                if (beingDragged) {
                    // The sign is flipped for the bottom edge so that an upward pull also gives a
                    // positive distance.
                    float dy = pullDirection == SwipyRefreshLayoutDirection.TOP
                            ? ev.getY() - initialMotionY : initialMotionY - ev.getY();
                    // Moving back past the start clamps the distance to 0, which collapses the
                    // indicator instead of giving a negative offset.
                    pulled = Math.max(dy * DRAG_RATE, 0f);
                    arcDrawable.setProgress(Math.min(pulled / refreshDistance, 1f));
                    // Example at density 2, where refreshDistance and restOffset are 128 px: a
                    // finger 200 px past the slop point gives pulled 100, progress 0.78 and offset
                    // 100; at 300 px, pulled is 150, progress is 1 and offset is capped at 128.
                    setOffset((int) Math.min(pulled, Math.max(refreshDistance, restOffset)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    beingDragged = false;
                    // Compared with the uncapped pulled value, so releasing at exactly
                    // refreshDistance already refreshes.
                    if (pulled >= refreshDistance) {
                        setRefreshing(true, true);
                    } else {
                        animateOffsetTo(0);
                    }
                }
                // Up and cancel both return false; the gesture ends either way.
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    animateOffsetTo(0);
                }
                return false;
        }
        return true;
    }

    /**
     * 进度圈：拖动时按拖动比例画出弧长，刷新时旋转并轮换颜色
     */
    private static class ArcDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcBounds = new RectF();
        /**
         * A single black entry serves until setColors supplies a palette; nextColor wraps by
         * modulo over the array's length.
         */
        private int[] colors = {0xFF000000};
        private int colorIndex;
        private float progress;
        private float rotation;

        ArcDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setColors(int[] colors) {
            this.colors = colors;
            colorIndex = 0;
            invalidateSelf();
        }

        void nextColor() {
            colorIndex = (colorIndex + 1) % colors.length;
        }

        void setProgress(float progress) {
            this.progress = progress;
            invalidateSelf();
        }

        void setRotation(float rotation) {
            this.rotation = rotation;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            // The stroke is a tenth of the drawable's width, and the arc's box is inset by twice
            // that on each side; e.g. an 80 px circle gives an 8 px stroke on a 48 px box.
            float stroke = getBounds().width() / 10f;
            paint.setStrokeWidth(stroke);
            paint.setColor(colors[colorIndex]);
            arcBounds.set(getBounds());
            arcBounds.inset(stroke * 2, stroke * 2);
            // The arc starts at 12 o'clock plus the spin angle. Its sweep is progress times 300
            // degrees, at least 15 degrees so a short pull still shows a dot, and it never closes
            // into a full ring.
            canvas.drawArc(arcBounds, rotation - 90f, Math.max(progress, 0.05f) * 300f, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the arc covers only part of its bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
