/*
 * Callback for a request outcome; RequestSender passes null to onResult on failure.
 */
package com.network.http.callback;

import java.util.List;

public interface ResultCallback {
    void onSuccess();
    void onResult(List<String> dataList);
}
