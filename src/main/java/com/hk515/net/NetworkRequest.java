package com.hk515.net;

/**
 * A request in flight as the oldest version's screens hold it (BaseActivity.pendingRequest and its
 * siblings): cancel drops the reply, so a closed page gets no callback.
 */
public class NetworkRequest {

    private volatile boolean cancelled;

    public boolean cancel(boolean mayInterruptIfRunning) {
        // Only a marker: the call keeps running, and only its reply is dropped.
        cancelled = true;
        return true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
