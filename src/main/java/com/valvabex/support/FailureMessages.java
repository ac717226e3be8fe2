/*
 * Builds one-line failure texts for logs and callbacks, each starting with the operation name and
 * " failed: " and followed by whichever of file path, url, response, exception text or hash pair
 * the overload takes. Overloads are picked by argument type, so a bare null where two overloads
 * fit, such as the url-and-response and url-and-exception forms, needs a cast.
 */
package com.valvabex.support;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * 错误消息构造帮助器
 */
public class FailureMessages {
    /**
     * E.g. "write stream" gives "write stream failed: File=/x/a.zip Exception=java.io.IOException:
     * ...".
     */
    public static String describeFailure(String operation, File file, Throwable err) {
        return operation + " failed: "
                + "File=" + file.getAbsolutePath()
                + " Exception=" + err.toString();
    }

    public static String describeFailure(String operation, Throwable err) {
        return operation + " failed: "
                + "Exception=" + err.toString();
    }

    public static String describeFailure(String operation, HttpUrl url, Response response) {
        return operation + " failed: "
                + "Url=" + url.toString()
                + " Response=" + response.toString();
    }

    public static String describeFailure(String operation, HttpUrl url, Throwable exception) {
        return operation + " failed: "
                + "Url=" + url.toString()
                + " Exception=" + exception.toString();
    }

    /**
     * Hash pair is actual then expected, e.g. " [abc,def]" where def came from the manifest.
     */
    public static String describeFailure(String operation, HttpUrl url, String hash, String expectedHash) {
        return operation + " failed: "
                + "Url=" + url.toString()
                + " [" + hash + "," + expectedHash + "]";
    }

    public static String describeFailure(String operation, String errMsg, Throwable exception) {
        return operation + " failed: "
                + "Exception=" + exception.toString()
                + " [" + errMsg + "]";
    }

    public static String describeFailure(String operation, HttpUrl url, String errMsg, Throwable exception) {
        return operation + " failed: "
                + "Url=" + url.toString()
                + " [" + errMsg + "]"
                + " Exception=" + exception.toString();
    }

    public static String describeFailure(String operation, String hash, String expectedHash) {
        return operation + " failed: "
                + "[" + hash + "," + expectedHash + "]";
    }
}
