/*
 * Formats the current time with one of four fixed patterns chosen by an integer code, returning an
 * empty string for any other code.
 */
package com.dravelin.facelivedetection.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	/**
	 * 根据类型，获取不同格式的当前时间
	 * @param type 格式类型 0-3
	 * @return 格式化后的当前时间，类型未知时返回空串
	 */
	public static String getDateFormat(int type) {
		// A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		// threads.
		SimpleDateFormat format = null;
		switch(type){
			case 0:
				format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
				break;
			case 1:
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				break;
			case 2:
				format = new SimpleDateFormat("yyyyMMddHHmmss");
				break;
			case 3:
				// Lowercase "sss" is seconds again, zero-padded to three digits, not milliseconds.
				format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss:sss");
				break;
			default:
				break;
		}
		
		return format == null?"":format.format(new Date());
	}
}
