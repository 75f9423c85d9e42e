/*
 * Holds the items of one page; CustomGridView passes this list to its adapter as is.
 */
package cn.nortedex.user.ui.advertisement.model;

import java.util.List;

/**
 * ScrollGridLayout 的一页单元格
 */
public class SinglePage {

    private List<SingleItem> items;

    public List<SingleItem> getItems() {
        return items;
    }

    public void setItems(List<SingleItem> items) {
        this.items = items;
    }
}
