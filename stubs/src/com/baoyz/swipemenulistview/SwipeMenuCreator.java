package com.baoyz.swipemenulistview;

/**
 * Stand-in for baoyz SwipeMenuListView's menu creator (library not served by any registry),
 * written from this app's callers: fills the swipe menu of each row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
