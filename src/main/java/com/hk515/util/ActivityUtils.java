package com.hk515.util;

import android.app.Activity;
import android.view.WindowManager;

import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;

/**
 * The oldest version's page helpers: the loading indicator (the main version's StatusViewUtils),
 * the no-network prompt with a retry, and a page's common set-up.
 */
public class ActivityUtils {

    /** What a page does when the user asks to try again after the no-network prompt. */
    public interface NetworkListener {
        void onRetry();
    }

    /** Readies a page: the soft keyboard stays hidden until a field is tapped. */
    public static void prepare(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void showProgressBar(Activity activity) {
        StatusViewUtils.showDefaultLoading(activity);
    }

    /**
     * Closes both indicators, the loading view and the loading dialog, so either one may have been
     * shown.
     */
    public static void hideLoading(Activity activity) {
        StatusViewUtils.dismissLoading();
        dismissProgress(activity); // showLoading's dialog
    }

    /**
     * True when the device is online. Otherwise a prompt says so and its button runs the
     * listener's retry.
     */
    public static boolean checkNetwork(Activity activity, final NetworkListener listener) {
        // The retry runs only when the prompt's button is pressed, never here. On false the caller
        // must not go on with its request.
        if (!AppUtil.isNetworkUnavailable(activity)) {
            return true;
        }
        DialogUtils.showSingleButtonDialog(activity, "网络不可用，请检查网络设置", "重试",
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        listener.onRetry();
                    }
                }, false);
        return false;
    }

    /** The page's loading dialog (BaseActivity's; hideLoadingDialog closes it too). */
    public static void showProgress(Activity activity) {
        // A page that is no BaseActivity gets no dialog here, and dismissProgress does nothing for
        // it either.
        if (activity instanceof com.hk515.patient.activity.base.BaseActivity) {
            ((com.hk515.patient.activity.base.BaseActivity) activity).showLoadingDialog(
                    activity.getString(com.hk515.patient.R.string.tip_commit));
        }
    }

    public static void dismissProgress(Activity activity) {
        if (activity instanceof com.hk515.patient.activity.base.BaseActivity) {
            ((com.hk515.patient.activity.base.BaseActivity) activity).hideLoadingDialog();
        }
    }

    /**
     * Renews the session: the logged-in user is fetched again and stored, then the handler gets an
     * empty message (the caller reloads its data there).
     */
    public static void relogin(final Activity activity, final android.os.Handler handler) {
        com.hk515.net.ApiClient.getInstance(activity).request("PatientUser/GetPatientUserDetail", "",
                new java.util.HashMap<String, Object>(), new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        // The reply is stored whole. saveUserInfo updates the session when logged
                        // in and otherwise saves it as a new login.
                        UserManager.getInstance(activity).saveUserInfo(response);
                        // The handler gets what = 0 and runs it on its own looper.
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /** The treatment logs of the user's medical records (reply: {"ReturnData":[...]}). */
    public static void loadDossierLogs(Activity activity,
                                       com.android.volley.Response.Listener<org.json.JSONObject> listener) {
        com.hk515.net.ApiClient.getInstance(activity).request("MedicalRecord/GetTreatmentLogs", "",
                new java.util.HashMap<String, Object>(), listener);
    }

    /** The hospitals of the user (where reports come from), by name, into the page's list R.id.lv. */
    public static void loadReports(final Activity activity) {
        // The dialog opens before the request and closes first thing in the reply.
        showProgress(activity);
        com.hk515.net.ApiClient.getInstance(activity).request("PatientUser/GetMyHospitals", "",
                new java.util.HashMap<String, Object>(), new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        dismissProgress(activity);
                        // A reply without ReturnData gives the list an empty adapter.
                        org.json.JSONArray list = response.optJSONArray("ReturnData");
                        java.util.List<String> names = new java.util.ArrayList<String>();
                        for (int i = 0; list != null && i < list.length(); i++) {
                            names.add(list.optJSONObject(i).optString("HospitalName"));
                        }
                        ((android.widget.ListView) activity.findViewById(com.hk515.patient.R.id.lv)).setAdapter(
                                new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
                    }
                });
    }

    /** The check a page makes before its first request (see checkNetwork). */
    public static boolean checkBeforeRequest(Activity activity, NetworkListener listener) {
        return checkNetwork(activity, listener);
    }

    /** After a failed request: a prompt whose button runs the listener's retry. */
    public static void showRetryDialog(Activity activity, final NetworkListener listener) {
        DialogUtils.showSingleButtonDialog(activity, "网络连接失败，请稍后重试", "重试",
                new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        listener.onRetry();
                    }
                }, false);
    }

    /** The title bar's back button closes the page, when the page has one. */
    public static void initTopBar(Activity activity) {
        // A page that is no BaseActivity, or has no btn_back view, is left as it is.
        if (activity instanceof com.hk515.patient.activity.base.BaseActivity
                && activity.findViewById(com.hk515.patient.R.id.btn_back) != null) {
            ((com.hk515.patient.activity.base.BaseActivity) activity).setClickListener(com.hk515.patient.R.id.btn_back);
        }
    }

    /**
     * Asks for the device's location. The Baidu location SDK is not in the build (BDLocation is a
     * type-only stand-in), so the listener is told none: null.
     */
    public static void locate(Activity activity, com.hk515.patient.smart_hospital.OnLocationUpdatedListener listener) {
        // The listener is called at once, on the caller's thread, before this method returns, so
        // it must accept null.
        listener.onLocated(null);
    }

    /** The page's loading dialog, shown while its first request runs. */
    public static void showLoading(Activity activity) {
        showProgress(activity);
    }

    /** Closes the loading dialog and says that the server has nothing to show. */
    public static void showNoData(Activity activity) {
        dismissProgress(activity);
        android.widget.Toast.makeText(activity, "暂无数据", android.widget.Toast.LENGTH_SHORT).show();
    }

    /** True when the device is online; otherwise a toast says it is not. */
    public static boolean checkNetwork(Activity activity) {
        if (!AppUtil.isNetworkUnavailable(activity)) {
            return true;
        }
        android.widget.Toast.makeText(activity, activity.getString(com.hk515.patient.R.string.not_network),
                android.widget.Toast.LENGTH_SHORT).show();
        return false;
    }

    /** After a failed request: the loading dialog closes and a prompt offers to try again. */
    public static void showDialog(Activity activity, NetworkListener listener) {
        // The loading dialog closes before the retry prompt opens.
        dismissProgress(activity);
        showRetryDialog(activity, listener);
    }

    /** Asks the user to log in first; the listener gets the button pressed. */
    public static void showConfirmDialog(Activity activity, com.hk515.view.MessageDialog.OnButtonClickListener listener) {
        dismissProgress(activity);
        // One listener handles both buttons; it tells them apart by the button argument.
        com.hk515.view.MessageDialog.showConfirm(activity, "您还未登录，是否现在登录？", "登录", "取消", listener, listener);
    }

    public static void showLogin(Activity activity, com.hk515.view.MessageDialog.OnButtonClickListener listener) {
        showConfirmDialog(activity, listener);
    }

    /** After a failed request: as showDialog. */
    public static void showLoadFailed(Activity activity, NetworkListener listener) {
        showDialog(activity, listener);
    }

    /** The server has nothing to show: as showNoData. */
    public static void showEmptyView(Activity activity) {
        showNoData(activity);
    }

    /** Before a page's request: as checkNetwork (the prompt's button runs the listener's retry). */
    public static boolean checkReady(Activity activity, NetworkListener listener) {
        return checkNetwork(activity, listener);
    }

    /** A request could not be made or failed: a prompt whose button runs the listener's retry. */
    public static void handleNotReady(Activity activity, NetworkListener listener) {
        showDialog(activity, listener);
    }

    /** An action needs a logged-in user: asks to log in; the listener gets the button pressed. */
    public static void requestLogin(Activity activity, com.hk515.view.MessageDialog.OnButtonClickListener listener) {
        showConfirmDialog(activity, listener);
    }

    /** What a page does once the user is known to be logged in. */
    public interface LoginCallback {
        void onLogin();
    }

    /**
     * Runs the callback when a user is logged in; otherwise the loading dialog closes and the
     * log-in prompt opens the login page.
     */
    public static void checkLogin(final Activity activity, LoginCallback callback) {
        if (UserManager.getInstance(activity).isLoggedIn()) {
            // Runs at once when logged in. When not logged in, the callback is never run, even
            // after the user logs in from the prompt.
            callback.onLogin();
            return;
        }
        showLogin(activity, new com.hk515.view.MessageDialog.OnButtonClickListener() {
            @Override
            public void onClick(int which, android.view.View view) {
                // Only the positive button opens the login page; cancel just closes the prompt.
                if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                    activity.startActivity(new android.content.Intent(activity,
                            com.hk515.patient.activity.user.login.hk.LoginActivity.class));
                }
            }
        });
    }
}
