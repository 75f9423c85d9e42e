package cn.nortedex.user.modules.main.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享实体
 */
public class ShareContent implements Serializable {

    public String url;
    public String showSid;
    public String title;
    /**
     * A bitmap field alongside Serializable; the bitmap's own serializability decides whether this
     * object serializes.
     */
    public Bitmap bitmap;

}
