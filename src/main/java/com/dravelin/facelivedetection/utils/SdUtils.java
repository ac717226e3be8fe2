package com.dravelin.facelivedetection.utils;

import android.os.Environment;

public class SdUtils {
	/** 外部存储已挂载可写。 */
	public static boolean isSDCardEnable() {
		// Only MEDIA_MOUNTED counts; a read-only mount is a different state and gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
