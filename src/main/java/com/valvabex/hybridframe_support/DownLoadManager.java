package com.valvabex.hybridframe_support;

import android.util.Log;

import com.google.common.io.FileWriteMode;
import com.google.common.io.i;
import com.valvabex.hybridframe.base.Tools;

import java.io.File;
import java.io.IOException;

import okhttp3.e;
import okhttp3.f;
import okhttp3.t;
import okhttp3.v;
import okhttp3.x;

public class DownLoadManager {

    final
    t httpClient;

    private boolean debug;
    public DownLoadManager(boolean debug) {
        this.debug = debug;
        httpClient = Tools.newDefaultOkHttpClient();
    }

    public void startDownload(String url, final String localfileStr, final DownLoadListener listener) {

        // Without a listener nothing is requested at all, since the outcome could not be reported.
        if (listener == null) return;

        log("DownLoadManager", "start download:" + url);
        v request =new v.a_2()
                .a(url)
                .a()
                .c();

        e call = httpClient.a(request);
        // The request runs asynchronously, so the listener is called on an OkHttp worker thread,
        // not on the calling thread.
        call.a(new f() {
                   @Override
                   public void onFailure(e call, IOException e) {
                       listener.downloadFailed();
                       log("DownLoadManager", "download failed:" + e.getMessage());
                   }

                   @Override
                   public void onResponse(e call, x response) {

                       // A non-success HTTP status counts as a failure and nothing is written to
                       // the local file.
                       if (!response.c()) {
                           listener.downloadFailed();
                           log("DownLoadManager", "download failed:" + response.d());
                       } else {
                           File file = new File(localfileStr);
                           try {
                               // Parent directories are created first so that the write below does
                               // not fail on a fresh storage path.
                               i.b(file);
                               if(!file.exists()) file.createNewFile();
                               // The whole response body is read into memory and then written,
                               // replacing any earlier content of the file.
                               i.a(file, new FileWriteMode[0]).a(response.g().c());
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

    /**
     * Messages are written only when the manager was built with debug set to true.
     */
    private void log (String tag, String msg) {
        if (debug)
        Log.i(tag,msg);
    }

}
