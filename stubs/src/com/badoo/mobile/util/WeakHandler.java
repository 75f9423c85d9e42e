package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for badoo's WeakHandler (a library no registry serves), written from this app's
 * callers: posts Runnables through a plain Handler on the looper of the thread that creates it.
 */
public class WeakHandler {
    /**
     * The looper's queue here holds each Runnable strongly until it runs, whereas badoo's
     * WeakHandler lets queued Runnables be collected along with the WeakHandler.
     */
    private final Handler handler = new Handler(Looper.myLooper());

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
