/*
 * Mutable holder for an HTTP-style response: status code, message, text encoding, body stream and
 * content length, each with a plain getter and setter. Nothing here opens, reads or closes the
 * body stream.
 */
package com.hk515.response;

import java.io.InputStream;

public class Response {
    private int code;
    private String message;
    private String encoding;
    /**
     * Handed out as is, so reading it through one caller consumes it for every other caller.
     */
    private InputStream body;
    /**
     * Stays 0 until set.
     */
    private long contentLength;



    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public InputStream getBody() {
        return body;
    }

    public void setBody(InputStream body) {
        this.body = body;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

}
