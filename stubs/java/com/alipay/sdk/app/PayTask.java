// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (old pay(String) API), which Maven
// Central does not serve. Billing stand-in: no payment is made; pay() answers "cancelled by the
// user" (resultStatus 6001) unless a test's own call to setResult gave the answer for the next pay.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String nextResult;

    private static String lastOrder;

    public PayTask(Activity activity) {
    }

    /** Answers the result a test set (once), else "cancelled"; format resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        // Returns at once; the SDK's pay blocks until its payment screen closes.
        synchronized (PayTask.class) {
            lastOrder = orderInfo;
            String result = nextResult != null ? nextResult : CANCELLED;
            nextResult = null;
            return result;
        }
    }

    /** For tests only: the order string the last pay() was given (the pay number the server signed). */
    public static synchronized String lastOrderInfo() {
        return lastOrder;
    }

    /** For tests only: the raw result string the next pay() returns. */
    public static synchronized void setResult(String result) {
        nextResult = result;
    }
}
