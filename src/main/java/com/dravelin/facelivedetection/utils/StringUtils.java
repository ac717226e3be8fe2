/*
 * Treats blank text and the literal text null as absent, and turns comma lists of numbers into int
 * arrays.
 */
package com.dravelin.facelivedetection.utils;

/** 字符串与整数数组的小工具（配置中的动作、水印位置为逗号分隔的数字）。 */
public class StringUtils {
	public static boolean isNotNull(String s) {
		// " null " counts as absent, just like null or whitespace.
		return s != null && s.trim().length() > 0 && !"null".equals(s.trim());
	}

	public static boolean isStrEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** "0,2,1" -> {0,2,1}; 空串为空数组。 */
	public static int[] stringToInts(String s) {
		if (!isNotNull(s)) {
			return new int[0];
		}
		// split drops trailing empty parts, so "1,2," gives {1,2}.
		String[] parts = s.split(",");
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// "1,a" throws NumberFormatException, and so does "1,,2" on its empty middle part.
			out[i] = Integer.parseInt(parts[i].trim());
		}
		return out;
	}

	public static boolean isArrayContainInteger(int[] array, int value) {
		if (array != null) {
			for (int v : array) {
				if (v == value) {
					return true;
				}
			}
		}
		return false;
	}
}
