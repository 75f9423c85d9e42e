package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's error (no registry serves the SDK), written from this app's callers.
 */
public class WeiboException extends RuntimeException {
}
