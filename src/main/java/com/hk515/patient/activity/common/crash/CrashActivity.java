/*
 * Shows the text of the last saved crash log on screen. initView sets the layout, then starts a
 * worker thread that reads the log file and posts its text to messageHandler, which puts it in the
 * TextView on the thread that created the handler.
 */
package com.hk515.patient.activity.common.crash;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 错误日志
 *
 */
public class CrashActivity extends BaseActivity {
    private TextView crashTextView;

    @Override
    protected void initView() {
        setContentView(R.layout.ac);
        crashTextView = (TextView) findViewById(R.id.i7);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer sb = new StringBuffer();
                    InputStreamReader reader = new InputStreamReader(new FileInputStream("/sdcard//_hk515Patient//crash/lastCrash.txt"));
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    String temp;
                    // readLine strips line endings, so the lines are joined with no separator
                    // between them.
                    while ((temp = bufferedReader.readLine()) != null) {
                        sb.append(temp);
                    }
                    reader.close();
                    Message.obtain(messageHandler, 0, sb.toString()).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created with the activity, so it runs on the main thread and may touch the view.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String errorContent = (String) msg.obj;
            crashTextView.setText(errorContent);
        }
    };
}
