/*
 * Static helpers used across screens: user-scoped cache keys, package and version lookup, network
 * and emulator checks, text highlighting, duration, decimal and mask formatting, Handler message
 * dispatch, bulk listener and receiver registration, MD5 hex digests and a click throttle. Two
 * static fields hold mutable state: deviceId, filled on demand by getDeviceId, and lastClickTime,
 * read and updated by isValidClick. getVersionCode builds on getPackageInfo, and both highlight
 * methods compute a start and end index and pass the span building to StringUtils.getColoredText.
 */
package com.hk515.patient.common.utils.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.hk515.patient.activity.user.login.manager.LoginManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.entity.UserInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

@SuppressLint("SdCardPath")
public class AppUtil {

    /**
     * Cached identifier returned by getDeviceId; the telephony lookup is repeated only while this
     * is empty, and because it is public, any write here changes what getDeviceId returns.
     */
    public static String deviceId = "";

    // 限制最小请求间隔为500ms
    private static long lastClickTime = 0;


    /**
     * 生成缓存key，bForUser为true且已登录时拼接用户ID，否则拼接"_0"
     *
     * @param onj
     * @return
     */
    public static String buildCacheKey(Object onj, String key, boolean bForUser) {

        // When key is empty the simple class name of onj becomes the base, so onj must be non-null
        // in that case.
        if (StringUtils.isEmpty(key)) {
            key = onj.getClass().getSimpleName();
        }

        // "_0" covers both a false bForUser and no logged-in user, so those cases share one entry;
        // with bForUser true and user ID 42, key "Home" becomes "Home_42".
        String keyPostfix = "_0";
        UserInfo user = LoginManager.getInstance().getUserInfo();
        if (user != null && bForUser) {
            keyPostfix = "_" + user.getUserID();
        }

        return key + keyPostfix;
    }


    /**
     * 获取packageinfo
     *
     * @param context
     * @return
     */
    public static synchronized PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm
                    .getPackageInfo(context.getPackageName(),
                            0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return int 版本号
     */
    public static int getVersionCode(Context context) {
        // A null PackageInfo yields 0, so callers cannot tell a failed lookup apart from a version
        // code of 0.
        PackageInfo pi = getPackageInfo(context);
        int versionNum = 0;

        if (pi != null)
            versionNum = pi.versionCode;
        return versionNum;
    }

    /**
     * <p/>
     * isNetworkUnavailable
     * 是否网络不可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkUnavailable(Context context) {
        // No active network, or one that reports itself unavailable, both count as unavailable.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return false;
        }

        return true;
    }

    /**
     * 得到高亮的Text
     *
     * @param context
     * @param inputTxt 原文本
     * @param data     需要更改的样式部分
     * @param colorId  color id
     * @return
     */
    public static CharSequence highlightText(Context context, String inputTxt, String data, @ColorRes int colorId) {
        // Only the first occurrence is colored, and absent data returns the text unstyled; "Pay 30
        // now" with "30" gives index 4 and the range 4 to 6.
        int index = inputTxt.indexOf(data);
        if (index != -1) {

            return StringUtils.getColoredText(inputTxt, context.getResources().getColor(colorId), index, index + data.length());
        } else {

            return inputTxt;
        }
    }

    /**
     * 格式化字符串得到高亮的Text
     *
     * @param context
     * @param fmt      格式化字符串
     * @param data     替换的字符串
     * @param colorId  高亮的color id
     * @return
     */
    public static CharSequence highlightFormattedString(Context context,@StringRes int fmt, String data,@ColorRes int colorId) {

        // There is no -1 check here, so data must appear in the formatted text, as it does when
        // the format resource takes it through a placeholder; if data also occurs earlier in the
        // fixed text, that earlier copy is the one colored.
        String inputTxt = String.format(context.getResources().getString(fmt), data);
        int index = inputTxt.indexOf(data);
        return StringUtils.getColoredText(inputTxt, context.getResources().getColor(colorId), index, index + data.length());
    }

    /**
     * format time interval string
     *
     * @param timeInterval
     * @return
     */
    public static String formatDuration(long timeInterval) {
        // Splits milliseconds into hours, minutes and seconds, appends only the nonzero parts and
        // drops the sub-second rest: 3,725,000 gives 1 hour, leaving 125,000, then 2 minutes,
        // leaving 5,000, then 5 seconds, so the result is "1小时2分5秒"; anything under 1000 gives "".
        String formatInterval = "";
        long hour = timeInterval / 3600000L;
        if (hour > 0) {
            formatInterval += hour + "小时";
        } else {
            // Clamping a negative quotient to 0 keeps the subtraction below from adding time back;
            // the same is done for minute.
            hour = 0;
        }
        long temp = timeInterval - hour * 3600000L;
        long minute = temp / 60000L;
        if (minute > 0) {
            formatInterval += minute + "分";
        } else {
            minute = 0;
        }
        temp -= minute * 60000L;
        long second = temp / 1000L;
        if (second > 0) {
            formatInterval += second + "秒";
        }

        return formatInterval;
    }


    /**
     * 获得设备的 IMEI
     *
     * @param context 上下文
     * @return 设备的imei
     */
    public static String getDeviceId(Context context) {
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        return deviceId;
    }


    /**
     * 延迟发送message
     *
     * @param handler    handler
     * @param redirectTo message.what
     * @param bSuccess   执行成功
     * @param obj        object data
     * @param delayTime  delayTime 延迟时间 milli seconds
     */
    public static void sendDelayedMessage(Handler handler, int redirectTo, boolean bSuccess, Object obj, int delayTime) {

        if (handler != null) {

            Message msg = handler.obtainMessage();
            msg.what = redirectTo;
            // arg1 carries the outcome as 1001 for success and 1002 for failure, and receiving
            // handlers test these exact values.
            msg.arg1 = bSuccess ? 1001 : 1002;
            if (obj != null) {

                msg.obj = obj;
            }
            handler.sendMessageDelayed(msg, delayTime);
        }
    }

    public static void sendDelayedMessageWithArg2(Handler handler, int redirectTo, boolean bSuccess, Object obj, int delayTime, int arg2) {

        if (handler != null) {

            Message msg = handler.obtainMessage();
            msg.what = redirectTo;
            msg.arg1 = bSuccess ? 1001 : 1002;
            msg.arg2 = arg2;
            if (obj != null) {

                msg.obj = obj;
            }
            handler.sendMessageDelayed(msg, delayTime);
        }
    }


    public static void setOnClickListenersArray(View.OnClickListener l, View[] arrViews) {

        for (View itemView : arrViews) {
            if (itemView != null) {
                itemView.setOnClickListener(l);
            }
        }
    }

    /**
     * Ids that are not found under v are skipped silently.
     */
    public static void setOnClickListenersByIds(View.OnClickListener l, View v, int[] ids) {
        View itemView;
        for (int idView : ids) {
            itemView = v.findViewById(idView);
            if (itemView != null) {

                itemView.setOnClickListener(l);
            }
        }
    }

	/**
     * setOnClickListenersByActivityIds
     *
     * @param activity
     *            activity
     * @param l
     *            onclick listener
     * @param ids
     *            ids
     */
    public static void setOnClickListenersByActivityIds(Activity activity, View.OnClickListener l, int[] ids) {
        for (int idView : ids) {

            View itemView = activity.findViewById(idView);
            if (itemView != null) {

                itemView.setOnClickListener(l);
            }
        }
    }


    public static void setOnTouchListeners(View.OnTouchListener l, View[] arrViews) {

        for (View itemView : arrViews) {
            if (itemView != null) {
                itemView.setOnTouchListener(l);
            }
        }
    }

    /**
     * Every given action goes into one filter, and the caller must unregister the receiver from
     * the same activity.
     */
    public static void registerReceiver(Activity activity, BroadcastReceiver receiver, String[] arrActions) {

        IntentFilter intentFilter = new IntentFilter();

        for (String action : arrActions) {

            intentFilter.addAction(action);
        }

        activity.registerReceiver(receiver, intentFilter);
    }


    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, or null only when MD5 or UTF-8 is
     * unavailable; a null input throws.
     */
    public static String md5(String in) {
        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digestBytes.length; i++) {
                // Adding 0x100 forces three hex digits and the first one is dropped, which keeps
                // the leading zero: byte 0x0a gives "10a" and then "0a", so each byte adds two
                // characters.
                sb.append(Integer.toString((digestBytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Should not happen
        } catch (UnsupportedEncodingException e) {
            // Should not happen
        }

        return null;
    }

    /**
     * 获取最后4位
     *
     * @param str original string
     * @return trimmed string
     */
    public static String getLastFourChars(String str) {
        // Strings of up to four characters come back unchanged; "13812345678" gives "5678".
        if (StringUtils.isEmpty(str)) {
            str = "";
        } else if (str.length() > 4) {
            str = str.substring(str.length() - 4, str.length());
        }
        return str;
    }


    /**
     * 格式化为小数点后两位
     *
     * @param val double val
     * @return String
     */
    public static String formatDecimal(Double val) {
        // "#.00" always prints two decimals but no integer digit below 1, so 0.5 comes out as
        // ".50" and is patched to "0.50"; rounding uses DecimalFormat's default HALF_EVEN.
        DecimalFormat format = new DecimalFormat("#.00");
        String result = format.format(val);

        /**
         * 如果result为".00"，则转为"0.00"
         */
        if (result.startsWith(".")) {
            result = "0" + result;
        }
        return result;
    }

    public static String getGenderText(int gender) {
        return gender == 1 ? "女" : "男";
    }

    /**
     * 中间星号，首尾真实数字
     *
     * @param src
     * @return
     */
    public static String maskMiddleDigits(String src) {

        // Keeps the first three and last four characters and turns only the digits between them
        // into '*': "13812345678" becomes "138****5678". Inputs shorter than 7 characters, and a
        // null input through the caught exception, are returned as given.
        try {
            int len = src.length();
            if (len >= 7) {
                String head = src.substring(0, 3);
                String tail = src.substring(len - 4, len);

                String middle = src.substring(3, len - 4);
                middle = middle.replaceAll("\\d", "*");

                return head + middle + tail;
            }
        } catch (Exception e) {
        }

        return src;
    }


    /**
     * 可变参数，设置按钮点击监听
     *
     * @param l
     * @param views
     */
    public static void setOnClickListeners(View.OnClickListener l, View... views) {
        // Unlike setOnClickListenersArray there is no null check, so each view passed must be
        // non-null.
        for (View itemView : views) {
            itemView.setOnClickListener(l);
        }
    }

    /**
     * 注册本地广播
     *
     * @param ctx       context
     * @param receiver  receiver
     * @param actionIds action Ids
     */
    public static void registerLocalReceiver(Context ctx, BroadcastReceiver receiver, String[] actionIds) {
        // A null receiver is ignored; registration goes through the in-process
        // LocalBroadcastManager, so only intents sent with sendLocalBroadcast reach it.
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            for (String actionId : actionIds) {
                intentFilter.addAction(actionId);
            }

            LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 注销本地广播
     *
     * @param ctx      context
     * @param receiver broadcast receiver
     */
    public static void unregisterLocalReceiver(Context ctx, BroadcastReceiver receiver) {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver);
        }
    }

    public static void sendLocalBroadcast(Context ctx, Intent intent) {
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }


    /**
     * 判断是否运行在模拟器中
     *
     * @param context context object
     * @return is emulator
     */
    public static boolean isEmulator(Context context) {
        boolean result;
        try {
            // The device counts as an emulator if either of these paths exists; any exception
            // while checking is logged and treated as not an emulator.
            String[] emulatorFiles = {
                    "/dev/socket/qemud",
                    "/dev/qemu_pipe"
            };
            for (String emulatorFile : emulatorFiles) {
                if (new File(emulatorFile).exists()) {
                    AppLogger.log("current device is emulator");
                    return true;
                }
            }
            result = false;
            AppLogger.log("current device is not emulator");
        } catch (Exception e) {
            result = false;
            AppLogger.log("checkIsEmulator error:" + e.getMessage());
        }
        return result;
    }

    /**
     * 获取签名的hashCode
     *
     * @param context context object
     * @return 签名hashCode，失败时为-1
     */
    public static int getSignatureHash(Context context) {
        // Hashes the first signing certificate; every failure gives -1, including an empty
        // signature array.
        int hash = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            hash = info.signatures[0].hashCode();
        } catch (Exception e) {
        }
        return hash;
    }


    /**
     * 校验点击事件的时间是否合法
     *
     * @return 判断是否合法
     */
    public static boolean isValidClick() {

        boolean result = false;

        // A call passes only if more than 500 ms have gone by since the last call that passed, and
        // rejected calls leave the mark unchanged: after a pass at t=1000, a call at 1400 fails
        // and one at 1501 passes and moves the mark to 1501.
        if (System.currentTimeMillis() - lastClickTime > 500) {

            result = true;
            lastClickTime = System.currentTimeMillis();
        }
        return result;
    }
}
