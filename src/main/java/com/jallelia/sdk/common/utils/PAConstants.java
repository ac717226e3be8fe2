/*
 * Shared constants: the default dialog function name used by PADialogInfo, and the device ID file
 * name that PAUDIDUtil uses in both the private and external storage directories.
 */
package com.jallelia.sdk.common.utils;

public class PAConstants {
	
	public final static String SHOW_DIALOG = "dialog";
	public static String DEVICE_ID_FILE = ".deviceId";
}
