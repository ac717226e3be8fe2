/*
 * Callback base that streams a successful response body to directory/fileName and reports progress
 * while copying. On success it creates the directory, replaces any existing file, copies in
 * 2048-byte chunks and then calls onDownloadComplete. Any exception, including one from opening
 * the file, goes to onError with a null response instead. Request hands such callbacks a response
 * holding the open body stream rather than a string, which is what this copy reads.
 */
package com.hk515.network.callback;

import android.os.Handler;
import android.os.Looper;

import com.hk515.network.call.CallWrapper;
import com.hk515.response.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class FileDownloadCallback implements HttpCallback {

    private Handler handler;
    private String directory = "";
    private String fileName = "";

    protected FileDownloadCallback() {
    }

    public FileDownloadCallback(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onSuccess(CallWrapper call, final Response response) {

        saveToFile(call, response);
    }

    private void saveToFile(CallWrapper call, final Response response) {
        try {
            File fileDir = new File(directory);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(fileDir, fileName);
            //如果目标文件已经存在，则删除
            if (file.exists()) {
                file.delete();
            }

            // sum counts the bytes written so far, lastRead holds the sum at the previous report,
            // and time holds that report's timestamp; time starts at 0, so the first chunk always
            // reports.
            long sum = 0;
            long read = 0;
            long time = 0;
            long lastRead = 0;
            byte[] buf = new byte[2048];

            InputStream is = response.getBody();
            final long total = response.getContentLength();
            FileOutputStream fos = new FileOutputStream(file);
            while ((read = is.read(buf)) != -1) {
                sum += read;
                fos.write(buf, 0, (int) read);
                long curr = System.currentTimeMillis();
                if (curr - time < 200 && sum != total) //每200ms调用一次
                    continue;

                // Elapsed whole seconds since the last report, at least 1, so speed is bytes per
                // second over that span; e.g. 40000 new bytes after 1500 ms give t = 1 and speed
                // 40000.
                long t = (curr - time) / 1000;
                if (t == 0)
                    t += 1;

                final float progress = sum * 1.0f / total;
                final long speed = (sum - lastRead) / t;
                onProgress(sum, total, progress, speed);

                time = System.currentTimeMillis();
                lastRead = sum;
            }
            fos.flush();
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            onDownloadComplete(response);
        } catch (Exception e) {
            onError(call, null, e);
        }

    }

    protected abstract void onProgress(final long current, final long total, final float progress, final long speed);

    protected abstract void onDownloadComplete(final Response response);

}
