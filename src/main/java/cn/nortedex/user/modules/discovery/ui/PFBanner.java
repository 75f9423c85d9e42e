/*
 * Banner that wraps both touch entry points of its parent class in a try block. An
 * IllegalArgumentException thrown while intercepting or handling a touch is swallowed, and the
 * method returns true.
 */
package cn.nortedex.user.modules.discovery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bigkoo.convenientbanner.ConvenientBanner;

public class PFBanner extends ConvenientBanner {

    public PFBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PFBanner(Context context, boolean canLoop) {
        super(context, canLoop);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {

        }
        // After a swallowed exception, returning true claims the event. In onInterceptTouchEvent
        // this steals the gesture from child views.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {

        }
        return true;
    }


}
