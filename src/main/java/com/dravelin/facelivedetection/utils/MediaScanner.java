/*
 * Asks the system media scanner to index one file with its MIME type, using the Context passed at
 * construction; no completion callback is given.
 */
package com.dravelin.facelivedetection.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** 让媒体库收录新存的照片。 */
public class MediaScanner {
	private final Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] {path}, new String[] {mimeType}, null);
	}
}
