package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for TouchGallery's TouchImageView (library not served by any registry), written from
 * this app's callers: the ImageView of one gallery page, showing the whole image centred (no pinch
 * zoom).
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
