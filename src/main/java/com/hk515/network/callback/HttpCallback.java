/*
 * Receives request events: Request.enqueue calls onStart before sending, then onFinish first,
 * followed by onSuccess for status 200, onFailure otherwise, or onError on I/O failure.
 */
package com.hk515.network.callback;

import com.hk515.network.call.CallWrapper;
import com.hk515.network.request.Request;
import com.hk515.response.Response;

public interface HttpCallback {

    void onStart(Request request);

    void onSuccess(CallWrapper call, Response response);

    void onFailure(CallWrapper call, Response response);

    void onError(CallWrapper call, Response response, Exception e);

    void onFinish(CallWrapper call, Response response, Exception e);

}
