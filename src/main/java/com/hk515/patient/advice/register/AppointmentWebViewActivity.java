/*
 * Web page activity built on PayWebViewActivity that writes code 0 into the inherited callBackJson
 * in three cases: an exit broadcast, or a RESULT_OK return for request code 101 or 102. The exit
 * receiver is registered with LocalBroadcastManager in onCreate and removed in onDestroy. Back
 * navigation walks the web history, except on the booking detail page, where it opens the
 * registration order screen and closes.
 */
package com.hk515.patient.advice.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.patient.common.h5.PayWebViewActivity;
import com.hk515.patient.mine.registration.RegistrationOrderActivity;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;

import org.json.JSONException;

public class AppointmentWebViewActivity extends PayWebViewActivity {

    private ExitPluginReceiver exitReceiver;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because LocalBroadcastManager is used, only broadcasts sent within this app with action
        // ACTION_EXIT_PLUGIN reach the receiver.
        exitReceiver = new ExitPluginReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter exitFilter = new IntentFilter("ACTION_EXIT_PLUGIN");
        localBroadcastManager.registerReceiver(exitReceiver, exitFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code 101 or 102 with RESULT_OK writes code 0; other codes and non-OK
        // results leave callBackJson unchanged, and a JSONException is only logged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    try {
                        callBackJson.put("code",0);
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage());
                    }
                    break;
            }
            switch (requestCode) {
                case 101:
                    try {
                        callBackJson.put("code",0);
                    } catch (JSONException e) {
                        LogUtils.e(e.getMessage());
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes first, while exitReceiver still holds the instance that was
        // registered.
        localBroadcastManager.unregisterReceiver(exitReceiver);
        if (exitReceiver != null) {
            exitReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The last entry of webView.urlList is read, so that list must hold at least one URL when
        // back is pressed.
        String url = webView.urlList.get(webView.urlList.size() - 1).toString();
        // From the booking detail page, back opens the registration order screen and then falls
        // through to finish instead of going back in web history.
        if (url != null && url.contains("page/bookdetail.html")) {
            IntentUtils.startActivity(AppointmentWebViewActivity.this, new Intent(AppointmentWebViewActivity.this, RegistrationOrderActivity.class));
        } else if (webView.hasPreviousPage()) {
            this.webView.goBackPage();
            this.webView.afterGoBack();
            return;
        }
        finish();
    }

    private class ExitPluginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                callBackJson.put("code",0);
            } catch (JSONException e) {
                LogUtils.e(e.getMessage());
            }
        }
    }
}
