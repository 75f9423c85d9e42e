/*
 * Gallery pager that behaves like its parent, except that an exception thrown while deciding
 * whether to intercept a touch is swallowed.
 */
package cn.nortedex.user.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class PFGalleryViewPager extends GalleryViewPager {

    public PFGalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PFGalleryViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        }catch (Exception e){

        }
        // After a swallowed exception the event is not intercepted, so it goes on to the child
        // views.
        return false;
    }

}
