/*
 * Callback for a wheel's selected item changing from oldValue to newValue.
 */
package cn.nortedex.user.thirdparty.address.picker;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
