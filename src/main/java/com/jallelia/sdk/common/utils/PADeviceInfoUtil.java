/*
 * Gathers device, SIM, network, screen and location details into one JSON object that is cached in
 * a static field after the first call. The first call fills a map with OS and locale fields, then
 * telephony and Wi-Fi fields, then GPS values from PAGPSLocationUtil. Each of the last two groups
 * sits in its own try block, so a failure there drops that group's later fields but keeps the
 * earlier ones. Later calls return the same object with only gmt_time refreshed, and the static
 * field is read and written without locking.
 */
package com.jallelia.sdk.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集设备信息工具类
 */
public final class PADeviceInfoUtil {

    /**
     * Null until the first call to getDataCollectionInfo completes; after that it is shared by all
     * callers and changed in place on later calls.
     */
    private static JSONObject DATA;// 用于存储手机信息对象
    
    /**
     * Only the first call reads the device, so values such as ip or Lat keep their first-call
     * values; callers holding an earlier result will see its gmt_time change.
     */
    public static JSONObject getDataCollectionInfo(Context context) {
        if (null == DATA) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("os_name", "Android");
            data.put("os_version", android.os.Build.VERSION.RELEASE);
            data.put("brand", android.os.Build.BRAND);
            data.put("phone_model", android.os.Build.MODEL);
            // These first puts are outside any try block, so an exception here reaches the caller
            // and DATA stays null.
            data.put("language", context.getResources().getConfiguration().locale.getLanguage());
            //手机状态
            try {
                // An exception from any step in this block skips the rest of it; if
                // getSubscriberId throws, for example, imsi and every later key are absent while
                // token_no, gmt_time and size are kept.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                data.put("token_no", getRandomString(context));

                data.put("gmt_time", getTime());

                data.put("size", getWeithAndHeith(context));

                data.put("imsi",tm.getSubscriberId());

                data.put("mac",wimanager.getConnectionInfo().getMacAddress());

                data.put("imei",tm.getDeviceId());

                data.put("isRoot",isRoot());

                data.put("iccid",tm.getSimSerialNumber());
                /**获取IP地址*/
                data.put("ip",getLocalIpAddress());

                data.put("cellinfo",getCellInfo(tm));

                data.put("wifi", wimanager.getConnectionInfo().getSSID());

                data.put("wifi_mac", wimanager.getConnectionInfo().getBSSID());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            //gps原始坐标         经纬度，定位方式
            try {
                // The array is read as latitude, longitude and location type at indexes 0 to 2; a
                // shorter array throws partway, keeping the keys already put.
                String[] gpsLocationInfo = PAGPSLocationUtil.getGPSLocation(context, null);

                data.put("Lat",gpsLocationInfo[0]);

                data.put("Lng",gpsLocationInfo[1]);

                data.put("location_type",gpsLocationInfo[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set even when a try block failed, so a partial map becomes the cache and is never
            // rebuilt.
            DATA = new JSONObject(data);
        } else {// 已经收集过数据
            try {
                DATA.put("gmt_time", getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return DATA;
    }

    /**
     * Uses the device's default time zone and locale, giving a 19-character 24-hour string in the
     * pattern shown.
     */
    private static  String getTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date();

        return formatter.format(curDate);
    }
    /**
     获取IP地址
     **/
    private static String getLocalIpAddress(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int i  = wifiInfo.getIpAddress();
        return intToIp(i);
    }

    /**
     * Reads the least significant byte first, so 0x0101A8C0 becomes 192.168.1.1.
     */
    private static  String intToIp(int ipInt){
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 获取当前ip地址
     */
    private static String getLocalIpAddress() {


        try {
            Enumeration<NetworkInterface> networkEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkEnumeration.hasMoreElements())
            {
                NetworkInterface networkInterface = networkEnumeration.nextElement();
                // Returns the first non-loopback address whose text passes the IPv4 check, in
                // interface enumeration order; IPv6 addresses are passed over, and null comes back
                // when none match or a SocketException occurs.
                for (Enumeration<InetAddress> enumIpAddress = networkInterface.getInetAddresses(); enumIpAddress.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        String hostAddress = inetAddress.getHostAddress().toUpperCase(Locale.getDefault());
                        if (InetAddressUtils.isIPv4Address(hostAddress)) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            PAUtils.e("WifiPreference IpAddress:" + e.toString());
        }
        return null;
    }

    private static String getCellInfo(TelephonyManager tm){
        CellLocation location = null;
        // Only the three CDMA types and GPRS/EDGE query the cell location; any other type leaves
        // location null and yields "". When the class check fails, the code below still returns
        // the same location's toString.
        int current = tm.getNetworkType();
        if (current == TelephonyManager.NETWORK_TYPE_EVDO_A
                || current == TelephonyManager.NETWORK_TYPE_CDMA
                || current == TelephonyManager.NETWORK_TYPE_1xRTT) {
            location = tm.getCellLocation();
            if (location instanceof CdmaCellLocation) {
                CdmaCellLocation loc = (CdmaCellLocation) location;
                return loc.toString();
            }


        } else if (current == TelephonyManager.NETWORK_TYPE_GPRS
                || current == TelephonyManager.NETWORK_TYPE_EDGE) {

            location = tm.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation loc = (GsmCellLocation) location;
                return loc.toString();
            }

        }
        if(location != null) {
            return location.toString();
        }
        return "";
    }

    @TargetApi(13)
    private  static String getWeithAndHeith(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize needs API 13 (HONEYCOMB_MR2), so older versions fall back to getWidth
        // and getHeight; the result reads like 1080*1920.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size.x+"*"+size.y;

    }

    /**
     * 判断手机是否root，不弹出root请求框<br/>
     */

    private static boolean isRoot() {
        boolean bool = false;

        try {
            // Only checks whether an su file exists at either path, running nothing; an exception
            // during the check leaves the result false.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception e) {
        }
        return bool;
    }

    private static String getRandomString(Context context) {
        // Supplies the token_no value; its content comes wholly from PAUDIDUtil.uuid.
        return PAUDIDUtil.uuid(context);
    }

}
