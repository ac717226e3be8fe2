/*
 * Records timestamped nodes in one shared instance and shows the newest node's message as a toast
 * if no newer node arrives within overTime. Each addNode restarts that timer on a background
 * handler thread. finish stops recording and quits the looper one delay later.
 */
package com.valvabex.hybridframe.base;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

public class Event {
    Context context;
    static Event event;
    long overTime;
    Handler checkTimeOut;
    Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            // Runs only after addNode has added a node, so the list is not empty here.
            if (!TextUtils.isEmpty(eventInfos.get(eventInfos.size() - 1).msg)) {
                Toast.makeText(context, eventInfos.get(eventInfos.size() - 1).msg, Toast.LENGTH_LONG).show();
            }
        }
    };
    boolean isOver = false;

    private Event(Context context) {
        // Keeps the application context so the shared instance does not hold on to a caller's
        // shorter-lived context.
        this.context = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("");
        thread.start();
        checkTimeOut = new Handler(thread.getLooper());
    }

    public static Event getEvent(Context context) {
        if (event == null) {
            event = new Event(context);
        }
        return event;
    }

    ArrayList<Info> eventInfos = new ArrayList<Info>();

    public void addNode(String nodeName, String msg){
        if (!isOver) {
            // The time field holds epoch milliseconds as text.
            eventInfos.add(new Info(nodeName, System.currentTimeMillis() + "", msg));
            // Removing the pending timeout before posting again leaves at most one queued, timed
            // from the latest node.
            checkTimeOut.removeCallbacks(timeOut);
            checkTimeOut.postDelayed(timeOut, overTime);
        }
    }

    public void finish(){
        isOver = true;
        // Clearing the static instance makes the next getEvent build a new instance with its own
        // thread.
        event = null;
        checkTimeOut.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTimeOut.getLooper().quit();
            }
        }, overTime);
    }


    class Info {
        public Info(String name, String time, String msg) {
            this.nodeName = name;
            this.time = time;
            this.msg = msg;
        }

        String nodeName;
        String time;
        String msg;
    }
}
