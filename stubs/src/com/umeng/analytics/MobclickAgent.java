package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics (no registry serves it; nothing is sent), written from this app's
 * callers: events are dropped.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }
}
