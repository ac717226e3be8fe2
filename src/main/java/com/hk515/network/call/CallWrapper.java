/*
 * Carries the OkHttp call to HttpCallback methods, which may cancel it.
 */
package com.hk515.network.call;

import okhttp3.Call;

public class CallWrapper {

    public Call call;

    public CallWrapper(Call call) {
        this.call = call;
    }

}
