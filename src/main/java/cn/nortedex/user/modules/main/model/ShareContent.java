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
     * A bitmap is not serializable, so it is left out when this object is serialized.
     */
    public transient Bitmap bitmap;

}
