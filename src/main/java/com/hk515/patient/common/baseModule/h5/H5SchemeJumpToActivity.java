/*
 * Routes app-scheme links from web content to native screens. getWebJumpIntent turns an incoming
 * Intent's data URI into an Intent for the matching activity but does not start it. loadingUrl
 * handles a URL that a WebView is about to load. It starts native screens for app-scheme links and
 * adds user fields to same-host pages that ask for login. Plain http(s) pages load in the WebView,
 * and any other scheme goes to the system. Both methods check the scheme against the same string
 * resource before matching path prefixes.
 */
package com.hk515.patient.common.baseModule.h5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.activity.visit.doctor.info.DoctorListActivity;
import com.hk515.patient.activity.visit.doctor.search.FindDoctorActivity;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.location.LocationUtil;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;

public class H5SchemeJumpToActivity {

    /**
     * Returns null when the Intent has no data URI or its scheme differs from the resource string.
     * Otherwise it returns an Intent, which targets MainActivity when no prefix matches. Extras
     * collect in one Bundle that is attached at the end.
     */
    public static Intent getWebJumpIntent(Intent data) {

        Uri uri = data.getData();
        Intent refreshIntent = null;
        AppLogger.info("webJump");
        if (uri != null) {
            String uriStr = uri.toString();
            AppLogger.info("uri:" + uri.toString());
            AppLogger.info("host:" + uri.getHost());

            // The scheme comparison is exact and case-sensitive.
            if (UiUtil.getString(R.string.ah).equals(uri.getScheme())) {
                refreshIntent = new Intent();
                Bundle b = new Bundle();

                Class targetClass = MainActivity.class;

                // The prefixes end with "?", so a doctorinfo link without a query matches no
                // branch and keeps MainActivity as the target.
                if (uriStr.startsWith("hkjoybao://platformapi/doctorinfo?")) {
                    String doctorId = uri.getQueryParameter("doctorid");
                    // The default 1 stays when doctortype is absent or not an integer.
                    // parseInt(null) throws NumberFormatException, which the catch absorbs. For
                    // example, doctortype=abc keeps 1.
                    int doctorType = 1;
                    try {
                        doctorType = Integer.parseInt(uri.getQueryParameter("doctortype"));
                    } catch (Exception e) {
                        AppLogger.d("doctorType is not a number, use TYPE_HK_DOCTOR");
                    }
                    AppLogger.info("doctorId:" + doctorId);

                    b.putString("DoctorId", doctorId);
                    b.putInt("Doctor_Type", doctorType);
                    targetClass = DoctorHomePageActivity.class;

                } else if (uriStr.startsWith("hkjoybao://platformapi/hospitalinfo?")) {
                    targetClass = HospitalHomeActivity.class;
                    String hosId = uri.getQueryParameter("hospitalid");
                    b.putString("HOS_ID", hosId);
                    AppLogger.info("hospitalId:" + hosId);

                } else if (uriStr.startsWith("hkjoybao://platformapi/redirectToHomePage")) {
                    targetClass = MainActivity.class;
                } else if (uriStr.startsWith("hkjoybao://platformapi/jyb_appoint_doctorList?")) {
                    targetClass = DoctorListActivity.class;
                    String seconId = uri.getQueryParameter(
                            "secondLevelDepartmentId");
                    String name = uri.getQueryParameter(
                            "secondLevelDepartmentName");
                    b.putString("SECOND_LEVEL_DEP_ID", seconId);
                    refreshIntent.putExtra("", name);
                    b.putInt("DOCTOR_LIST_TYPE", 2);
                    b.putInt("TYPE_KEY", 2);
                    // The stored city id must parse as an integer. Unlike doctortype, a parse
                    // failure here is not caught and propagates to the caller.
                    b.putInt("CITY_ID",
                            Integer.parseInt(LocationUtil.getLocationCityId(UiUtil.getContext())));
                } else if (uriStr.startsWith(
                        "hkjoybao://platformapi/jyb_consult_doctorList?")) {
                    targetClass = FindDoctorActivity.class;
                    String firstId = uri.getQueryParameter(
                            "firstLevelDepartmentId");
                    String firstName = uri.getQueryParameter(
                            "firstLevelDepartmentName");
                    String secondId = uri.getQueryParameter(
                            "secondLevelDepartmentId");
                    String secondName = uri.getQueryParameter(
                            "secondLevelDepartmentName");
                    b.putString("FIRST_DEPARTMENT_ID", firstId);
                    b.putString("FIRST_DEPARTMENT_NAME", firstName);
                    b.putString("SECOND_DEPARTMENT_ID", secondId);
                    b.putString("SECOND_DEPARTMENT_NAME", secondName);

                }
                // The class is set through the application context. The returned Intent carries
                // only the target and extras, with no flags, so the caller decides how to start
                // it.
                refreshIntent.setClass(BaseApplication.getInstance(), targetClass);
                refreshIntent.putExtras(b);
            }

        }
        return refreshIntent;
    }

    /**
     * 页面跳转
     */
    public static void loadingUrl(WebView view, String urlString, BaseActivity activity) {
        AppLogger.e("loadingUrl..." + urlString);
        AppLogger.e("getUri...");
        Uri uri = Uri.parse(urlString);

        String strUrl = urlString;
        String strScheme = uri.getScheme();
        AppLogger.e(uri.getHost());
        AppLogger.e("scheme:" + strScheme);
        // The dialer opens only when the scheme is exactly the empty string.
        if ("".equals(strScheme)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(intent);
        } else if (UiUtil.getString(R.string.ah).equals(strScheme)) {
            // Each recognised app-scheme prefix starts a native screen. An unrecognised one only
            // shows a toast and loads nothing.
            if (strUrl.startsWith("hkjoybao://platformapi/doctorinfo?")) {
                String doctorId = uri.getQueryParameter("doctorid");
                int doctorType = 1;
                try {
                    doctorType = Integer.parseInt(uri.getQueryParameter("doctortype"));
                } catch (Exception e) {
                    AppLogger.d("doctorType is not a number, use TYPE_HK_DOCTOR");
                }
                Bundle b = new Bundle();
                b.putString("DoctorId", doctorId);
                b.putInt("Doctor_Type", doctorType);
                // Starts the doctor page from the given activity. The doctor type defaults to 1,
                // the same as in getWebJumpIntent.
                ActivityNavigator.navigateToWithActivity(activity, DoctorHomePageActivity.class, b);
            } else if (strUrl.startsWith("hkjoybao://platformapi/hospitalinfo?")) {
                String hosId = uri.getQueryParameter("hospitalid");
                Bundle b = new Bundle();
                b.putString("", hosId);
                ActivityNavigator.navigateToWithActivity(activity, HospitalHomeActivity.class, b);
            } else if (strUrl.startsWith("hkjoybao://platformapi/redirectToHomePage")) {
                // CLEAR_TOP brings an existing MainActivity to the front and finishes the
                // activities above it. EXTRA_INDEX passes index 0.
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("EXTRA_INDEX", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UiUtil.handleIntent(intent);
            } else {
                ToastUtils.show("");
            }
        } else if (uri.getBooleanQueryParameter("hk_need_login", false)
                && Uri.parse(HttpManager.getBaseUrl(activity)).getHost().equalsIgnoreCase(uri.getHost())) {
            if (LoginManager.getInstance().isLogin()) {
                strUrl = urlString;
                // Appending with "&" is valid because the URL already carries the hk_need_login
                // query parameter, so it already has a "?".
                strUrl = strUrl + "&hkuid=" + LoginManager.getInstance().getUserInfo().getUserID();

                if (uri.getBooleanQueryParameter("need_user_info", false)) {

                    // The name is URI-encoded. IDcard carries the certificate number only when the
                    // certificate type is "1"; otherwise it is sent empty.
                    strUrl += "&user_name=" + Uri.encode(LoginManager.getInstance().getUserInfo().getRealUserName()) + "&gender="
                            + LoginManager.getInstance().getUserInfo().getSex() + "&phone_number=" + LoginManager.getInstance()
                            .getUserInfo().getMobileNumber() + "&IDcard=" + ("1".equals(LoginManager.getInstance().getUserInfo()
                            .getCertificateType()) ? LoginManager
                            .getInstance().getUserInfo().getCertificateNumber() : "");
                }
                AppLogger.e("url:" + strUrl);
                view.loadUrl(strUrl);
            } else {
                // 打开登录页面
                ActivityNavigator.navigateTo(activity, LoginActivity.class);
            }
        } else if ("http".equalsIgnoreCase(strScheme) || "https".equalsIgnoreCase(strScheme)) {
            // Plain web pages stay inside the same WebView.
            view.loadUrl(urlString);
        } else {
            // Any other scheme is offered to the system. If no app can handle it, the exception is
            // only logged and nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppLogger.e(e.getMessage());
            }
        }
    }
}
