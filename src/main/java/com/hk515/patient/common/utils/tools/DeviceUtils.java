/*
 * Builds client-identifying values: the installed version code, a settings-key prefix derived from
 * it, and web page URLs that carry the same client parameters as the API request headers.
 */
package com.hk515.patient.common.utils.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.hk515.patient.activity.base.BaseApplication;

/**
 * 设备与版本信息
 */
public class DeviceUtils {

    /**
     * 当前应用的版本号
     */
    public static int getVersionCode() {
        return AppUtil.getVersionCode(BaseApplication.getInstance());
    }

    /**
     * 按版本区分的设置项前缀，如 "v120_"：升级后以此前缀存取的设置项从头开始
     */
    public static String getKeyPrefix() {
        return "v" + getVersionCode() + "_";
    }

    /**
     * 给 H5 页面地址附上客户端信息（与接口请求头同名的参数），放在 "#" 之前。
     */
    public static String appendDeviceInfo(String url, Context context) {
        if (url == null || url.length() == 0) {
            return url;
        }
        String fragment = "";
        // Everything from the first '#' on is split off and put back last, so the parameters land
        // in the query part; e.g. "h.html?a=1#top" becomes "h.html?a=1&appType=4...#top".
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder builder = new StringBuilder(url);
        // A URL without '?' gets one; a URL already ending in '?' or '&' gets no separator;
        // otherwise '&' joins the existing query.
        builder.append(url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        builder.append("appType=4");
        builder.append("&cType=1");
        builder.append("&appVer=").append(AppUtil.getVersionCode(context));
        builder.append("&osVer=").append(Build.VERSION.SDK_INT);
        // The UUID is percent-encoded so that reserved characters in it cannot break the query.
        builder.append("&osUUID=").append(Uri.encode(DeviceUtil.getDeviceUuid(context)));
        return builder.append(fragment).toString();
    }
}
