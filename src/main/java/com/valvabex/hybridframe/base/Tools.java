package com.valvabex.hybridframe.base;

import com.google.common.hash.f;
import com.google.common.hash.g;
import com.google.common.io.i;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.t;

public class Tools {
    /**
     * Returns an uppercase hex digest, or "" when the file cannot be read.
     */
    public static String getFileMD5(File file) {
        String md5 = "";
        try {
            md5 = i.a(file, g.a()).toString().toUpperCase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5;
    }
    public static String getFileMD5(String filePath) {
        return getFileMD5(new File(filePath));
    }

    public static String getStringMD5(String origin){
        f hasher = g.a().newHasher();
        // Hashed as UTF-8, so the result is the same on every device's default charset.
        hasher.a(origin, Charset.forName("utf-8"));
        return hasher.a().toString().toUpperCase();
    }

    /**
     * Builds a client with all three timeouts set to 30 seconds.
     */
    public static t newDefaultOkHttpClient() {
        t client = new t();
        client = client.x().a(30, TimeUnit.SECONDS).c(30, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS).a();
        return client;
    }
}
