/*
 * After the parent handles the result, an OK result for request code 101 or 102 sets "code" to 0
 * in the inherited callBackJson. Any other code or result leaves it unchanged, and a JSONException
 * is only logged.
 */
package com.hk515.patient.visit.takenum;

import android.app.Activity;
import android.content.Intent;

import com.hk515.patient.common.h5.PayWebViewActivity;
import com.hk515.patient.utils.LogUtils;

import org.json.JSONException;

public class TakeNumWebViewActivity extends PayWebViewActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 102:
			case 101:
				try {
					callBackJson.put("code", 0);
				} catch (JSONException e) {
					LogUtils.e(e.getMessage());
				}
				break;
			}
		}
	}
}
