/*
 * Resolves two channel strings, a name under UMENG_CHANNEL and a value under CHANNEL_VALUE, from a
 * payload stored at the end of the installed APK. Lookups go to the static in-memory caches first,
 * then to default shared preferences, then to the APK file. A value found in the APK is written to
 * preferences and to the cache. If every source is empty, the caller's default is returned and
 * nothing is stored.
 */
package com.hk515.patient.activity.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hk515.patient.common.messages.ValidationMessages;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用于从apk中读取渠道信息的工具类（ChannelName:ChannelValue）
 * <p>
 */
public class ChannelUtil {

	/** apk 末尾的标识 */
	private static final byte[] emptyBytes = {};
	/** 渠道值的缓存 ChannelName 当前使用 umeng_channel */
	private static String umengChannelCache = "";
	/** 渠道值的缓存 ChannelValue */
	private static String channelValueCache = "";

	/**
	 * 获取渠道号
	 * 
	 * @param context 上下文
	 * @return 渠道号
	 */
	public static String getChannel(Context context) {
		return getChannelValue(context, "");
	}

	/**
	 * 获取友盟渠道名称
	 */
	public static String getUmengChannel(Context context) {
		return ChannelUtil.getUmengChannelValue(context, "examplebrand");
	}

	/**
	 * 获取渠道号
	 * 
	 * @param context 上下文
	 * @param defaultValue 默认值
	 * @return 渠道号
	 */
	public static String getChannelValue(Context context, String defaultValue) {
		return resolveChannel(context, "CHANNEL_VALUE", defaultValue);

	}

	/**
	 * 获取友盟的渠道名称
	 * 
	 * @param context 上下文
	 * @param defaultValue 默认值
	 * @return 渠道名称
	 */
	public static String getUmengChannelValue(Context context, String defaultValue) {
		return resolveChannel(context, "UMENG_CHANNEL", defaultValue);
	}

	/**
	 * 优先从缓存去取，缓存没有从preference取，都没有的话从apk里面取
	 * 
	 * @param context 上下文
	 * @param channelType 渠道的类型
	 * @param defaultValue 默认值
	 * @return 渠道值
	 */
	private static String resolveChannel(Context context, String channelType, String defaultValue) {
		// Only the two keys are passed by the public getters; a non-empty value for any other type
		// would make cacheChannel throw IllegalArgumentException.
		String resultValue = "";
		// 取渠道
		if ("UMENG_CHANNEL".equals(channelType)) {
			resultValue = umengChannelCache;
		} else if ("CHANNEL_VALUE".equals(channelType)) {
			resultValue = channelValueCache;
		}

		// 在缓存中没有取到，去preference 中取
		if (!TextUtils.isEmpty(resultValue)) {
			// 缓存
			cacheChannel(resultValue, channelType);
		} else {
			// 在preference中取
			resultValue = readChannelFromPrefs(context, channelType);
			if (!TextUtils.isEmpty(resultValue)) {
				// 缓存
				cacheChannel(resultValue, channelType);
			} else {
				// 如果缓存中和preference 中都取不到，在读取apk里面的渠道号
				resultValue = readChannelFromApk(context, channelType);
				// The default is never cached, so when the APK yields nothing the file is read
				// again on every call.
				if (!TextUtils.isEmpty(resultValue)) {
					// 保存到preference和缓存中
					saveChannelToPrefs(context, resultValue, channelType);
					cacheChannel(resultValue, channelType);
				} else {
					// 给默认值
					resultValue = defaultValue;
				}
			}
		}

		return resultValue;
	}

	/**
	 * 在preference中取渠道号
	 * 
	 * @param context 上下文
	 * @param type 类型
	 * @return 渠道的名称
	 */
	private static String readChannelFromPrefs(Context context, String type) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored value counts only when the int preference VERSION_CODE equals 251; otherwise
		// "" is returned and the caller falls through to reading the APK.
		int versionCode = prefs.getInt("VERSION_CODE", -1);

		AppLogger.info("BuildConfig VersionCode = " + versionCode);

		// 判断版本
		if (251 == versionCode) {
			return prefs.getString(type, "");
		} else {
			return "";
		}
	}

	/**
	 * 直接从apk中读取渠道
	 * 
	 * @param context 上下文
	 * @return 渠道名称
	 */
	private static String readChannelFromApk(Context context, String type) {
		// Reads the APK's tail, laid out backwards from the end as a marker, then a 2-byte
		// little-endian length, then that many UTF-8 payload bytes.
		String channelValues = "";
		String archiveFilePath = context.getApplicationInfo().sourceDir;
		RandomAccessFile randomAccessFile = null;
		try {
			randomAccessFile = new RandomAccessFile(new File(archiveFilePath), "r");
			long fileLength = randomAccessFile.length();

			byte[] beed = new byte[emptyBytes.length];
			long magicLength = fileLength - emptyBytes.length;
			randomAccessFile.seek(magicLength);
			randomAccessFile.readFully(beed);

			if (matchesMagic(beed)) {
				// 开始读取渠道号
				long start = (magicLength - 2);
				randomAccessFile.seek(start);
				byte[] lengthBytes = new byte[2];
				randomAccessFile.readFully(lengthBytes);
				short payloadLength = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN)
						.getShort(0);
				// The length is a signed short, so stored values of 0x8000 and above read as
				// negative and, like zero, leave the payload unread.
				if (payloadLength > 0) {
					randomAccessFile.seek((start - payloadLength));
					byte[] payload = new byte[payloadLength];
					randomAccessFile.readFully(payload);
					channelValues = new String(payload, "UTF-8");
				}

			}

		} catch (IOException e) {
			// Any read failure is logged and leaves channelValues empty, so the method returns "".
			AppLogger.error("", e);
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					AppLogger.error("", e);
				}
			}
		}

		if (StringUtils.isNotEmpty(channelValues)) {
			// The payload must split on ':' into exactly two parts. "abc:123" gives "abc" for
			// UMENG_CHANNEL and "123" for CHANNEL_VALUE, while "abc" or "a:b:c" give "".
			String[] temp = channelValues.split(":");
			if (temp.length == 2) {
				if ("UMENG_CHANNEL".equals(type)) {
					return temp[0];
				} else if ("CHANNEL_VALUE".equals(type)) {
					return temp[1];
				} else {
					AppLogger.warn("ChannelUtil 未知的渠道类型");
				}
			}
		}

		return "";
	}

	private static void saveChannelToPrefs(Context context, String channelStr, String type) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(type, channelStr);
		editor.putInt(type + "_VERSION_CODE", 251);
		editor.apply();
	}

	private static void cacheChannel(String channel, String type) {
		if ("UMENG_CHANNEL".equals(type)) {
			umengChannelCache = channel;
		} else if ("CHANNEL_VALUE".equals(type)) {
			channelValueCache = channel;
		} else {
			throw new IllegalArgumentException("类型值不合法");
		}
	}

	/**
	 * True only when the read bytes match the marker byte for byte; a length difference is
	 * rejected before the loop.
	 */
	private static boolean matchesMagic(byte[] beed) {
		if (beed.length != emptyBytes.length) {
			return false;
		}
		for (int i = 0; i < emptyBytes.length; i++) {
			if (beed[i] != emptyBytes[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the resolved UMENG_CHANNEL name, which falls back to "examplebrand", equals one of
	 * the listed codes; the name is resolved again for each element.
	 */
	public static boolean isChannelInList(Context context) {
		boolean flag = false;
		String[] channelNames = ValidationMessages.ChannelCodes.channelCodes;
		for (String name : channelNames) {
			if (getUmengChannel(context).equals(name)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
}
