package com.network.http;

import com.network.common.IoUtils;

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
            gzip.finish();
            output = out.toByteArray();
            IoUtils.close(gzip);
            IoUtils.close(out);
        }
        return output;
    }
}
