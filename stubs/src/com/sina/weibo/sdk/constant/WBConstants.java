package com.sina.weibo.sdk.constant;

/**
 * Stand-in for the Weibo SDK's constants (no registry serves the SDK), written from this app's
 * callers: the result codes of a share, compile-time constants as the app uses them as case labels.
 */
public class WBConstants {

    public static final class ErrorCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }
}
