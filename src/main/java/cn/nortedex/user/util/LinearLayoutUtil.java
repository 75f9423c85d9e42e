/*
 * Builds LinearLayout.LayoutParams with the given width and height and a fixed layout gravity for
 * the child.
 */
package cn.nortedex.user.util;

import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * ClassName: LinearLayoutUtil
 * Description: 布局帮助类
 */
public class LinearLayoutUtil {

    /**
     * 返回一个垂直居中的布局参数
     */
    public static LinearLayout.LayoutParams getCenterVerticalParams(int width, int height){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Centers the child vertically, which takes effect in a horizontal LinearLayout; a 40px
        // child in a 100px-tall row sits 30px from the top.
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    /**
     * 返回一个水平居中的布局参数
     */
    public static LinearLayout.LayoutParams getCenterHorizontalParams(int width, int height){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Centers the child horizontally, which takes effect in a vertical LinearLayout.
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }
}
