package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's text part of a share (no registry serves the SDK), written from
 * this app's callers.
 */
public class TextObject {
    public String text;
}
