/*
 * Callback reporting which item index of a wheel was clicked.
 */
package cn.nortedex.user.thirdparty.address.picker;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
