/*
 * Text-based wheel data: item count, item strings and maximum length.
 */
package cn.nortedex.user.thirdparty.address.picker;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
