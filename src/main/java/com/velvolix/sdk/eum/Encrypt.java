/*
 * Turns a string into bytes by the chosen mode. AES and DES use the crypto helpers, BASE64 returns
 * the bytes of the encoded string, and NO_ENCRYPT uses plain getBytes.
 */
package com.velvolix.sdk.eum;

import com.velvolix.sdk.utils.crypto.AesUtils;
import com.velvolix.sdk.utils.crypto.Base64Utils;
import com.velvolix.sdk.utils.crypto.DesUtils;

public class Encrypt {
	public enum Mode {
		AES, BASE64, DES, NO_ENCRYPT
	}

	public static byte[] encrypt(Mode mode, String text) {
		byte[] result;
		switch (mode) {
		case NO_ENCRYPT:
			result = text.getBytes();
			break;
		case DES:
			result = DesUtils.encrypt(text);
			break;
		case AES:
			result = AesUtils.encrypt(text);
			break;
		case BASE64:
			result = Base64Utils.encode(text).getBytes();
			break;
		default:
			// Every enum constant has its own case. This branch falls back to plain bytes in the
			// platform default charset.
			result = text.getBytes();
			break;
		}

		return result;
	}

}
