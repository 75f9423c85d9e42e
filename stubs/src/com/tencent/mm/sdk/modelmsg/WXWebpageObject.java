package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's web page share object (no registry serves the SDK), written from
 * this app's callers: the URL being shared.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
