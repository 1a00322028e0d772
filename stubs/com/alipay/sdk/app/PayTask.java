package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's pay task (not served; Alipay can't be had here). pay answers at once, in
 * Alipay's result format, that the payment was cancelled (resultStatus 6001): nothing is paid.
 * Only a test may set another answer, with setTestResult.
 */
public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
    private static String testResult;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return testResult != null ? testResult : CANCELLED;
    }

    /** For tests only: the answer pay gives from now on (null: cancelled again). */
    public static void setTestResult(String result) {
        testResult = result;
    }
}
