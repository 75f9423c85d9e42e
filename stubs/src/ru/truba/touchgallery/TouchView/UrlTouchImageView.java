package ru.truba.touchgallery.TouchView;

import android.content.Context;

/**
 * Stand-in for TouchGallery's UrlTouchImageView (library not served by any registry), written from
 * this app's callers: a gallery page that shows {@link #defaultRes} (when set) until the app's
 * GalleryImageLoader puts the image of its URL in it.
 */
public class UrlTouchImageView extends TouchImageView {

    /** Placeholder image resource for every page; 0 for none. */
    public static int defaultRes;

    public interface GalleryImageLoader {
        void displayImageInGallery(TouchImageView touchImageView, String url);
    }

    public UrlTouchImageView(Context context) {
        super(context);
    }

    public void setUrl(String url, GalleryImageLoader imageLoader) {
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
        imageLoader.displayImageInGallery(this, url);
    }
}
