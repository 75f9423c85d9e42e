/*
 * Contract for a pull-to-zoom view wrapping a root view of type T, exposing its header, zoom view,
 * style attributes and zoom state flags.
 */
package cn.nortedex.user.thirdparty.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    public abstract View getHeaderView();

    public abstract T getPullRootView();

    public abstract View getZoomView();

    public abstract void handleStyledAttributes(TypedArray a);

    public abstract boolean isHideHeader();

    public abstract boolean isParallax();

    public abstract boolean isPullToZoomEnabled();

    public abstract boolean isZooming();
}
