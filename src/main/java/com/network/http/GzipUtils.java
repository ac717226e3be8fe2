/*
 * Gzip-compresses a byte array in memory, returning null or empty input unchanged.
 */
package com.network.http;

import com.hk515.patient.common.utils.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    public static byte[] compress(byte[] data) throws IOException {
        byte[] output = data;
        if ((data != null) && (data.length != 0)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the gzip trailer, so the buffer is complete before toByteArray copies
            // it.
            gzip.finish();
            output = out.toByteArray();
            FileUtils.closeQuietly(gzip);
            FileUtils.closeQuietly(out);
        }
        return output;
    }
}
