/*
 * Returns the item at position from the app's string array resource, or null when context is null;
 * a position out of range throws.
 */
package com.hk515.patient.activity.common;

import android.content.Context;

import com.hk515.patient.R;

public class StringArrayUtil {

	public static String getStringArrayItem(Context context, int position) {
		String result = null;
		if (context != null) {
			result = context.getResources().getStringArray(R.array.d)[position];
		}
		return result;
	}
}
