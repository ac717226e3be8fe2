/*
 * Provides a FileDownloadCallback whose hooks do nothing, so it can be handed to NetworkManager as
 * a listener, as sendRequest does, with subclasses overriding only the hooks they need.
 */
package com.hk515.patient.common.baseModule.request;

import com.hk515.network.call.CallWrapper;
import com.hk515.network.callback.FileDownloadCallback;
import com.hk515.network.request.Request;
import com.hk515.response.Response;

/**
 * 空实现的文件下载回调，子类按需重写。
 */
public class DefaultHttpCallback extends FileDownloadCallback {

    /**
     * Being private, it forces callers to supply a destination directory and file name.
     */
    private DefaultHttpCallback() {
    }

    public DefaultHttpCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
    }

    @Override
    protected void onProgress(long progress, long total, float percentage, long speed) {
    }

    @Override
    protected void onDownloadComplete(Response response) {

    }

    @Override
    public void onStart(Request request) {

    }

    @Override
    public void onFinish(CallWrapper call, Response response, Exception e) {

    }

    /**
     * The only hook that keeps FileDownloadCallback's own handling of a successful response.
     */
    @Override
    public void onSuccess(CallWrapper call, Response response) {
        super.onSuccess(call, response);
    }

    @Override
    public void onError(CallWrapper call, Response response, Exception e) {

    }

    @Override
    public void onFailure(CallWrapper call, Response response) {

    }
}
