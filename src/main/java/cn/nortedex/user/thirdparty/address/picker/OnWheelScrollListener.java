/*
 * Callback pair marking when a wheel starts and stops scrolling.
 */
package cn.nortedex.user.thirdparty.address.picker;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
