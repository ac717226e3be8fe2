/*
 * Shows the text of a saved crash log on screen. initView inflates the layout and starts a worker
 * thread that reads the log file line by line. The thread posts the joined text to messageHandler,
 * and its handleMessage sets that text on crashLogView. If reading throws an IOException, the
 * stack trace is printed and the view keeps its layout text.
 */
package com.hk515.patient.mine;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CrashActivity extends BaseActivity {

    private TextView crashLogView;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. That is why the reader thread passes its text through this handler
     * instead of setting the view itself.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String s = (String) msg.obj;
            crashLogView.setText(s);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.ac);
        crashLogView = (TextView) this.findViewById(R.id.i7);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer sb = new StringBuffer();
                    InputStreamReader reader = new InputStreamReader(new FileInputStream("/sdcard//_samplePatient//crash/lastCrash.txt"));
                    BufferedReader br = new BufferedReader(reader);
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);//不自动加换行
                    }
                    reader.close();
                    String content = sb.toString();
                    Message.obtain(messageHandler, 0, content).sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
