/*
 * Formats a Date with a caller-supplied SimpleDateFormat pattern and keeps the last formatter
 * built in a public static field.
 */
package com.hk515.patient.common.utils.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * DateUtil类，主要解决时间处理的工具类
 */
public class DateUtil
{
	/** DateFormat格式化类 */
	public static DateFormat dateFormat = null;

	/** Date类变量 */
	public static Date date = null;

	/** Calendar类变量 */
	public static Calendar calendar = null;


	/**
	 * formatDate 格式化日期
	 *
	 * @param onDate
	 *            onDate
	 * @param pattern
	 *            pattern
	 * @return 返回格式化后的字符串
	 */
	public static String formatDate(Date onDate, String pattern)
	{
    	// Stays "" for a null date, or when an invalid pattern or a format error throws and is
    	// swallowed.
    	String result = "";
		try
		{
			if (onDate != null)
			{
				// A new formatter is built on every call and overwrites the shared static
				// dateFormat field.
				dateFormat = new SimpleDateFormat(pattern);
				result = dateFormat.format(onDate);
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}


}
