/*
 * Validates 18-character resident ID numbers and reads the birth date, gender digit and age from
 * them. isValidIdCard checks length, then the digit prefix, the birth date and the check
 * character, in that order. The order matters: the later checks parse characters within the first
 * 17 with Integer methods that throw on non-digits. getBirthDate produces a yyyy-MM-dd string that
 * getAgeYears reads at fixed offsets.
 */
package com.hk515.patient.common.utils.tools;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 身份证工具类
 */
public class IdCardUtils {

    /**
     * 是否合法的身份证ID
     */
    public static boolean isValidIdCard(String id) {
        // A null id throws NullPointerException, and only 18-character input is accepted, so
        // 15-character numbers never validate here even though getBirthDate and getGenderFlag
        // handle them.
        if (id.length() != 18)
            return false;
        return isNumericPrefix(id) && isValidBirthDate(id) && isValidCheckCode(id);
    }

    /**
     * 前17位必须是数字
     */
    public static boolean isNumericPrefix(String id) {
        char[] ch = id.substring(0, 17).toCharArray();
        for (char aCh : ch) {
            if (!(aCh >= '0' && aCh <= '9')) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取性别标识：性别位（18位证件为倒数第二位，15位证件为最后一位）为偶数返回1，否则返回0
     */
    public static int getGenderFlag(String id) {
        // Example: an 18-character id whose 17th character is '4' returns 1, and '7' returns 0; a
        // non-digit there throws NumberFormatException.
        return Integer.parseInt(String.valueOf((id.length() == 18) ? id.charAt(id.length() - 2) : id.charAt(id.length() - 1))) % 2 == 0 ? 1 : 0;
    }

    /**
     * 获取出生日期： 由于老的身份证是15位，七八位为出生年份(二位数), 九十位为出生月份, 十一位二位为出生日期,
     * 新的身份证是18位，七八九十位为出生年份(四位数), 十一二位为出生月份, 十三四位为出生日期.
     */
    public static String getBirthDate(String value) {
        if (value.length() == 18)
            return value.substring(6, 10) + "-" + value.substring(10, 12) + "-"
                    + value.substring(12, 14);
        else
            return "19" + value.substring(6, 8) + "-" + value.substring(8, 10)
                    + "-" + value.substring(10, 12);
    }

    /**
     * 从最后一位数字即为校验码，可用ISO 7064:1983.M O D 1 1 - 2校验方式进行验算推知。前17位分别乘以不同的系数。
     * 从第1到17位的系数分别为：7－9－10－5－8－4－2－1－6－3－7－9－10－5－8－4－2
     * 将这17位数字和系数相乘的结果相加
     * 用加出来和除以1 1，余数只可能有：0－1－2－3－4－5－6－7－8－9－10这11个数字。
     */
    public static boolean isValidCheckCode(String id) {
        boolean result = false;
        int wi[] = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String vaCode[] = {"1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2"};
        int totalNum = 0;
        for (int i = 0; i < 17; i++) {
            String temp = id.charAt(i) + "";
            // Example: seventeen '1' digits add up to the weight total 100, 100 % 11 = 1 selects
            // "0", so the 18th character must be '0'. The comparison is exact, so only an
            // uppercase X matches the X case.
            totalNum += Integer.parseInt(temp) * wi[i];
        }

        Character phone = vaCode[totalNum % 11].charAt(0);

        if (phone == id.charAt(17)) {
            result = true;
        }
        return result;
    }

    /**
     * 是否合法日，20140630
     */
    public static boolean isValidBirthDate(String value) {
        // The month comes from characters 10-11 and must be a key of MONTH_DAYS; February maps to
        // null, so containsKey passes and the null maxDay sends it to the leap-year branch.
        if (!MONTH_DAYS.containsKey(value.substring(10, 12))) {
            return false;
        }

        String day = value.substring(12, 14);
        Integer maxDay = MONTH_DAYS.get(value.substring(10, 12));
        Integer year = Integer.valueOf(value.substring(6, 10));
        // Leap years are those divisible by 4 but not by 100, or divisible by 400, so year 2000
        // allows day 29 in February while 1900 allows only 28.
        if (maxDay != null) {
            if (Integer.valueOf(day) > maxDay || Integer.valueOf(day) < 1) {
                return false;
            }
        } else {
            // Feburary
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                if (Integer.valueOf(day) > 29 || Integer.valueOf(day) < 1) {
                    return false;
                }
            } else {
                if (Integer.valueOf(day) > 28 || Integer.valueOf(day) < 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Maps a two-digit month string to its day count; "02" holds null so February is decided by
     * the leap-year rule in isValidBirthDate.
     */
    private static HashMap<String, Integer> MONTH_DAYS = new HashMap<String, Integer>();

    static {
        MONTH_DAYS.put("01", 31);
        MONTH_DAYS.put("02", null);
        MONTH_DAYS.put("03", 31);
        MONTH_DAYS.put("04", 30);
        MONTH_DAYS.put("05", 31);
        MONTH_DAYS.put("06", 30);
        MONTH_DAYS.put("07", 31);
        MONTH_DAYS.put("08", 31);
        MONTH_DAYS.put("09", 30);
        MONTH_DAYS.put("10", 31);
        MONTH_DAYS.put("11", 30);
        MONTH_DAYS.put("12", 31);
    }

    /**
     * 获取年龄
     */
    public static int getAgeYears(String birthDay) {
        Calendar cal = Calendar.getInstance();
        int yearNow = cal.get(Calendar.YEAR); // 得到年
        int monthNow = cal.get(Calendar.MONTH) + 1;// 得到月，因为从0开始的，所以要加1
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);// 得到天

        // Expects yyyy-MM-dd as produced by getBirthDate, read at offsets 0-3, 5-6 and 8-9.
        int yearBirth = Integer.parseInt(birthDay.substring(0, 4));
        int monthBirth = Integer.parseInt(birthDay.substring(5, 7));
        int dayOfMonthBirth = Integer.parseInt(birthDay.substring(8, 10));

        int age = yearNow - yearBirth;

        if (age != 0) {// 年龄不为0，说明不是同年
            // Example: a year difference of 34 with the birth month still ahead this year gives
            // 33.
            if (monthNow < monthBirth || (monthNow == monthBirth && dayOfMonthNow <= dayOfMonthBirth)) {
                // 周岁减1,月份小证明没有到那个月，天小证明还没到那天
                age--;
            }
        } else {
            // A birth year equal to the current year gives 0 without any month check.
            age = 0;
        }

        return age;
    }

    /**
     * 成年人判断
     */
    public static boolean isAdult(String idCardNumber) {
        // The threshold is an age above 14 as computed by getAgeYears, and isMinor is its exact
        // complement.
        return getAgeYears(idCardNumber) > 14;
    }

    /**
     * 未成年人判断
     */
    public static boolean isMinor(String idCardNumber) {
        return getAgeYears(idCardNumber) <= 14;
    }

}
