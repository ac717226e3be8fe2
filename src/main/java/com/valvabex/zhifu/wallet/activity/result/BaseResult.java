/*
 * Serializable base that holds a name, a description, timing and retry counters, two item lists
 * and a mode value that subclasses overwrite.
 */
package com.valvabex.zhifu.wallet.activity.result;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseResult implements Serializable {


    protected String name;

    private String description;
    private long firstTime;
    private long lastTime;
    private long totalTime;
    private long retryCount;
    private long pauseTime;
    private long resumeTime;
    private long extraTime;

    private ArrayList pendingItems = new ArrayList(2);

    public ArrayList items = new ArrayList(4);
    private long startTime = 0L;

    /**
     * Starts at 3; ResultDisplay replaces it with 1 or 2.
     */
    protected int mode = 3;

    public BaseResult() {
        // Zeroes the times and the counter; resetTimes does not cover startTime, which keeps its
        // initializer.
        resetTimes();
        resetCounter();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void resetTimes() {
        // The chained assignment sets all six timing fields to 0.
        this.firstTime = (this.lastTime = this.totalTime = this.pauseTime = this.resumeTime = this.extraTime = 0L);
    }

    public void resetCounter() {
        this.retryCount = 0L;
    }
}
