/*
 * Opens the bills screen from a hybrid page and picks the server base URL for the configured
 * environment. launch passes its string arguments to BillsActivityV4 as intent extras and waits
 * for a result, while getServerUrl reads the environment from ConfigManager on each call.
 */
package com.valvabex.pluginboard.vehicle;

import android.app.Activity;
import android.content.Intent;

import com.valvabex.cordova.LightCordovaActivity;
import com.valvabex.hybridframe_support.ConfigManager;
import com.valvabex.hybridframe_support.Env;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.modules.home.BillsActivityV4;

public class BillsLauncher {

	public static void launch(Activity context, String accessToken,
			String pluginId, String showBanner,String backBills,String appId,String showTypeCode,String mid,String headStyleId) {
		// Only a LightCordovaActivity has the blank overlay to hide; other activities skip this
		// step and still launch.
		if (context instanceof LightCordovaActivity) {
			((LightCordovaActivity) context).setBlankVisible(false);
		}

		Intent i = new Intent(context, BillsActivityV4.class);
		i.putExtra("accessToken", accessToken);
		i.putExtra("pluginId", pluginId);
		i.putExtra("backBills", backBills);
		i.putExtra("showBanner", showBanner);
		i.putExtra("appId", appId);
		i.putExtra("showTypeCode", showTypeCode);
		i.putExtra("mid", mid);
		i.putExtra("headStyleId", headStyleId);
		// The result comes back to the calling activity's onActivityResult under this fixed
		// request code, so callers must match that code there.
		context.startActivityForResult(i, 78393);
		// Called right after startActivityForResult, which is when overridePendingTransition
		// applies to the transition just started.
		context.overridePendingTransition(R.anim.paf_right_in,
				R.anim.paf_left_out);
	}
	
	public static final String getServerUrl() {
        Env env = ConfigManager.getInstance().getAppEnv();
        String serverUrl = "";
        // PRD and PRDT share one URL. Any environment without a case throws, and a null
        // environment makes the enum switch itself throw NullPointerException, so no caller ever
        // receives the empty initial value.
        switch(env) {
            case PRD:
            case PRDT:
                serverUrl = "https://mobile.payservice.example:443/mtp-web/";
                break;
            case STG1:
                serverUrl = "https://test-ms.stg.payservice.example:8443/mtp-web/";
                break;
            case STG2:
                serverUrl = "https://test2-ms.stg.payservice.example:6443/mtp-web/";
                break;
            case STG3:
                serverUrl = "https://test3-mobile.stg.payservice.example:8449/mtp-web/";
                break;
            case STG5:
                serverUrl = "https://test-ms.stg.payservice.example:11380/mtp-web/";
                break;
            case STABLE:
                serverUrl = "https://test-stable-plugin.stg.payservice.example:8477/mtp-web/";
                break;
            case UAT:
                serverUrl = "https://mobile-uat.payservice.example/mtp-web/";
                break;
            default:
                throw new RuntimeException("env is not set " + env);
        }
        return serverUrl;
    }
}
