/*
 * Device and environment queries: build brand, model and SDK level, screen resolution, IMEI, a
 * stored per-install UUID, dp-to-pixel conversion, and browser discovery through the package
 * manager. The browser helpers build VIEW intents for a bare http URI and ask which activities
 * resolve them; one removes invalid entries and sorts the rest by label, the other keeps those
 * whose package holds a matching preferred filter. Several methods use
 * BaseApplication.getInstance() instead of a passed context, so the application instance must
 * already exist. A system property read through reflection backs the build display id check.
 */
package com.hk515.patient.common.utils.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.utils.cache.PreferenceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class DeviceUtil {
    /**
     * 获取手机的品牌
     *
     * @return 返回品牌字符串
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 获取手机的型号 设备名称
     *
     * @return 返回手机型号
     */
    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机的分辨率
     *
     * @return 返回分辨率
     */
    public static String getScreenResolution() {
        // Reads the application's resources through UiUtil, so no context is passed; the result
        // looks like "1080* 1920", with a space after the asterisk.
        DisplayMetrics dm = UiUtil.getResources().getDisplayMetrics();
        String resolution =
                dm.widthPixels + "* " + dm.heightPixels;
        return resolution;
    }

    /**
     * 获取手机串号
     *
     * @param context 上下文
     * @return IMEI 串号
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike AppUtil.getDeviceId, this asks the telephony service on every call and caches
        // nothing.
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    /**
     * 获取设备UUID，没有时生成并保存
     *
     * @param context 上下文
     * @return 设备UUID
     */
    public static String getDeviceUuid(Context context) {
        // The UUID is generated once and stored under "device_uuid" through PreferenceUtils, and
        // later calls reuse it for as long as that stored value remains.
        String deviceUuid = PreferenceUtils.getString(
                "device_uuid", "");// 设备号
        if (deviceUuid == null || "".equals(deviceUuid)) {
            UUID uuid = UUID.randomUUID();
            deviceUuid = uuid.toString();
            PreferenceUtils.putString("device_uuid", deviceUuid);
        }
        return deviceUuid;
    }

    /**
     * 获取当前ANDROID 的SDKLEVEL
     *
     * @return SDK字符串
     */
    public static String getSdkVersion() {
        String text = "" + android.os.Build.VERSION.SDK_INT;

        return text;
    }

    public static int dipToPx(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    public static boolean openUrlWithActivity(String packageName,String activityName, String url) {

        boolean result = false;

        // Any empty argument returns false and starts nothing; otherwise the intent names the
        // target activity explicitly.
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(packageName) || StringUtils.isEmpty(activityName)) {

        } else {

            Intent intent = new Intent("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // NEW_TASK is needed because the start comes from the application context rather than
            // an Activity; NO_HISTORY keeps the opened activity off the back stack once it is
            // left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(packageName, activityName);
            BaseApplication.getInstance().startActivity(intent);

            result = true;
        }

        return result;
    }

    /**
     * 得到浏览器列表
     *
     * @return
     */
    public static List<ResolveInfo> getBrowserActivities() {

        // Find the Browser
        Uri uri = Uri.parse("http://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT for this VIEW
        // intent.
        List<ResolveInfo> resInfos = BaseApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // 去除无效项
        for (int i = 0; i < resInfos.size(); i++) {
            ResolveInfo resolveInfo = resInfos.get(i);
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                // Stepping i back re-checks the element that moved into slot i, so runs of invalid
                // entries are all removed.
                resInfos.remove(i);
                i--;
            }
        }


        // 按字母顺序排序
        Collections.sort(resInfos, new Comparator() {

            @Override
            public int compare(Object in1, Object in2) {
                ResolveInfo info1 = (ResolveInfo) in1;
                ResolveInfo info2 = (ResolveInfo) in2;
                return compareByLabel(info1, info2);
            }

            // Orders entries by what com.c.a.a.a_2.a returns for each label's first character; an
            // entry whose label, or that value, is empty is moved toward the end, and any
            // exception, such as a failed label load, counts as equal.
            public int compareByLabel(ResolveInfo info1, ResolveInfo info2) {
                try {
                    String label1 = info1.activityInfo.loadLabel(
                            BaseApplication.getInstance().getPackageManager()).toString();
                    String label2 = info2.activityInfo.loadLabel(
                            BaseApplication.getInstance().getPackageManager()).toString();

                    if (StringUtils.isEmpty(label2) || StringUtils.isEmpty(com.c.a.a.a_2.a(label2.charAt(0)))) {
                        return -1;
                    } else if (StringUtils.isEmpty(label1) || StringUtils.isEmpty(com.c.a.a.a_2.a(label1.charAt(0)))) {
                        return 1;
                    } else {
                        return com.c.a.a.a_2.a(label1.charAt(0)).compareTo(com.c.a.a.a_2.a(label2.charAt(0)));
                    }
                } catch (Exception e) {
                    return 0;
                }
            }

        });
        return resInfos;
    }

    /**
     * Keeps the browsable http handlers whose package has a preferred filter with the BROWSABLE or
     * DEFAULT category and the http scheme. One activity is added once for each matching filter,
     * so it can appear more than once, and an exception returns whatever was gathered so far.
     */
    public static List<ActivityInfo> getDefaultBrowsers() {

        List<ActivityInfo> defaultBrowsers = new ArrayList<ActivityInfo>();

        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));

        try {

            // Flags 0 apply no MATCH_DEFAULT_ONLY limit here, unlike getBrowserActivities.
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos == null || infos.isEmpty()) {
            } else {

                ArrayList<ComponentName> prefActList = new ArrayList<ComponentName>();
                ArrayList<IntentFilter> prefFilters = new ArrayList<IntentFilter>();

                for (ResolveInfo resolveInfo : infos) {

                    if (resolveInfo == null || resolveInfo.activityInfo == null) {

                    } else {

                        // The same lists are reused for every package and cleared before each
                        // query, so only this package's preferred filters are checked.
                        prefFilters.clear();
                        prefActList.clear();
                        pm.getPreferredActivities(prefFilters, prefActList, resolveInfo.activityInfo.packageName);

                        for (IntentFilter prefFilter : prefFilters) {
                            if (prefFilter != null) {

                                // Add this ActivityInfo if Intent filter (ActivityInfo's IntentFilter) matches with prefFilter (Preferred IntentFilter)
                                if (prefFilter.hasCategory(Intent.CATEGORY_BROWSABLE)
                                        || prefFilter.hasCategory(Intent.CATEGORY_DEFAULT)
                                        ) {

                                    if (prefFilter.hasDataScheme("http")) {

                                        defaultBrowsers.add(resolveInfo.activityInfo);

                                    }
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return defaultBrowsers;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        // Measures the activity window's default display instead of the application resources used
        // by getScreenResolution.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    /**
     * Flyme OS
     */
    public static boolean isFlymeOs() {
        // An absent property gives "" and a failed reflection call gives null, and
        // TextUtils.isEmpty treats both as no match; the lowercased copy makes the match
        // case-insensitive.
        String displayId = getSystemProperty("ro.build.display.id", "");
        return !TextUtils.isEmpty(displayId) && (displayId.contains("flyme") || displayId.toLowerCase().contains("flyme"));
    }

    /**
     * SystemProperties is not part of the public SDK, so it is reached by reflection; get is
     * static, so the receiver passed to invoke is ignored. Every failure returns null, not
     * defaultValue.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }
}
