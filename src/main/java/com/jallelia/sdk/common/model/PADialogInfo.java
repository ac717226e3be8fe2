/*
 * Builds the data for an in-app dialog, either from a JSON array string whose positions carry the
 * title, content, button labels, button scripts and flags, or from explicit arguments for a
 * one-button confirmation. A non-empty button script gets a "javascript:" prefix so it can be
 * loaded as a URL. Callers read the public fields directly.
 */
package com.jallelia.sdk.common.model;

import android.text.TextUtils;

import com.jallelia.sdk.common.utils.PAConstants;
import com.jallelia.sdk.common.utils.PAUtils;

import org.json.JSONArray;

public class PADialogInfo {
	public String function;
	public String title;
	public String content;
	public String positiveString;
	public String positiveJs;
	public String negativeString;
	public String negativeJs;
	public boolean hideBehind;
	public boolean showBack;
	public String showBackJs;
	public String hideUrl;

	/**
	 * jsonStr is a positional array: 0 is the function, 1 the title, 2 the content, 3 and 4 the
	 * negative label and script, 5 and 6 the positive label and script, 7 showBack, 8 its script,
	 * 9 hideBehind and 11 hideUrl. A missing string slot becomes "".
	 */
	public PADialogInfo(String jsonStr) {
		try {
			JSONArray jsonArrayTemp = new JSONArray(jsonStr);
			function = jsonArrayTemp.optString(0,PAConstants.SHOW_DIALOG);
			title = jsonArrayTemp.optString(1);
			content = jsonArrayTemp.optString(2);
			negativeString = jsonArrayTemp.optString(3);
			negativeJs = jsonArrayTemp.optString(4);
			if(!TextUtils.isEmpty(negativeJs)){
				negativeJs = "javascript:"+ negativeJs;
			}
			positiveString = jsonArrayTemp.optString(5);
			positiveJs = jsonArrayTemp.optString(6);
			if(!TextUtils.isEmpty(positiveJs)){
				positiveJs = "javascript:"+ positiveJs;
			}
			// Defaults to true when slot 7 is absent, while hideBehind defaults to false.
			showBack = jsonArrayTemp.optBoolean(7, true);
			showBackJs = jsonArrayTemp.optString(8);
			hideBehind = jsonArrayTemp.optBoolean(9);//是否隐藏后面
			hideUrl = jsonArrayTemp.optString(11);
		} catch (Exception e) {
			//失败情况下,显示一个确认dialog
			PAUtils.e("parse jsonArray exception:"+e.getMessage());
			// On a parse failure, fields read before the failure keep their values, and the result
			// falls back to a plain confirm dialog with a back button.
			positiveString = "确定";
			showBack = true;
			function = PAConstants.SHOW_DIALOG;
		}
	}

	/**
	 * Confirmation dialog with one fixed positive label; the negative fields stay null rather than
	 * "".
	 */
	public PADialogInfo(String function, String title, String content, String okJs) {
		this.function = function;
		this.title = title;
		this.content = content;
		this.positiveString = "确定";
		this.positiveJs = okJs;
		if(!TextUtils.isEmpty(positiveJs)){
			positiveJs = "javascript:"+ positiveJs;
		}
		showBack = true;
	}

	@Override
	public String toString() {
		return "function:" + this.function;
	}
}
