package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay pay call (a billing service with no registry package). It takes no
 * payment: pay() always answers false (not paid). Only a test's own call to
 * setNextPaymentMadeForTest() makes the next pay() answer true (paid).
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
     * Whether the order was paid.
     */
    public boolean pay(String orderCode) {
        synchronized (PayTask.class) {
            boolean paid = payNext;
            payNext = false;
            return paid;
        }
    }
}
