/*
 * Tracks one image view's load as a small state machine and paints a coloured status with elapsed
 * milliseconds in the view's top-left corner. The owning view calls onStart when a load begins,
 * then one of onSuccess, onFailure or onRelease, and forwards its onDraw here. Each transition
 * invalidates the view so the label redraws. Submits, successes and failures are counted in one
 * static ImageLoadStats shared by every instance; cancelled loads add nothing there.
 */
package com.hk515.patient.common.view.instrumentedDraweeview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * 记录一个图片视图的加载过程（开始、成功、失败、释放），并把状态和耗时画在视图上面。
 * 耗时同时记入所有视图共用的 ImageLoadStats。
 */
public class Instrumentation {

    private static final ImageLoadStats STATS = new ImageLoadStats();

    private static final int IDLE = 0;
    private static final int STARTED = 1;
    private static final int SUCCESS = 2;
    private static final int FAILURE = 3;
    private static final int CANCELLED = 4;

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = IDLE;
    private long startTime;
    private long finishTime;

    public Instrumentation(View view) {
        this.view = view;
        paint.setTextSize(24);
    }

    public void onStart() {
        // onStart accepts any state, so a new load restarts timing even if the previous one never
        // finished.
        state = STARTED;
        startTime = SystemClock.uptimeMillis();
        STATS.recordSubmit();
        view.invalidate();
    }

    public void onSuccess() {
        // Only a running load can finish; a duplicate or late callback after success, failure or
        // release is ignored and is not counted twice.
        if (state != STARTED) return;
        state = SUCCESS;
        finishTime = SystemClock.uptimeMillis();
        STATS.recordFinal(finishTime - startTime);
        view.invalidate();
    }

    public void onFailure() {
        if (state != STARTED) return;
        state = FAILURE;
        finishTime = SystemClock.uptimeMillis();
        STATS.recordFailure(finishTime - startTime);
        view.invalidate();
    }

    /**
     * 释放时若还在加载，记为取消。
     */
    public void onRelease() {
        // A release after the load has finished keeps the final result on screen.
        if (state != STARTED) return;
        state = CANCELLED;
        finishTime = SystemClock.uptimeMillis();
        view.invalidate();
    }

    public void onDraw(Canvas canvas) {
        String text;
        switch (state) {
            case STARTED:
                // The loading time is computed at draw time, so the number only advances when the
                // view redraws.
                text = "loading " + (SystemClock.uptimeMillis() - startTime) + "ms";
                paint.setColor(Color.BLUE);
                break;
            case SUCCESS:
                text = "ok " + (finishTime - startTime) + "ms";
                paint.setColor(Color.GREEN);
                break;
            case FAILURE:
                text = "failed " + (finishTime - startTime) + "ms";
                paint.setColor(Color.RED);
                break;
            case CANCELLED:
                text = "cancelled " + (finishTime - startTime) + "ms";
                paint.setColor(Color.GRAY);
                break;
            // IDLE draws nothing.
            default:
                return;
        }
        // ascent is negative, so the baseline 8 - ascent puts the top of the text 8 px below the
        // view's top; e.g. an ascent of -22 gives baseline 30.
        canvas.drawText(text, 8, 8 - paint.ascent(), paint);
    }
}
