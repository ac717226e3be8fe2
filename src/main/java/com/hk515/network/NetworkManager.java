/*
 * Holds process-wide networking defaults and hands out request builders. getInstance lazily
 * creates one shared manager. Each new Request copies its timeouts and the caches and headers
 * returned by its getters in its constructor, so later changes reach only requests created
 * afterwards. The cancel methods look through the dispatcher of a client built from the stored
 * builder and cancel calls by the tag each request attaches.
 */
package com.hk515.network;

import com.hk515.network.header.Headers;
import com.hk515.network.cache.FileCache;
import com.hk515.network.cache.ObjectCache;
import com.hk515.network.cache.StringCache;
import com.hk515.network.request.GetRequest;
import com.hk515.network.request.PostRequest;

import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class NetworkManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile NetworkManager instance;

    private final String version = "NetWorkUtils_1.0.1";
    protected FileCache fileCache;
    protected Headers headers;

    /**
     * Timeouts in milliseconds, as Request applies them; zero (the initial value) or a negative
     * value makes Request use its own defaults.
     */
    private int connectTimeout;
    private int readTimeout;
    /**
     * Clients built from this one builder share its dispatcher, and so do clients derived from
     * them with newBuilder(), so the cancel methods see calls started through Request.newCall.
     */
    private OkHttpClient.Builder clientBuilder;

    private ObjectCache objectCache;
    private StringCache stringCache;

    private NetworkManager() {
        clientBuilder = new OkHttpClient.Builder();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public NetworkManager setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public NetworkManager setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    public StringCache getStringCache() {
        return stringCache;
    }

    public ObjectCache getObjectCache() {
        return objectCache;
    }

    public FileCache getFileCache() {
        return fileCache;
    }

    public Headers getHeaders() {
        return headers;
    }

    public OkHttpClient getClient() {
        return clientBuilder.build();
    }

    public PostRequest post(String url) {
        return new PostRequest(url);
    }

    public GetRequest get(String url) {
        return new GetRequest(url);
    }

    /**
     *
     * @param tag 请求时的标识
     */
    public void cancelByTag(Object tag) {
        // The tag must not be null, because equals is called on it. Both call lists from the
        // client are scanned, and each call whose tag matches is passed to cancel().
        for (Call call : getClient().dispatcher().queuedCalls()) {
            // Requests are tagged with the caller's tag or, when that is empty, with their URL, so
            // passing a URL here also reaches untagged requests to exactly that URL.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * 断所有请求 除了tags包含的以外
     */
    public void cancelAllExcept(String[] tags) {

        // If tags is null or empty, tagsList stays null and every call in both lists is passed to
        // cancel().
        List tagsList = null;

        // Matching uses equals, so a call is kept only when its tag equals one of the strings;
        // e.g. {"login"} keeps calls tagged "login" and cancels the rest.
        if (tags != null && tags.length > 0) {
            tagsList = Arrays.asList(tags);
        }

        for (Call call : getClient().dispatcher().queuedCalls()) {
            if (tagsList != null && tagsList.contains(call.request().tag())) {
                continue;
            }
            call.cancel();
        }

        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tagsList != null && tagsList.contains(call.request().tag())) {
                continue;
            }
            call.cancel();
        }
    }

}
