/*
 * Callback through which a component reports a newly chosen index.
 */
package com.hk515.patient.activity.base.callback;

/**
 * 描述：传递索引的回调
 */
public interface IndexCallback {
    public void onIndexChanged(int index);
}
