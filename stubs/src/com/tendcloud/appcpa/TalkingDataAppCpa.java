package com.tendcloud.appcpa;

/**
 * Stand-in for TalkingData ad tracking (no registry serves it; nothing is sent), written from this
 * app's callers: log-ins are dropped.
 */
public class TalkingDataAppCpa {

    public static void onLogin(String accountId) {
    }
}
