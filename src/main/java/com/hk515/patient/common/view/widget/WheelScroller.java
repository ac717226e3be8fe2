package com.hk515.patient.common.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller class handles scrolling events and updates the wheel
 */
public class WheelScroller {

    /**
     * 滚动距离监听器，用于定时监听回调
     */
    public interface ScrollListener {

        /**
         * Scrolling callback called when scrolling
         * starts
         */
        void onStart();

        /**
         * Scrolling callback called when scrolling is performed.
         *
         * @param distance 沿上下方向滚动的距离
         */
        void onScroll(int distance);

        /**
         * Scrolling callback called when scrolling is finished.
         */
        void onFinish();

        /**
         * Justifying callback called to justify a view when scrolling ends
         */
        void onJustify();
    }

    // Listener
    private ScrollListener listener;

    // Context
    private Context context;

    // Scrolling
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller Y seen at the previous handler tick. It is reset to 0 before each scroll or fling,
     * because both start the scroller at y 0.
     */
    private int lastScrollY;
    /**
     * Moved only after a whole pixel is reported, so sub-pixel moves add up until the int cast
     * gives a nonzero distance.
     */
    private float lastTouchY;

    /**
     * Makes onStart and onFinish fire once per scroll session, however many moves come in.
     */
    private boolean isScrolling;

    /**
     * Constructor
     *
     * @param context the current context
     * @param listener the scrolling listener
     */
    public WheelScroller(final Context context, final ScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    /**
     * Set插值器 Set the the specified scrolling interpolator
     *
     * @param interpolator the interpolator
     */
    public void setInterpolator(final Interpolator interpolator) {
        // The handler reads this field, so the running animation is stopped before the field is
        // replaced.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    /**
     * Scroll the wheel
     *
     * @param distance the scrolling distance
     * @param time the scrolling duration
     */
    public void startScroll(final int distance, final int time) {
        scroller.forceFinished(true);
        lastScrollY = 0;
        // A time of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        scheduleMessage(scrollMessage);
        startScrolling();
    }

    /**
     * Stops scrolling
     */
    public void stopScroll() {
        scroller.forceFinished(true);
    }

    /**
     * 设置当前触摸事件的响应
     * @param event The motion event.
     * @return true if the event is consumed.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        switch(event.getAction()){
            // A new touch stops any fling or justify in progress and drops their queued messages,
            // so the wheel halts under the finger.
            case MotionEvent.ACTION_DOWN: // 触屏的时候，首先清除前面动画
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                clearMessages();
                break;
            case MotionEvent.ACTION_MOVE: // 根据当前触摸点与前一个触摸点的差距来滑动（微滚动）
                // Both paths give a positive distance for a downward finger move. The fling runs
                // the scroller with -velocityY, and the handler sends lastScrollY - currY.
                int distanceY = (int) (event.getY() - lastTouchY); // 上下方向的距离
                if (distanceY != 0) { // 滑过了距离
                    startScrolling(); // 设置状态，并且回调滑过距离的事件
                    listener.onScroll(distanceY);
                    lastTouchY = event.getY();
                }
                break;
        }

        // The detector sees every event. onFling returns true, so after a fling the justify is
        // left to the end of the fling's scroll messages.
        if (!gestureDetector.onTouchEvent(event)&& event.getAction() == MotionEvent.ACTION_UP) {
            justify(); // 如果没有根据点击事件继续，则调整Wheel位置，归正
        }
        // Always true, so this view keeps getting the rest of the gesture.
        return true;
    }

    // gesture listener
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Do scrolling in onTouchEvent() since onScroll() are not call
            // immediately
            // when user touch and move the wheel
            return true;
        }

        // 快速滑动事件.用户迅速移动并松开触摸屏产生的事件。
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            lastScrollY = 0; // 当前位移
            // The fling is bounded only by ±Integer.MAX_VALUE.
            int maxY = 0x7FFFFFFF; // 最大移动距离

            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0,-maxY, maxY);
            // 0 is scrollMessage, so a finished fling leads to justify().
            scheduleMessage(0);
            return true;
        }
    };

    // Messages
    private final int scrollMessage = 0;// 滚动无结束(尚未停止)消息
    private final int justifyMessage = 1;// 调整对准消息

    /**
     * Set next message to queue. Clears queue before.
     *
     * @param message 添加要设置的Message
     */
    private void scheduleMessage(final int message) {
        // Clears both kinds so only one message loop runs at a time. Two loops would each consume
        // lastScrollY and split the deltas.
        clearMessages();
        handler.sendEmptyMessage(message);
    }

    /**
     * 用于清除动画事件的集合
     */
    private void clearMessages() {
        handler.removeMessages(scrollMessage);
        handler.removeMessages(justifyMessage);
    }

    /**
     * Justifies wheel
     */
    private void justify() {
        listener.onJustify();
        // Scheduled after onJustify, so it replaces any scroll message that the callback queued.
        // The scroller set up there then ends in onScrollFinished instead of a second justify.
        scheduleMessage(justifyMessage);
    }

    /**
     * Starts scrolling
     */
    private void startScrolling() {
        if (!isScrolling) {
            isScrolling = true;
            listener.onStart();
        }
    }

    /**
     * Finishes scrolling
     */
    void onScrollFinished() {
        if (isScrolling) {
            listener.onFinish();
            isScrolling = false;
        }
    }

    /**
     * 滚动未结束时继续发送同一消息，实时计算其Y偏移；
     * 滚动结束后，滚动消息触发位置调整，调整消息触发结束回调
     */
    private Handler handler = new Handler() {
        // Handler() binds to the looper of the creating thread, so a WheelScroller must be built
        // on a looper thread.
        @Override
        public void handleMessage(Message msg) {
            // Advances the scroller to the current time before reading its Y.
            scroller.computeScrollOffset();//每次进行预计算

            // skip the same coordinates
            int currY = scroller.getCurrY();
            int delta = lastScrollY - currY; // 相对上一次Y的偏移量
            lastScrollY = currY;
            if (delta != 0) {// 有偏移时回调一次
                listener.onScroll(delta);
            }

            // 距离终点不足一个像素时直接结束滚动
            if (Math.abs(currY - scroller.getFinalY()) < 1) {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }

            if (!scroller.isFinished()) {
                // Re-sent with the same what, so the loop keeps its kind. A scroll loop ends in
                // justify(), and a justify loop ends in onScrollFinished().
                handler.sendEmptyMessage(msg.what); // 继续滚动
            } else if (msg.what == scrollMessage) {
                justify(); // 调整设置
            } else {
                onScrollFinished();
            }
        }
    };
}
