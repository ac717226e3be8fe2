/*
 * Static helpers that return uppercase hex MD5 digests (through Guava) of files, paths and UTF-8
 * strings, check the app's debuggable flag, and flatten a stack trace chain into one string. The
 * file helpers return an empty string on IOException instead of throwing.
 */
package com.valvabex.hybridframe.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class HashUtils {
	public static String hashFile(final File file) {
		String hashString;
		try {
			// Guava's hex form is lowercase, so the digest is uppercased to 32 characters A–F/0–9.
			hashString = Files.hash(file, Hashing.md5()).toString().toUpperCase();
		} catch (IOException e) {
			e.printStackTrace();
			hashString = "";
		}
		
		return hashString;
	}
	
	public static String hashFilePath(final String path) {
		String hashString;
		try {
			hashString = Files.hash(new File(path), Hashing.md5()).toString().toUpperCase();
		} catch (IOException e) {
			e.printStackTrace();
			hashString = "";
		}
		
		return hashString;
	}
	
	/**
	 * The string is encoded as UTF-8, so the digest does not depend on the platform's default
	 * charset.
	 */
	public static String hashString(final String str) {
		Hasher hasher = Hashing.md5().newHasher();
		hasher.putString(str, Charset.forName("utf-8"));
		
		return hasher.hash().toString().toUpperCase();
	}
	
	/**
	 * Returns false whenever the lookup fails, including on any Throwable.
	 */
	public static boolean isDebuggable(final Context context){   
	    boolean debuggable = false;
	    try{
	        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    }catch(PackageManager.NameNotFoundException e){
	    	e.printStackTrace();
	    } catch(Throwable e) {
	    	e.printStackTrace();
	    }
	    
	    return debuggable;
	}
	
	public static String stackTraceToString(final Throwable e) {
		// Joins each frame's text with no separator, then walks the cause chain and adds each
		// cause's frames; the exception class names and messages are left out.
		StringBuffer sb = new StringBuffer();
		StackTraceElement[] stackArray = e.getStackTrace();
		if (stackArray != null) {
			for (StackTraceElement element : stackArray) {
				sb.append(element.toString());
			}
		}
		Throwable cause = e.getCause();
		while (cause != null) {
			stackArray = cause.getStackTrace();
			if (stackArray != null) {
				for (StackTraceElement element : stackArray) {
					sb.append(element.toString());
				}
			}
			cause = cause.getCause();
		}
		return sb.toString();
	}
}
