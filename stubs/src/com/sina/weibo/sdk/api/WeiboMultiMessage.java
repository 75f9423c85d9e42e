package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message (no registry serves the SDK), written from this app's
 * callers: text, image and web page of one post.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
