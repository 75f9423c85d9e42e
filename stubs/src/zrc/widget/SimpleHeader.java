package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Zrc's SimpleHeader, written from this app's callers: the line of text, led by a
 * coloured dot, that ZrcListView draws above its rows while pulled down or refreshing.
 */
public class SimpleHeader extends TextView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SimpleHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getTextSize() / 3;
        float textWidth = getPaint().measureText(getText().toString());
        canvas.drawCircle((getWidth() - textWidth) / 2 - 2 * radius, getHeight() / 2f, radius, circlePaint);
    }
}
