/*
 * Hosts the medicine delivery web flow. It passes an address picked on another screen back to the
 * page and replaces the default back behaviour. A picked address that arrives through
 * onActivityResult is written into the inherited callBackJson as a code-0 result. Back first uses
 * the web view's own URL history: on the confirm-success page it reloads the first recorded URL,
 * otherwise it steps back in history. Only when there is no history does it close this screen. If
 * a hospitalId was passed in, it first trims the activity stack to a target screen chosen by
 * BaseApplication.entryType.
 */
package com.hk515.patient.visit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hk515.patient.base.BaseApplication;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.entity.Address;
import com.hk515.patient.h5.H5WebViewAcitivty;
import com.hk515.patient.mine.registration.RegistrationOrderActivity;
import com.hk515.patient.utils.LogUtil;
import com.hk515.patient.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineDeliveryWebViewActivity extends H5WebViewAcitivty {
	private String hospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Stays null when the launching intent carries no hospitalId. onBackPressed then skips
		// trimming the activity stack.
		hospitalId = intent.getStringExtra("hospitalId");
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 106 with RESULT_OK is acted on. Every other result goes only to the
		// superclass.
		case 106:
			if (resultCode == Activity.RESULT_OK) {
				handleAddressResult(data);
			}
			break;
		}
	}

    private void handleAddressResult(Intent data) {
        if (data != null) {
            // A null intent or a missing "EXTRA_KEY_RESULT" extra leaves callBackJson untouched.
            Address address = (Address) data.getSerializableExtra("EXTRA_KEY_RESULT");
            if (address != null) {
                try {
                    JSONObject jo_data = new JSONObject();
                    JSONObject jo_address = new JSONObject();
                    jo_address.put("addressId", address.getAddressId());
                    jo_address.put("name", address.getReceiverName());
                    jo_address.put("phone", address.getPhoneNum());
                    // Area and detail address are joined with no separator into one field.
                    jo_address.put("detail", address.getArea() + address.getDetailAddress());
                    jo_data.put("address", jo_address);
                    // callBackJson comes from H5WebViewAcitivty. If a put throws, the exception is
                    // only logged, and the fields written before it remain.
                    callBackJson.put("code", 0);
                    callBackJson.put("data", jo_data);
                } catch (JSONException e) {
                    LogUtil.e(e.getMessage());
                }
            }
        }
    }

	@Override
    public void onBackPressed() {
        try {
            String url = "";
            // url stays empty when there is no history, so the success-page check below fails and
            // the normal path is taken.
            if (webView != null && webView.urlHistory != null && !webView.urlHistory.isEmpty()) {
                url = webView.urlHistory.get(webView.urlHistory.size() - 1).toString();
            }
            // From the confirmation page, go back to the first page of the flow
            if (url != null && url.contains("page/drag-delivery-confirm-success.html")) {
                // Index 0 is the oldest recorded URL. The history is cleared before that page is
                // reloaded, and the method returns without finishing the activity.
                String homeUrl = webView.urlHistory.get(0).toString();
                webView.urlHistory.clear();
                webView.loadPage(homeUrl);

                return;
            }
            // Any in-page history is used up one step per back press before the activity can
            // close.
            if (webView.hasHistory()) {
                webView.goBackInHistory();
                webView.onHistoryChanged();
                return;
            }
            
            // Trimming happens only for screens opened with a hospitalId. entryType 2 trims back
            // to RegistrationOrderActivity and 1 to HospitalHomePageActivity, while any other
            // value trims nothing.
            if (!StrUtil.isEmpty(hospitalId)) {
				if (BaseApplication.entryType == 2) {
					finishActivitiesAbove(RegistrationOrderActivity.class);
				} else if (BaseApplication.entryType == 1) {
					finishActivitiesAbove(HospitalHomePageActivity.class);
				}
			}
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        // Reached whenever no earlier branch returned, including after a logged exception, so the
        // screen still closes.
        finish();
    }
    
    /**
     * Walks BaseApplication.activities from newest to oldest. It finishes and removes each
     * activity that is not already finishing and is not MainActivity. It stops at the first null
     * entry or at the first activity whose simple class name equals clazz's, and that activity is
     * kept.
     */
    private void finishActivitiesAbove(Class clazz) {
		int n = BaseApplication.activities.size();
		for (int i = n - 1; i >= 0; i--) {
			Activity activity = BaseApplication.activities.get(i);
			if (activity == null) {
				break;
			}
			// Matching is by simple name, so classes with the same simple name in different
			// packages count as equal.
			if (activity.getClass().getSimpleName().toString().equals(clazz.getSimpleName().toString())) {
				break;
			}
			if (!activity.isFinishing()
					&& !activity.getClass().getSimpleName().toString().equals(MainActivity.class.getSimpleName().toString())) {
				activity.finish();
				// Because the walk goes backwards, remove(i) shifts only entries that have already
				// been visited.
				BaseApplication.activities.remove(i);
			}
		}
	}

}
