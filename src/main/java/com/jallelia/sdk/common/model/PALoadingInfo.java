/*
 * Holds a loading message and a time value; a null message is stored as "" so readers need no null
 * check.
 */
package com.jallelia.sdk.common.model;

import android.text.TextUtils;

public class PALoadingInfo {
	public String message;
	public long time;
	
	public PALoadingInfo(String message, long time){
		this.message = TextUtils.isEmpty(message)? "": message;
		this.time = time;
	}
}
