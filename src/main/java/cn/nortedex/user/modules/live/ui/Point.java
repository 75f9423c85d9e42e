/*
 * A radar dot's centre and radius in dp; all fields are public and mutable.
 */
package cn.nortedex.user.modules.live.ui;

/**
 * 雷达上的一个点：圆心 (x, y) 和半径，单位 dp
 */
public class Point {

    public int x;

    public int y;

    public int radius;

    public Point(int x, int y, int radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }
}
