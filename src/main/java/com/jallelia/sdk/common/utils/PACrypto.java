/*
 * Wraps native AES routines from the "paf" library, which is loaded when the class is first used,
 * with a fixed IV. Text is zero-padded to a multiple of 16 bytes before the native call. After
 * decryption, trailing zero bytes are stripped to recover the text.
 */
package com.jallelia.sdk.common.utils;

import java.io.UnsupportedEncodingException;

public class PACrypto {
	static {
		System.loadLibrary("paf");
	}
	
	public static final byte[] AES_IV = new byte[] { 0x35, 0x35, 0x43, 0x39, 0x33, 0x30, 0x44, 0x38, 0x32, 0x37, 0x42, 0x44, 0x41, 0x42, 0x46, 0x44 };
	
	private native boolean aesEncrypt(byte[] cleartext, byte[] ciphertext, String aesKey, byte[] iv_);
	public native boolean aesDecrypt(byte[] ciphertext, byte[] cleartext, String aesKey, byte[] iv_);
	public native void test();
	
	/**
	 * The message is encoded with the platform default charset. For example, 20 bytes get 12 zeros
	 * appended to make 32, while 16 or 32 bytes pass unchanged. The native call's boolean result
	 * is not checked, so the returned array always has the padded length.
	 */
	public byte[] encrypt(String message, String aesKey){
		byte[] paddedByte = message.getBytes();
    	
    	byte[] cleartext;
    	int length = paddedByte.length;
    	if((length % 16) != 0){
    		cleartext = new byte[length + (16 - (length % 16))];
    		System.arraycopy(paddedByte, 0, cleartext, 0, length);
    	}else{
    		cleartext = paddedByte;
    	}
    	byte[] ciphertext = new byte[cleartext.length];
		aesEncrypt(cleartext, ciphertext, aesKey, AES_IV);
		return ciphertext;
	}
	
	/**
	 * Returns "" when the native call reports failure.
	 */
	public String decrypt(byte[] message, String aesKey){
		byte[] paddedByte = message;
        
    	byte[] ciphertext;
    	int length = paddedByte.length;
    	if((length % 16) != 0){
    		ciphertext = new byte[length + (16 - (length % 16))];
    		System.arraycopy(paddedByte, 0, ciphertext, 0, length);
    	}else{
    		ciphertext = paddedByte;
    	}
    	byte[] cleartext = new byte[ciphertext.length];
        boolean aesJniResult = aesDecrypt(ciphertext, cleartext, aesKey, AES_IV);
		
		if(aesJniResult){
			length = cleartext.length;
			int lpos = length;
			// Scans back for the last non-zero byte. In a 32-byte buffer whose last non-zero byte
			// is at index 19, lpos becomes 20 and only those 20 bytes are decoded.
			for(int pos = length - 1; pos > -1; pos--){
				if(cleartext[pos] != 0){
					lpos = pos + 1;
					break;
				}
			}
			
			String output = "";
			try {
				output = new String(cleartext, 0, lpos, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			
			return output;
		}
		return "";
	}
	
	
}
