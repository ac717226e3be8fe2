package com.hk515.patient.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.hk515.patient.common.utils.tools.AppUtil;

import java.util.Locale;
import java.util.Random;

/** Small display helpers of the middle-version screens. */
public class DeviceUtils {

    /** A price with two decimals: 12.5 gives "12.50". */
    public static String formatPrice(double price) {
        // Locale.US keeps the point as the decimal mark whatever the device locale; the third
        // decimal rounds half up.
        return String.format(Locale.US, "%.2f", price);
    }

    /** A four-digit code the user types back (the booking form's picture-free check). */
    public static String generateVerificationCode() {
        // 0 to 9999, zero-padded: 42 gives "0042".
        return String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    /** The string resource fmt filled with data, data shown in the colour colorId. */
    public static CharSequence getHighlightText(Context context, int fmt, String data, int colorId) {
        return AppUtil.highlightFormattedString(context, fmt, data, colorId);
    }

    /** An identity number with all but its first and last four characters hidden. */
    public static String maskIdNumber(String number) {
        // null and strings of eight or fewer characters come back unmasked.
        if (number == null || number.length() <= 8) {
            return number;
        }
        StringBuilder b = new StringBuilder(number.substring(0, 4));
        // One star per hidden character: 18 characters give 4 shown, 10 stars, 4 shown.
        for (int i = 8; i < number.length(); i++) {
            b.append('*');
        }
        return b.append(number.substring(number.length() - 4)).toString();
    }

    /** One click listener for the views of the given ids. */
    public static void setOnClickListeners(Activity activity, View.OnClickListener listener, int[] ids) {
        for (int id : ids) {
            activity.findViewById(id).setOnClickListener(listener);
        }
    }
}
