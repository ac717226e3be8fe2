/*
 * Callback told that a wheel's value changed from oldValue to newValue.
 */
package com.hk515.patient.common.view.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
