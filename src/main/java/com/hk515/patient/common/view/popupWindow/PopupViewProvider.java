/*
 * Contract for supplying a first and a second view on request.
 */
package com.hk515.patient.common.view.popupWindow;

import android.view.View;

public interface PopupViewProvider {

	public View getFirstView();
	public View getSecondView();
}
