/*
 * A serializable image record with an id, two paths and a selection flag.
 */
package cn.nortedex.user.modules.gallery.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;

    public String thumbnailPath;

    public String imagePath;

    public boolean isSelected = false;

}
