package com.baoyz.swipemenulistview;

import android.content.Context;

/**
 * Stand-in for baoyz SwipeMenuListView's menu item (library not served by any registry), written
 * from this app's callers: background, width in px, title, title colour and title size in sp of
 * one button of a swipe menu.
 */
public class SwipeMenuItem {
    int background;
    int width;
    String title;
    int titleColor;
    int titleSize;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(int resId) {
        background = resId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }

    public void setTitleSize(int size) {
        titleSize = size;
    }
}
