package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay pay call (a billing service with no registry package). It takes no
 * payment: pay() always answers "6001" (not paid). Only a test's own call to
 * setNextPaymentMadeForTest() makes the next pay() answer "9000" (paid).
 */
public class PayTask {

    private static boolean payNext;

    /** Test hook only: the next pay() is answered as paid. The app never calls it. */
    public static synchronized void setNextPaymentMadeForTest() {
        payNext = true;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Answers the result status code of the payment of orderInfo.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            String status = payNext ? "9000" : "6001";
            payNext = false;
            return status;
        }
    }
}
