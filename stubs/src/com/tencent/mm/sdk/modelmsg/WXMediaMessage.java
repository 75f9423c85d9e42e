package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's share message (no registry serves the SDK), written from this
 * app's callers: title, description and thumbnail around a shared web page.
 */
public class WXMediaMessage {
    public final WXWebpageObject mediaObject;
    public String title;
    public String description;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        // Keeps the Bitmap as given, unlike the SDK, which stores it compressed into thumbData
        // bytes.
        this.thumb = thumb;
    }
}
