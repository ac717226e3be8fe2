/*
 * A ListView that records the screen-relative coordinates of the most recent touch-down so that
 * other code can read where the last press started.
 */
package com.hk515.patient.activity.im.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ChatListView extends ListView {

    public int lastTouchX;
    public int lastTouchY;

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before the list or its children handle the event, so the values update even
        // when a child consumes the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) event.getRawX();
            lastTouchY = (int) event.getRawY();
        }
        return super.dispatchTouchEvent(event);
    }

}
