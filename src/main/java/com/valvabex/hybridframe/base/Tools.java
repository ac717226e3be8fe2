/*
 * Static helpers: uppercase hexadecimal MD5 digests of files and strings via Guava hashing, and an
 * OkHttp client factory with fixed timeouts.
 */
package com.valvabex.hybridframe.base;

import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Tools {
    public static String getFileMD5(File file) {
        // Returned as-is when reading the file throws IOException, so callers get an empty string
        // instead of an exception.
        String md5 = "";
        try {
            md5 = Files.hash(file, Hashing.md5()).toString().toUpperCase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return md5;
    }
    public static String getFileMD5(String filePath) {
        return getFileMD5(new File(filePath));
    }

    public static String getStringMD5(String origin){
        Hasher hasher = Hashing.md5().newHasher();
        // Encodes as UTF-8 before hashing, so the same text yields the same 32-character digest
        // whatever the device's default charset.
        hasher.putString(origin, Charset.forName("utf-8"));
        return hasher.hash().toString().toUpperCase();
    }

    public static OkHttpClient newDefaultOkHttpClient() {
        // Each call builds a new client with 30-second connect, write and read timeouts.
        OkHttpClient client = new OkHttpClient();
        client = client.newBuilder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
        return client;
    }
}
