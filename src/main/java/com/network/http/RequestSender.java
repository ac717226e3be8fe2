/*
 * Frames a payload into a length-prefixed binary packet with an app and device header, optionally
 * gzips it, and POSTs it to ApiUrls.POST_URL through HttpClientManager. The outcome is reported
 * through ResultCallback. Status 200 or 400 calls onSuccess. Any other status HttpClientManager
 * passes through, and any exception, calls onResult(null).
 */
package com.network.http;

import com.config.FeatureFlags;
import com.device.SystemInfo;
import com.network.AppInfo;
import com.network.Logger;
import com.network.common.ApiUrls;
import com.network.http.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class RequestSender {
    // Encodes the int as two UTF-16BE chars, giving four big-endian bytes.
    public static byte[] intToBytes (int n) {
        // The char cast cuts each half to 16 bits; e.g. n = 300 (0x0000012C) gives chars 0x0000
        // and 0x012C and bytes 00 00 01 2C.
        int code1 = (short) ((n & 0xFFFF0000) >> 16);
        short code2 = (short) (n & 0xFFFF);
        String code = ((char) code1) + "" + ((char) code2);
        byte[] ret = null;
        try {
            ret = code.toString().getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * The packet holds four length bytes, a four-byte header length, the header text in the
     * platform default charset, then the content. For example, a 20-byte header and 100-byte
     * content give 4 + 4 + 20 + 100 = 128 bytes.
     */
    private byte[] buildPacket(byte[] content) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // four bytes reserved for the total packet length, filled in by send()
        bos.write(0);
        bos.write(0);
        bos.write(0);
        bos.write(0);

        StringBuilder builder = new StringBuilder();

        try {
            builder.append("");
            builder.append("");
            builder.append(AppInfo.getAppName());
            builder.append("");
            builder.append("");
            builder.append("");
            builder.append(SystemInfo.getDeviceInfo());
            builder.append("");
            builder.append("");
            builder.append("");
            builder.append("1");
            builder.append("");
            // The length and the body come from the same getBytes call, so the prefix matches the
            // bytes written.
            bos.write(intToBytes(builder.toString().getBytes().length));
            bos.write(builder.toString().getBytes());
            bos.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }


    public void send(byte[] content, final ResultCallback callback) {
        byte[] data = buildPacket(content);

        // The total counts the four length bytes themselves and is taken before gzip, so it
        // describes the uncompressed packet.
        byte[] dataLen = intToBytes(data.length);

        data[0] = dataLen[0];
        data[1] = dataLen[1];
        data[2] = dataLen[2];
        data[3] = dataLen[3];

        HttpClientManager client = null;

        try {
            client = new HttpClientManager();
            client.initClient();

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "*/*");
            headers.put("Connection", "Close");

            // If compression throws, the uncompressed packet is sent and no Content-Encoding
            // header is added.
            if (FeatureFlags.isGzipEnabled()) {
                try {
                    data = GzipUtils.compress(data);
                    headers.put("Content-Encoding", "gzip");
                } catch (IOException e) {
                }
            }
            ArrayList<String> reurnValue = (ArrayList<String>) client.send("POST", ApiUrls.POST_URL, data, headers, new HttpClientManager.EntityHandler() {

                @Override
                public Object handleEntity(HttpEntity entity, int statusCode) {
                    return handleResponse(entity, statusCode);
                }

                public ArrayList<String> handleResponse(HttpEntity entity, int statusCode) {
                    Logger.error("", "HttpResponseContentHandler code " + statusCode);

                    // Status 400 is reported as success just like 200; the other statuses that
                    // HttpClientManager passes through end in onResult(null).
                    if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_BAD_REQUEST) {
                        callback.onSuccess();
                    } else {
                        Logger.error("", "Http error code fail");
                        callback.onResult(null);
                    }

                    // The handler returns null on every path, so the result of send is always null
                    // and only the callback carries the outcome.
                    return null;
                }
            });
        } catch (Exception e) {

            Logger.error("", "Http exception fail");
            // Reached for wrapped network errors and for statuses HttpClientManager rejects, e.g.
            // 404.
            callback.onResult(null);
        }
    }




}
