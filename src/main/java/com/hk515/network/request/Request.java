/*
 * Abstract base for fluent HTTP requests on top of OkHttp, returning the subclass type R from each
 * setter so calls can be chained. The constructor seeds form params, JSON params, headers, files
 * and timeouts from the NetworkManager singleton, and the add methods then layer per-request
 * values on top. Subclasses supply buildBody and buildRequest, and enqueue runs them in that order
 * before newCall makes a per-request client copy. Results reach the HttpCallback as a Response
 * carrying either the body text or a byte stream, depending on the callback type.
 */
package com.hk515.network.request;

import com.hk515.network.NetworkManager;
import com.hk515.network.header.Headers;
import com.hk515.network.call.CallWrapper;
import com.hk515.network.callback.FileDownloadCallback;
import com.hk515.network.callback.HttpCallback;
import com.hk515.network.cache.FileCache;
import com.hk515.network.cache.ObjectCache;
import com.hk515.network.cache.StringCache;
import com.hk515.response.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public abstract class Request<R extends Request> {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");

    private final int defaultConnectTimeout = 15 * 1000;

    private final int defaultReadTimeout = 25 * 1000;

    protected final int stringBodyType = 2;

    /**
     * Which body a subclass should build; addParams switches it back to JSON.
     */
    protected final int jsonBodyType = 1;
    protected final int multipartBodyType = 3;
    private final int noneBodyType = 0;
    protected int bodyType = jsonBodyType;

    protected HttpCallback callback;

    protected ObjectCache jsonParams;

    protected StringCache formParams;

    protected Headers headers;

    protected FileCache files;

    protected String tag;

    protected HttpUrl httpUrl;
    protected String url;

    protected long connectTimeout;
    protected long readTimeout;

    /**
     * Global values from NetworkManager are copied in first, so anything added later through
     * addParams or addHeaders is merged after them.
     */
    public Request(String url) {
        formParams = new StringCache();
        jsonParams = new ObjectCache();
        headers = new Headers();
        files = new FileCache();
        tag = "";

        this.url = url;
        // applyCookies later reads the host of this parsed URL.
        this.httpUrl = HttpUrl.parse(url);

        NetworkManager r = NetworkManager.getInstance();

        if (r.getStringCache() != null) {
            formParams.putAll(r.getStringCache());
        }
        if (r.getObjectCache() != null) {
            jsonParams.putAll(r.getObjectCache());
        }
        if (r.getHeaders() != null) {
            headers.putAll(r.getHeaders());
        }
        if (r.getFileCache() != null) {
            files.putAll(r.getFileCache());
        }
        // A manager value of zero or less falls back to the defaults, e.g. 0 gives 15000 ms
        // connect and 25000 ms read.
        connectTimeout = r.getConnectTimeout() > 0 ? r.getConnectTimeout() : defaultConnectTimeout;
        readTimeout = r.getReadTimeout() > 0 ? r.getReadTimeout() : defaultReadTimeout;
    }

    /**
     * 传入参数
     */
    public R addParams(Map<String, Object> params) {
        // A null map is ignored and leaves bodyType unchanged.
        if (params != null) {
            bodyType = jsonBodyType;
            jsonParams.putAll(params);
        }
        return (R) this;
    }

    /**
     * 添加请求头
     */
    public R addHeaders(Headers headers) {
        this.headers.putAll(headers);
        return (R) this;
    }

    /**
     * 设置TAG
     */
    public R tag(String tag) {
        this.tag = tag;
        return (R) this;
    }

    /**
     * 创建body
     */
    protected RequestBody buildMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each JSON param becomes a text form field through toString, so nested objects are sent
        // as their string form.
        if (jsonParams.values != null && !jsonParams.values.isEmpty()) {
            for (String key : jsonParams.values.keySet()) {
                builder.addFormDataPart(key, jsonParams.values.get(key).toString());
            }
        }
        if (files.files != null && !files.files.isEmpty()) {
            for (String key : files.files.keySet()) {
                File file = files.files.get(key);
                RequestBody body = RequestBody.create(MediaType
                        .parse("application/octet-stream"), file);
                // The map key is used as both the form field name and the filename, and the file
                // is sent as application/octet-stream.
                builder.addFormDataPart(key, key, body);
            }
        }
        return builder.build();
    }

    public <T> void enqueue(HttpCallback callback) throws UnsupportedEncodingException {
        this.callback = callback;
        if (this.callback != null) {
            // onStart fires on the calling thread before the body and request are built, so an
            // exception from buildRequest comes after onStart.
            this.callback.onStart(this);
        }
        newCall(buildRequest(buildBody())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (Request.this.callback != null) {
                    // On transport failure onFinish is called first, then onError, both with a
                    // null response.
                    Request.this.callback.onFinish(new CallWrapper(call), null, e);
                    Request.this.callback.onError(new CallWrapper(call), null, e);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // A null response ends the call with no callback at all.
                if (response == null) {
                    return;
                }
                if (Request.this.callback != null) {

                    int code = response.code();
                    Response parsedResponse;
                    try {
                        // FileDownloadCallback gets the unread byte stream; every other callback
                        // gets the body fully read as a string.
                        if (Request.this.callback instanceof FileDownloadCallback) {
                            parsedResponse = parseFileResponse(response);
                        } else {
                            parsedResponse = parseResponse(response);
                        }
                    } catch (IOException e) {
                        Request.this.callback.onFinish(new CallWrapper(call), null, e);
                        Request.this.callback.onError(new CallWrapper(call), null, e);
                        return;
                    }
                    // Only code 200 counts as success; for example 204 or 304 is still parsed but
                    // goes to onFailure.
                    if (code == 200) {
                        Request.this.callback.onFinish(new CallWrapper(call), parsedResponse, null);
                        Request.this.callback.onSuccess(new CallWrapper(call), parsedResponse);
                    } else {
                        Request.this.callback.onFinish(new CallWrapper(call), parsedResponse, null);
                        Request.this.callback.onFailure(new CallWrapper(call), parsedResponse);
                    }
                }
            }
        });
    }

    private Response parseResponse(okhttp3.Response response) throws IOException {
        Response parsedResponse = new Response();
        int code = response.code();
        // string() reads the whole body into memory and closes it, and the text is stored through
        // setEncoding.
        String encode = response.body().string();
        String msg = response.message();
        parsedResponse.setCode(code);
        parsedResponse.setEncoding(encode);
        parsedResponse.setMessage(msg);
        return parsedResponse;
    }

    private Response parseFileResponse(okhttp3.Response response) {
        Response parsedResponse = new Response();
        int code = response.code();
        parsedResponse.setCode(code);
        // The stream stays open for the callback to consume, and contentLength is -1 when the
        // server gives no length.
        parsedResponse.setBody(response.body().byteStream());
        parsedResponse.setContentLength(response.body().contentLength());
        return parsedResponse;
    }

    protected abstract okhttp3.Request buildRequest(RequestBody requestBody) throws UnsupportedEncodingException;

    protected abstract RequestBody buildBody();

    protected Call newCall(okhttp3.Request request) {
        // newBuilder shares the singleton client's pools but keeps these timeout and cookie
        // settings local to this call.
        OkHttpClient.Builder t = NetworkManager.getInstance().getClient().newBuilder();
        if (readTimeout > 0) {
            t.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        if (connectTimeout > 0) {
            t.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        ConcurrentHashMap<String, String> c = headers.headers;
        // Cookies are attached only when the header map has entries.
        if (c != null && !c.isEmpty()) {
            applyCookies(t);
        }

        return t.build().newCall(request);
    }

    protected okhttp3.Request.Builder applyFormParams(okhttp3.Request.Builder requestBuilder) {

        FormBody.Builder bodyBuilder = new FormBody.Builder();

        // This assumes the strings map is never null; unlike the other maps it is not
        // null-checked.
        ConcurrentHashMap<String, String> strings = formParams.strings;

        if (!strings.isEmpty()) {
            for (String key : strings.keySet()) {
                bodyBuilder.add(key, strings.get(key));
            }
            // The request becomes a POST only when at least one form param exists; otherwise the
            // builder is returned unchanged.
            requestBuilder.post(bodyBuilder.build());
        }

        return requestBuilder;
    }

    protected void applyCookies(OkHttpClient.Builder builder) {
        final List<Cookie> cookies = new ArrayList<>();
        ConcurrentHashMap<String, String> h = headers.headers;
        if (h != null && !h.isEmpty()) {
            for (String headerName : h.keySet()) {
                // Each header name and value becomes a cookie scoped to the request host, e.g.
                // header token=abc on host a.com yields cookie token=abc for a.com.
                Cookie cookie = new Cookie.Builder().name(headerName).value(h.get(headerName)).domain(httpUrl.host()).build();
                cookies.add(cookie);
            }
        }

        if (!cookies.isEmpty()) {
            // The jar ignores cookies sent back by the server and returns the same fixed list for
            // every request this client makes, redirects included.
            builder.cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            });
        }
    }

}
