/*
 * Sends one GET or POST through Apache HttpClient and passes the response entity to a
 * caller-supplied EntityHandler for a fixed set of status codes. The handler's return value
 * becomes the result of send. Other status codes and I/O or protocol errors surface as an
 * HttpException. initClient builds the client lazily, and each send tears it down at the end, so
 * every call runs on a fresh client and connection manager.
 */
package com.network.http;

import com.network.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class HttpClientManager {


    /**
     * Turns the response body into the result of send; it receives the status code so that one
     * handler can tell success bodies from error bodies.
     */
    public static interface EntityHandler {

        Object handleEntity(HttpEntity entity, int statusCode);
    }


    private static int connectTimeout = 10 * 1000;


    private static int readTimeout = 10 * 1000;


    /**
     * Null between calls, because send shuts the client down and clears it in its finally block.
     */
    private DefaultHttpClient httpClient = null;

    public void initClient() {
        if (httpClient == null) {
            HttpClientFactory clientFactory = new HttpClientFactory();
            httpClient = clientFactory.createClient(connectTimeout, readTimeout);
        }
    }

    public Object send(String method, String urlStr, byte[] content, Map<String, String> headers, EntityHandler entityHandler) {

        HttpUriRequest request = null;

        if ("GET".equalsIgnoreCase(method)) {
            request = buildGetRequest(urlStr, headers);
        } else if ("POST".equalsIgnoreCase(method)) {
            request = buildPostRequest(urlStr, content, headers);
        } else {
            // Thrown before the try block, so the finally block below never runs with a null
            // request.
            throw new HttpException(String.format(Locale.getDefault(),
                    "不支持（％s）的HTTP方法。", method));
        }

        Object result = null;

        try {
            // Recreates the client that the previous send discarded.
            initClient();

            result = httpClient.execute(request, new ResponseHandler() {

                @Override
                public Object handleResponse(HttpResponse response) throws IOException {

                    int statusCode = response.getStatusLine().getStatusCode();

                    switch (statusCode) {
                        case HttpStatus.SC_OK:
                        case HttpStatus.SC_NO_CONTENT:
                        case HttpStatus.SC_BAD_REQUEST:
                        case HttpStatus.SC_FORBIDDEN:
                        case HttpStatus.SC_REQUEST_TIMEOUT:
                        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                        case HttpStatus.SC_SERVICE_UNAVAILABLE:
                            // These codes, error codes among them, count as answered: the handler
                            // reads the body, then consumeContent releases the connection.
                            HttpEntity entity = response.getEntity();
                            Object returnObj = entityHandler.handleEntity(entity, statusCode);
                            if (entity != null) {
                                entity.consumeContent();
                            }
                            return returnObj;
                        default:
                            // Any other status, e.g. 404, is thrown here and then rewrapped as an
                            // HttpException by the catch below.
                            throw new IllegalStateException(
                                    String.format(Locale.getDefault(),
                                            "状态代码不是200。状态的实际代码是％s。",
                                            String.valueOf(statusCode)));
                    }

                }
            });

        } catch (IllegalStateException e) {
            throw new HttpException("有一个在HTTP请求的发送时间错误。", e);
        } catch (ClientProtocolException e) {
            throw new HttpException("有一个在HTTP请求的发送时间错误。", e);
        } catch (IOException e) {
            throw new HttpException("有一个在HTTP请求的发送时间错误。", e);
        } finally {
            // Runs on success and failure alike: it aborts the request, shuts down the connection
            // manager and clears the field, so the next send starts over.
            request.abort();
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
            httpClient = null;
        }
        return result;
    }

    private HttpUriRequest buildGetRequest(String url, Map<String, String> headers) {
        Logger.debug("HttpClientManager", "doGetRequest: " + url);

        HttpGet request = new HttpGet(url);
        // Headers are added rather than set, so each entry becomes its own header line.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return request;
    }

    private HttpUriRequest buildPostRequest(String url, byte[] content, Map<String, String> headers) {
        Logger.debug("HttpClientManager", "doPostRequest: " + url);

        HttpPost request = new HttpPost(url);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        try {
            // content must not be null. An empty array becomes an empty UTF-8 string body, and
            // anything else is sent as raw bytes.
            if (content.length == 0) {
                request.setEntity(new StringEntity("", HTTP.UTF_8));
            } else {
                request.setEntity(new ByteArrayEntity(content));
            }
        } catch (UnsupportedEncodingException e) {
            // Only logged; the request then goes out without a body.
            e.printStackTrace();
        }

        return request;
    }
}
