package com.hk515.patient.view.widget;

import com.hk515.patient.common.view.widget.OnWheelChangedListener;
import com.hk515.patient.common.view.widget.WheelView;

/** The middle version's name for a wheel's change callback, on top of the wheel's own listener. */
public interface WheelChangeListener extends OnWheelChangedListener {

    void onWheelChanged(WheelView wheel, int oldValue, int newValue);

    /**
     * The wheel calls onChanged; this default passes it on, so implementers write only
     * onWheelChanged.
     */
    @Override
    default void onChanged(WheelView wheel, int oldValue, int newValue) {
        onWheelChanged(wheel, oldValue, newValue);
    }
}
