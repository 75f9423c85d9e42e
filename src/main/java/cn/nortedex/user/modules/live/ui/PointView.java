/*
 * Draws a filled, anti-aliased circle in the theme color, sized exactly to its diameter.
 */
package cn.nortedex.user.modules.live.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.nortedex.user.R;

/**
 * 雷达上找到的经纪人：一个实心圆点，大小为两倍半径（px）
 */
public class PointView extends View {

    private int radius;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointView(Context context, int radius) {
        super(context);
        this.radius = radius;
        paint.setColor(getResources().getColor(R.color.theme_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; for example, radius 6 always measures 12 by 12
        // px.
        setMeasuredDimension(2 * radius, 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centred at (radius, radius), the circle fills the view's square exactly.
        canvas.drawCircle(radius, radius, radius, paint);
    }
}
