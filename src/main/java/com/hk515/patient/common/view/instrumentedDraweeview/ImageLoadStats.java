/*
 * Accumulates image-load counters: recordLoad, recordFinal and recordFailure each add a latency to
 * one shared total and bump their own count, while recordSubmit only counts.
 */
package com.hk515.patient.common.view.instrumentedDraweeview;

/**
 * Class for storing stats about network images loaded.
 */
public class ImageLoadStats {

    /**
     * Sum over loads, finals and failures together, so it can't be split by outcome.
     */
    private long totalTime;
    private long submitCount;
    private long loadCount;
    private long failureCount;
    private long finalCount;

    public ImageLoadStats() {

    }

    public void recordLoad(long latencyMs) {
        totalTime += latencyMs;
        loadCount++;
    }

    public void recordFinal(long latencyMs) {
        totalTime += latencyMs;
        finalCount++;
    }

    public void recordFailure(long latencyMs) {
        totalTime += latencyMs;
        failureCount++;
    }

    public void recordSubmit() {
        submitCount++;
    }
}
