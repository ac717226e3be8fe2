// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (old auth(String) API), which Maven
// Central does not serve. Sign-in stand-in: nobody signs in; auth() answers "cancelled by the user"
// (resultStatus 6001) unless a test's own call to setResult gave the answer for the next auth.
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {

    private static String nextResult;

    public AuthTask(Activity activity) {
    }

    public String auth(String authInfo) {
        synchronized (AuthTask.class) {
            String result = nextResult != null ? nextResult : PayTask.CANCELLED;
            nextResult = null;
            return result;
        }
    }

    /** For tests only: the raw result string the next auth() returns. */
    public static synchronized void setResult(String result) {
        nextResult = result;
    }
}
