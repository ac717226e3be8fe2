/*
 * Static string helpers used across screens: null-tolerant emptiness and display text, validation
 * by precompiled regular expressions, masking of phone numbers, names and card numbers, 3DES
 * encryption that turns every failure into an empty string, and coloured or clickable spans for
 * TextViews. Most methods treat null as empty instead of throwing. Several public names forward to
 * one shared implementation.
 */
package com.hk515.patient.common.utils.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.hk515.b.util.TripleDesUtil;
import com.hk515.patient.common.utils.log.AppLogger;

import java.util.regex.Pattern;


/**
 * 字符串判断、校验、脱敏、高亮
 */
public class StringUtils {

    /**
     * Eleven digits: a 1, a second digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches one character of the basic CJK Unified Ideographs range; it is used with find(), so
     * a single such character is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    /** 空白、非 ASCII 字符和 ' " < > \ */
    private static final Pattern ILLEGAL_CHAR = Pattern.compile("[^\\x21-\\x7E]|['\"<>\\\\]");
    /** 手机号、邮箱或用户名：字母、数字、_ @ . - */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_@.\\-]+$");
    /** 中文或英文姓名，可含间隔号与空格 */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z][\\u4e00-\\u9fa5A-Za-z·• ]{0,18}[\\u4e00-\\u9fa5A-Za-z]$");
    /**
     * Optional minus sign, digits, and an optional fraction; "1.", ".5", "+1" and "1e3" do not
     * match.
     */
    private static final Pattern NUMERIC = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    /* ---------------- 判空与显示 ---------------- */

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * null 为 ""，其他为 toString()
     */
    public static String safeString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * 显示用文字：null 与 "null" 为 ""，其他去掉首尾空白
     */
    public static String toDisplayText(String s) {
        // Both the check and the result use the trimmed text, so "  null " also yields "".
        return s == null || "null".equals(s.trim()) ? "" : s.trim();
    }

    public static String formatDisplayName(String name) {
        return toDisplayText(name);
    }

    /**
     * 去掉全部空白字符；null 与 "null" 为 ""
     */
    public static String clean(String s) {
        // Removes spaces, tabs and line breaks anywhere in the text; e.g. " 138 0013 " becomes
        // "1380013".
        return toDisplayText(s).replaceAll("\\s+", "");
    }

    /**
     * 超过 maxLength 个字时截断并加 "..."
     */
    public static String truncate(String s, int maxLength) {
        s = nullToEmpty(s);
        // Cuts to exactly maxLength characters before appending, so the result is maxLength + 3
        // long; e.g. maxLength 4 turns "abcdef" into "abcd...". Text of maxLength characters or
        // fewer is returned as is.
        return s.length() > maxLength ? s.substring(0, maxLength) + "..." : s;
    }

    /* ---------------- 校验 ---------------- */

    public static boolean containsChinese(String s) {
        return s != null && CHINESE.matcher(s).find();
    }

    public static boolean containsIllegalChar(String s) {
        return s != null && ILLEGAL_CHAR.matcher(s).find();
    }

    /**
     * 长度在 [min, max] 之内
     */
    public static boolean isLengthBetween(String s, int min, int max) {
        // null counts as length 0, so it passes whenever min is 0.
        int length = s == null ? 0 : s.length();
        return length >= min && length <= max;
    }

    /**
     * 长度不在 [min, max] 之内
     */
    public static boolean isLengthOutOfRange(String s, int min, int max) {
        return !isLengthBetween(s, min, max);
    }

    /**
     * 11 位手机号
     */
    public static boolean isMobileNumber(String s) {
        return s != null && MOBILE.matcher(s.trim()).matches();
    }

    public static boolean isValidMobile(String s) {
        return isMobileNumber(s);
    }

    public static boolean isValidPhone(String s) {
        return isMobileNumber(s);
    }

    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    public static boolean isValidAccount(String s) {
        return s != null && ACCOUNT.matcher(s).matches();
    }

    /**
     * 2-20 个字的中文或英文姓名
     */
    public static boolean isValidName(String s) {
        // The input is trimmed first; the first and last characters must be letters or CJK
        // characters, and dots or spaces may appear only between them.
        return s != null && NAME.matcher(s.trim()).matches();
    }

    /* ---------------- 脱敏与格式 ---------------- */

    /**
     * 138****5678
     */
    public static String maskMobile(String mobile) {
        return AppUtil.maskMiddleDigits(mobile);
    }

    public static String maskMobileNumber(String mobile) {
        return AppUtil.maskMiddleDigits(mobile);
    }

    /**
     * 姓名只显示首尾字：张* / 张*丰；已脱敏（含 *）的文字原样返回
     */
    public static String maskName(String name) {
        // null, single characters and text that already contains '*' come back unchanged, so
        // masking twice changes nothing.
        if (name == null || name.length() < 2 || name.indexOf('*') >= 0) {
            return name;
        }
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        // Keeps the first and last characters and stars out the rest; e.g. a 4-character name
        // becomes its first character, "**", then its last character.
        return name.charAt(0) + stars(name.length() - 2) + name.charAt(name.length() - 1);
    }

    /**
     * 身份证号保留前 4 位与后 4 位
     */
    public static String maskIdCard(String idCard) {
        return maskKeep(idCard, 4, 4);
    }

    /**
     * 其他证件号保留前 2 位与后 2 位
     */
    public static String maskCardNumber(String cardNumber) {
        return maskKeep(cardNumber, 2, 2);
    }

    /**
     * 提交用的证件号：去掉空白，末位 x 转为大写
     */
    public static String formatIdCard(String idCard) {
        // toUpperCase applies to every letter in the number, not only to a trailing x.
        return idCard == null ? "" : idCard.replaceAll("\\s+", "").toUpperCase();
    }

    /**
     * Text no longer than head + tail is returned unmasked; otherwise every middle character
     * becomes '*'. E.g. an 18-character ID with 4 and 4 shows 4 characters, 10 stars and 4
     * characters.
     */
    private static String maskKeep(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) {
            return s;
        }
        return s.substring(0, head) + stars(s.length() - head - tail) + s.substring(s.length() - tail);
    }

    private static String stars(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    /* ---------------- 加解密（3DES，与 TripleDesUtil 同一密钥，Base64 文字） ---------------- */

    /**
     * @return 密文；失败时为 ""
     */
    public static String encrypt(String plain) {
        try {
            // A null plain text is encrypted as the empty string.
            return TripleDesUtil.encrypt(nullToEmpty(plain));
        } catch (Exception e) {
            // Any exception is logged and mapped to "", so callers must treat an empty result as
            // failure.
            AppLogger.logException("encrypt", e);
            return "";
        }
    }

    /**
     * @return 明文；失败时为 ""
     */
    public static String decrypt(String encrypted) {
        try {
            return TripleDesUtil.decrypt(encrypted);
        } catch (Exception e) {
            // An empty result can come from a failed decryption as well as from an empty plain
            // text.
            AppLogger.logException("decrypt", e);
            return "";
        }
    }

    /* ---------------- 高亮与可点击文字 ---------------- */

    /**
     * text 中 [start, end) 一段改为 color 色
     */
    public static CharSequence getColoredText(String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start and end must satisfy 0 <= start <= end <= text length, or setSpan throws;
        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto text inserted at either edge.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static CharSequence highlight(String text, int color, int start, int end) {
        return getColoredText(text, color, start, end);
    }

    /**
     * text 中每个关键字的每一处都改为 color 色；空关键字跳过
     */
    public static CharSequence highlight(String text, String[] keys, int color) {
        // The span is built from the null-safe text, so a null text still returns an empty span.
        SpannableString span = new SpannableString(nullToEmpty(text));
        if (text == null || keys == null) {
            return span;
        }
        for (String key : keys) {
            if (isEmpty(key)) {
                continue;
            }
            int index = text.indexOf(key);
            while (index >= 0) {
                span.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes after the whole match, so occurrences never overlap: key "aa"
                // in "aaa" colours only positions 0 to 2.
                index = text.indexOf(key, index + key.length());
            }
        }
        return span;
    }

    /**
     * 用 data 填入格式字符串 fmt，并把 data 改为 colorId 色
     */
    public static CharSequence formatHighlight(Context context, int fmt, String data, int colorId) {
        return AppUtil.highlightFormattedString(context, fmt, data, colorId);
    }

    public static CharSequence highlightKeyword(Context context, int fmt, String data, int colorId) {
        return AppUtil.highlightFormattedString(context, fmt, data, colorId);
    }

    public static CharSequence formatColored(Context context, int fmt, String data, int colorId) {
        return AppUtil.highlightFormattedString(context, fmt, data, colorId);
    }

    /**
     * 把 text 写到 view，其中第一处 clickText 改为 color 色（无下划线）并可点击
     */
    public static void setClickableText(String text, final ClickListener listener, TextView view,
                                        String clickText, final int color) {
        SpannableString span = new SpannableString(text);
        // Only the first occurrence becomes clickable; an empty or absent clickText leaves start
        // at -1, and the text is set without a span.
        int start = isEmpty(clickText) ? -1 : text.indexOf(clickText);
        if (start >= 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding the draw state replaces the default link colour and underline
                    // with the given colour and no underline.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, start + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so it
            // is set together with the span.
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setText(span);
    }

    // formatText: text for a multi-line TextView (the oldest version's notices and about text):
    // full-width spaces and ASCII-range full-width characters become half-width, so lines wrap evenly.
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    // createAuthCode: the oldest version's on-screen check code, four random digits.
    public static String createAuthCode() {
        // nextInt(9000) yields 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits with no leading zero.
        return String.valueOf(1000 + new java.util.Random().nextInt(9000));
    }

    /** After a login in the oldest version's screens: the push alias becomes the user's id. */
    public static void onUserLogin(android.content.Context context, long userId) {
        // The alias is the decimal user id, and an empty tag set is passed with it.
        cn.jpush.android.api.JPushInterface.setAliasAndTags(context, String.valueOf(userId), new java.util.HashSet<String>());
    }

    /** The oldest version's name for AppUtil.isNetworkUnavailable. */
    public static boolean isNetworkUnavailable(android.content.Context context) {
        return AppUtil.isNetworkUnavailable(context);
    }

    /** The code the booking form shows and asks the user to type back: four digits. */
    public static String createValidateCode() {
        return createAuthCode();
    }

    /** Stores the user a reply returns (a login or a profile change) as the session's user. */
    public static void applyResponse(Context context, org.json.JSONObject user) {
        com.hk515.util.UserManager.getInstance(context).saveUserInfo(user);
    }

    /** The app's version name as the package manager reports it ("" when unknown). */
    public static String getVersionName(android.content.Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
