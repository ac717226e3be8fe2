/*
 * Gives a photo activity a background worker thread. initHandlerThread starts a HandlerThread and
 * binds a handler to its looper, and sendEmptyWorkMessage queues message codes on it. Each message
 * reaches onWorkMessage on that worker thread rather than the UI thread. The handler holds the
 * activity only through a weak reference and drops messages once it is cleared, and onDestroy
 * quits the looper. takePhoto hands a target Uri to the system camera.
 */
package com.hk515.patient.common.view.photos;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.tools.ToastUtils;

import java.lang.ref.WeakReference;

public class BaseWorkPhotoActivity extends BaseActivity {
    protected WeakActivityHandler workHandler;
    private HandlerThread workerThread;

    @Override
    public void initHandlerThread() {
        // The thread name carries the concrete subclass name, so each screen's worker can be told
        // apart.
        workerThread = new HandlerThread("activity worker:" + this.getClass().getSimpleName());
        workerThread.start();
        workHandler = new WeakActivityHandler(BaseWorkPhotoActivity.this, workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that arrive after the activity has been collected are discarded instead
                // of dispatched.
                if (getActivityRef() == null || getActivityRef().get() == null) {
                    return;
                }
                onWorkMessage(msg);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker thread, and messages still queued are not delivered.
        // The null check covers activities where initHandlerThread never ran.
        if (workHandler != null && workHandler.getLooper() != null) {
            workHandler.getLooper().quit();
        }
    }

    /**
     * Runs on the worker thread, so overrides must post back to the UI thread before touching
     * views.
     */
    protected void onWorkMessage(Message msg) {
    }

    /**
     * Static, so it holds no implicit reference to the enclosing activity; the weak reference is
     * the only link.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<BaseWorkPhotoActivity> activityRef;

        WeakActivityHandler(BaseWorkPhotoActivity activity, Looper looper) {
            super(looper);
            this.activityRef = new WeakReference<>(activity);
        }

        public WeakReference<BaseWorkPhotoActivity> getActivityRef() {
            return this.activityRef;
        }
    }

    /**
     * initHandlerThread must have run first, because workHandler is null until then.
     */
    protected void sendEmptyWorkMessage(int what) {
        workHandler.sendEmptyMessage(what);
    }

    @Override
    protected void initView() {

    }

    /**
     * 跳转系统照相机
     */
    protected void takePhoto(Uri photoUri) {
        try {
            // Without a Uri the camera has no EXTRA_OUTPUT target, so the method shows a toast and
            // returns.
            if (photoUri == null) {
                ToastUtils.show("拍照失败mTakePhotoUri== null");
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Launches only when some app can handle the capture intent; otherwise nothing
            // happens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // A subclass's onActivityResult must match request code 1001 to pick up the
                // captured photo.
                startActivityForResult(intent, 1001);
            }
        } catch (Exception e) {
            // Exceptions thrown while launching are reported through DataReportManager instead of
            // being rethrown.
            DataReportManager.getInstance().reportDeveloperTag("TAKE_PHONE", "选择照片页面拍照异常" + e.getMessage().toString());
        }
    }
}
