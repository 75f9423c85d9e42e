/*
 * A serializable group of image items under one bucket name, with a separate count.
 */
package cn.nortedex.user.modules.gallery.model;

import java.io.Serializable;
import java.util.List;

public class ImageBucket implements Serializable {
    public int count = 0;

    public String bucketName;

    public List<ImageItem> imageList;

}
