/*
 * Static helpers that read device and network details from Android system services, Build
 * constants, network interfaces, a shell command and app preferences, each returning a plain
 * string or flag. Most calls are independent. getDeviceUuid keeps state in preferences under
 * device_uuid, so the same random id comes back on later calls. Several helpers fall back to an
 * empty string when data is missing, while the telephony and wifi readers pass on whatever the
 * system service gives.
 */
package com.hk515.b.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceInfoUtil {
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returned as the system service gives it, with no permission check or null handling here.
        String imei = telephonyManager.getDeviceId();
        return imei;
    }

    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        return imsi;
    }

    public static String getWifiMac(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Formats the size as width, asterisk, space, height; 1080 by 1920 pixels gives "1080*
        // 1920".
        return width + "* " + height;
    }

    public static String getLocalMac() {
        // A null here means the command ran but no output line contained HWaddr, and it is
        // replaced by a network-error message. An empty string means the command could not run,
        // and it skips the parsing below.
        String result = execAndFindLine("busybox ifconfig","HWaddr");
        if(result==null){
            result = "网络出错，请检查网络";
            return result;
        }
        if (result.length() > 0 && result.contains("HWaddr") == true) {
            // Takes the text after HWaddr and drops the line's last character. For "eth0 ...
            // HWaddr 00:11:22:33:44:55 " this gives " 00:11:22:33:44:55", which becomes
            // "001122334455" once spaces and colons are removed.
            String Mac = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
            Log.i("test", "Mac:"+Mac+" Mac.length: " + Mac.length());
            // When at most one character follows HWaddr, result stays the whole matched line.
            if( Mac.length() > 1){
                Mac = Mac.replaceAll(" ", "");
                result = "";
                String[] tmp = Mac.split(":");
                for( int i = 0; i<tmp.length; ++i){
                    result +=tmp[i];
                }
            }
            Log.i("test", result+" result.length: " + result.length());
        }
        return result;
    }

    public static String execAndFindLine(String cmdStr,String flag){
        String result = "";
        try {
            Process pp = Runtime.getRuntime().exec(cmdStr);
            InputStream in = pp.getInputStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            // Stops at the first line containing flag. line then holds that line, or null if the
            // output ended without one.
            while ((line = br.readLine()) != null) {
                if(line.contains(flag)){
                    break;
                }
                Log.i("test", "line: " + line);
            }
            Log.i("test", "result: " + line);
            result = line;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the first non-loopback address of the requested family, in interface enumeration
     * order. Returns an empty string when none matches or the enumeration throws.
     */
    public static String getIpAddress(boolean useIPv4) {
        String sAddr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        sAddr = addr.getHostAddress();
                        // The family is decided by the text form: IPv6 addresses contain colons,
                        // IPv4 ones do not.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // For example, fe80::1%wlan0 becomes FE80::1, upper-cased.
                                int delim = sAddr.indexOf('%'); // drop ip6  zone
                                // suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // eat exceptions
        return "";
    }


    public static boolean isRooted() {
        boolean rooted = false;
        try {
            // Counts as rooted only if an su binary exists at one of the two checked paths; an
            // exception during the check leaves the result false.
            rooted = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        } catch (Exception e) {
        }
        return rooted;
    }

    /**
     * 这个方法有些隐患,比如修改设置->应用设备->所有应用里面 进行了清除数据, 那就走没有了
     */
    public static String getDeviceUuid(Context context) {
        // When no id is stored, a random UUID is created and saved, so later calls reuse it.
        String translate = PrefsHelper.getValue(context, "device_uuid", "");

        if (translate == null || "".equals(translate)) {
            translate = UUID.randomUUID().toString();
            PrefsHelper.putValue(context, "device_uuid", translate);
        }

        return translate;
    }

    public static String getGmtTime() {
        Date date = new Date();
        // The US locale keeps day and month abbreviations in English whatever the device language.
        // The GMT zone makes the output independent of local time.
        DateFormat dateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = dateFormat.format(date);
        return time;
    }

    public static String getOsVersion() {
        return Build.VERSION.SDK_INT + "";
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceName() {
        // Reads the same static MODEL field as getModel, so both return the same value.
        Build build = new Build();
        String model = build.MODEL;
        return model;
    }

    public static String getCellInfo(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int type = telManager.getNetworkType();
        CellLocation location = null;
        // The cell location is read only on these network types. On any other type location stays
        // null and an empty string is returned.
        if (type == TelephonyManager.NETWORK_TYPE_EVDO_A
                || type == TelephonyManager.NETWORK_TYPE_CDMA
                || type == TelephonyManager.NETWORK_TYPE_1xRTT
                || type == TelephonyManager.NETWORK_TYPE_EDGE
                || type == TelephonyManager.NETWORK_TYPE_GPRS) {
            location = telManager.getCellLocation();
            if (location instanceof CdmaCellLocation)
                return ((CdmaCellLocation) location).toString();
            if (location instanceof GsmCellLocation)
                return ((GsmCellLocation) location).toString();
        }
        return location != null ? location.toString() : "";
    }

    public static String getGpsLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns empty unless fine or coarse location permission has been granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // Uses the passive provider's last cached fix without requesting a new one, so it may be
        // null or old.
        Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            // Latitude comes first; for example, 22.5 and 114.1 give "22.5:114.1".
            return String.valueOf(latitude) + ":" + String.valueOf(longitude);
        }
        return "";
    }

}
