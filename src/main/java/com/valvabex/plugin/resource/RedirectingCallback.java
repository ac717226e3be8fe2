/*
 * Wraps an OkHttp callback so an unsuccessful HTTP response triggers one more attempt at a backup
 * CDN address before subclasses see it. onResponse spends the single retry, reissues the request
 * on the same client with this same callback instance and reports the failure to StatsReporter.
 * handleResponse receives successful responses and any response once the retry is spent; transport
 * errors go straight to the subclass's onFailure with no retry.
 */
package com.valvabex.plugin.resource;

import java.io.IOException;
import java.util.HashMap;

import com.valvabex.hybridframe.log.Logger;
import com.valvabex.hybridframe.log.StatsReporter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求静态资源失败时, 切换到备用地址重新请求一次
 */
public abstract class RedirectingCallback implements Callback {
    private OkHttpClient client;
    private int retriesLeft;

    public RedirectingCallback(OkHttpClient client) {
        this.client = client;
        retriesLeft = 1;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful() && retriesLeft > 0) {
            response.body().close();
            retriesLeft -= 1;
            String urlStr = call.request().url().toString();
            // Only the primary prefix is swapped, so a url without it is retried unchanged; the
            // new request is a plain GET with no copied headers.
            String redirectUrl = urlStr.replaceFirst("https://cdn-primary.example/mobileh5rcs", "https://cdn-backup.example/mobileh5rcs");
            Logger.debug("CallBackCompat", "request " + urlStr + " failed, redirect  " + redirectUrl);
            Request request = new Request.Builder().url(redirectUrl).build();
            client.newCall(request).enqueue(this);
            HashMap errorInfo = new HashMap<>();
            errorInfo.put("errorUrl", urlStr);
            errorInfo.put("errorCode", String.valueOf(response.code()));
            StatsReporter.reportWithParams("failed_requestCdn", 0l, 0l, errorInfo, "sdk_spileboard");
        } else {
            handleResponse(call, response);
        }
    }

    public abstract void handleResponse(Call call, Response response) throws IOException;
}
