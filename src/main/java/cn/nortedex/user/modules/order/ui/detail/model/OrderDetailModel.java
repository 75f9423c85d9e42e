/*
 * Holds one order-detail card's data for OrderDetailView: a header icon and title, an optional
 * right-side icon, and the label/value rows. The add methods return this so calls can be chained,
 * e.g. new OrderDetailModel(icon, "Pay").addItem("Time", t).addRightIcon(r, 60, 60).
 */
package cn.nortedex.user.modules.order.ui.detail.model;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailModel {

    public int headIconRes;
    public String title;
    public int rightCenterIconRes;
    public int rightIconWidth;
    public int rightIconHeight;
    /**
     * Only the four-argument addRightIcon changes this; the three-argument form keeps the current
     * value.
     */
    public boolean isRightIconVisible = true;
    public String action;

    /**
     * Rows are drawn in list order, one OrderSingleView each.
     */
    public List<OrderSingleModel> items = new ArrayList<OrderSingleModel>();

    public OrderDetailModel(int iconRes, String title) {
        this.headIconRes = iconRes;
        this.title = title;
    }

    public OrderDetailModel addRightIcon(int iconRes, int width, int height) {
        rightCenterIconRes = iconRes;
        rightIconWidth = width;
        rightIconHeight = height;
        return this;
    }

    public OrderDetailModel addRightIcon(int iconRes, int width, int height, boolean isVisible) {
        rightCenterIconRes = iconRes;
        rightIconWidth = width;
        rightIconHeight = height;
        isRightIconVisible = isVisible;
        return this;
    }

    public OrderDetailModel addAll(List<OrderSingleModel> models) {
        items.addAll(models);
        return this;
    }

    public OrderDetailModel addItem(OrderSingleModel model) {
        items.add(model);
        return this;
    }

    public OrderDetailModel addItem(String name, String content) {
        return addItem(new OrderSingleModel(name, content));
    }

    /**
     * Empties only the rows; the header and right icon fields stay as they were set.
     */
    public void clear() {
        items.clear();
    }
}
