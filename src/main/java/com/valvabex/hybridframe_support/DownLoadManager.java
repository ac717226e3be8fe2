/*
 * Fetches a URL with an HTTP GET on OkHttp and writes the response body to a local file.
 * startDownload only queues the request. The listener is called later on OkHttp's callback thread,
 * once per call, with either downloadSuccess or downloadFailed. Logging happens only when the
 * constructor's debug flag is true.
 */
package com.valvabex.hybridframe_support;

import android.util.Log;

import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.valvabex.hybridframe.base.Tools;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadManager {

    final
    OkHttpClient httpClient;

    private boolean debug;
    public DownLoadManager(boolean debug) {
        this.debug = debug;
        httpClient = Tools.newDefaultOkHttpClient();
    }

    public void startDownload(String url, final String localfileStr, final DownLoadListener listener) {

        // Returns at once with nothing queued when listener is null, since the result could not be
        // reported anywhere.
        if (listener == null) return;

        log("DownLoadManager", "start download:" + url);
        Request request =new Request.Builder()
                .url(url)
                .get()
                .build();

        Call call = httpClient.newCall(request);
        // enqueue returns immediately; onFailure covers network errors such as an unreachable
        // host, while onResponse also receives HTTP error statuses.
        call.enqueue(new Callback() {
                   @Override
                   public void onFailure(Call call, IOException e) {
                       listener.downloadFailed();
                       log("DownLoadManager", "download failed:" + e.getMessage());
                   }

                   @Override
                   public void onResponse(Call call, Response response) {

                       // A 404 or 500 arrives here as a completed response, so any non-2xx code is
                       // turned into a failure explicitly.
                       if (!response.isSuccessful()) {
                           listener.downloadFailed();
                           log("DownLoadManager", "download failed:" + response.message());
                       } else {
                           File file = new File(localfileStr);
                           try {
                               Files.createParentDirs(file);
                               if(!file.exists()) file.createNewFile();
                               // The whole body is loaded into memory before writing, and the
                               // empty mode array makes the sink overwrite an existing file rather
                               // than append to it.
                               Files.asByteSink(file, new FileWriteMode[0]).write(response.body().bytes());
                               listener.downloadSuccess();
                               log("DownLoadManager", "download successful:" + file.getAbsolutePath());

                           } catch (IOException e) {
                               e.printStackTrace();
                               listener.downloadFailed();
                           }
                       }
                   }
               });
    }

    private void log (String tag, String msg) {
        if (debug)
        Log.i(tag,msg);
    }

}
