/*
 * Callback told which item index was clicked on a wheel.
 */
package com.hk515.patient.common.view.widget;

public interface OnWheelClickListener {
	void onClicked(WheelView wheel, int itemIndex);
}
