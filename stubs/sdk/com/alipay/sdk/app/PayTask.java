// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, the old jar API with pay(String) and
// checkAccountIfExist()): Alipay as a billing service, with no Alipay app behind it. pay answers
// like an Alipay payment the user cancelled (resultStatus 6001), so nothing is paid; the device has
// no Alipay account. Only a test may change the next answer, with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    private static final String USER_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static final AtomicReference<String> nextResult = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    /** Blocks as the SDK does (call it off the main thread) and returns Alipay's result string. */
    public String pay(String orderInfo) {
        // The orderInfo argument is never read, so the answer depends only on setNextResult,
        // whereas Alipay's SDK sends the order string to Alipay to be paid.
        String result = nextResult.getAndSet(null);
        return result != null ? result : USER_CANCELLED;
    }

    /**
     * For tests only: the result string of the next pay call, e.g.
     * "resultStatus={9000};memo={};result={...}". Later calls answer 6001 again.
     */
    public static void setNextResult(String result) {
        nextResult.set(result);
    }
}
