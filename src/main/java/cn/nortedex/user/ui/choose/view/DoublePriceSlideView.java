/*
 * A range slider with two thumbs, drawn straight onto the canvas along a track that spans the
 * screen width minus a side margin on each end. The constructor fixes the price range and step
 * count, and initParams turns dp sizes into pixels using the width of the hosting Activity's
 * display. A touch-down near a thumb selects it, moves drag that thumb within the track, and every
 * redraw turns each thumb's x into a stepped price in valueOne and valueTwo. Each redraw then
 * reports the smaller value first to the listener. The thumbs may cross, so ordering is left to
 * onDraw and the getters.
 */
package cn.nortedex.user.ui.choose.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.nortedex.common.util.DisplayUtil;

public class DoublePriceSlideView extends View {

    private int addEnableColor = 0xFFE04E44;
    private int deleteEnableColor = 0xFF1BB4AB;
    private int disableColor = 0xFFCCCCCC;

    private int marginSide = 50;
    private int centerY;
    private int radius = 12;
    private int lineRadius = 2;

    private float currentOneX;
    private float currentTwoX;

    /**
     * Half-size in dp of the square around a thumb centre that a touch-down must land in to grab
     * it; initParams converts it to pixels.
     */
    private float clickThreshold = 15;

    private int minData;
    private int maxData;
    private int stepPrice;
    private int maxStep;

    private Context context;
    private int screenWidth;

    private int viewWidth;

    private int lineStartX;
    private int lineStopX;

    /**
     * 0 when no thumb is held, 1 or 2 for the thumb being dragged; also decides which thumb's
     * price label is drawn.
     */
    private int currentButton = 0;

    /**
     * Pixel width of one price step along the track.
     */
    private float stepX;

    /**
     * Thumb prices, rewritten only by drawButtonOne and drawButtonTwo, so after reset they hold
     * the old prices until the next draw.
     */
    private int valueOne;
    private int valueTwo;

    private String head;
    private String tail;

    public DoublePriceSlideView(Context context, int min, int max, int stepPrice, String head, String tail) {
        super(context);
        this.context = context;
        this.minData = min;
        this.maxData = max;
        this.stepPrice = stepPrice;
        this.head = head;
        this.tail = tail;
        // Integer division: min 0, max 1000 and stepPrice 100 give 10 steps; a stepPrice of 0
        // throws ArithmeticException.
        maxStep = (maxData - minData) / this.stepPrice;
        // 设置宽高
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 80));
        setLayoutParams(params);
        initParams();
    }

    private void initParams() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // These fields are converted from dp in place, so initParams may run only once; a second
        // call would scale them twice.
        marginSide = DisplayUtil.dip2px(context, marginSide);
        radius = DisplayUtil.dip2px(context, radius);
        lineRadius = DisplayUtil.dip2px(context, lineRadius);
        clickThreshold = DisplayUtil.dip2px(context, clickThreshold);
        centerY = DisplayUtil.dip2px(context, 60);
        lineStartX = marginSide;
        lineStopX = screenWidth - marginSide;
        viewWidth = screenWidth - marginSide * 2;
        // Example: screen width 1080 with a 150 px margin leaves 780 px; over 10 steps stepX is
        // 78. When maxStep is 0 the double division gives Infinity, and every thumb rounds to step
        // 0.
        stepX = (float) (viewWidth * 1.0 / maxStep);

        currentOneX = lineStartX;
        currentTwoX = lineStopX;
    }

    public void reset() {
        currentOneX = lineStartX;
        currentTwoX = lineStopX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBackLine(canvas); // 画背后灰色线
        drawForeLine(canvas); // 画前景线
        drawButtonOne(canvas); // 画第一个按钮
        drawButtonTwo(canvas); // 画第二个按钮

        // Called on every redraw, including each move, always with the lower price first.
        if (slideListener != null) {
            if (valueOne < valueTwo) {
                slideListener.onSlide(valueOne, valueTwo);
            } else {
                slideListener.onSlide(valueTwo, valueOne);
            }
        }

    }

    /**
     * 画背后不变的灰色线
     */
    private void drawBackLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(disableColor);

        RectF rectClickMinus = new RectF(lineStartX, centerY - lineRadius,
                lineStartX + lineRadius * 2, centerY + lineRadius);
        canvas.drawArc(rectClickMinus, 90, 180, false, paint);
        canvas.drawRect(lineStartX + lineRadius, centerY - lineRadius, lineStopX
                - lineRadius, centerY + lineRadius, paint);

        RectF rectClickPlus = new RectF(lineStopX - lineRadius * 2, centerY
                - lineRadius, lineStopX, centerY + lineRadius);
        canvas.drawArc(rectClickPlus, -90, 180, false, paint);
    }

    /**
     * 画第一个按钮
     */
    private void drawButtonOne(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(addEnableColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(currentOneX, centerY, radius + 1, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(currentOneX, centerY, radius, paint);

        // Snaps to the nearest step: a thumb 200 px along with stepX 78 gives round(2.56) = 3, so
        // with stepPrice 100 and min 0 the price is 300.
        int thisPrice = Math.round((currentOneX - lineStartX) / stepX) * stepPrice
                + minData;
        valueOne = thisPrice;

        paint.setTextSize(DisplayUtil.dip2px(context, 16));
        paint.setColor(0xFF666666);
        String result = "";
        // The label is only filled while this thumb is being dragged; otherwise an empty string is
        // drawn.
        if (currentButton == 1) {
            if (thisPrice >= maxData) {
                if (!head.isEmpty()) {
                    result = "不限";
                } else {
                    result = head + thisPrice + tail;
                }
            } else {
                result = head + thisPrice + tail;
            }
        }
        // Centred over the thumb, with its baseline 25 dp from the top of the view.
        canvas.drawText(result, currentOneX - paint.measureText(result) / 2,
                DisplayUtil.dip2px(context, 25), paint);
    }

    /**
     * 画第二个按钮
     */
    private void drawButtonTwo(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(addEnableColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(currentTwoX, centerY, radius + 1, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(currentTwoX, centerY, radius, paint);

        int thisPrice = Math.round((currentTwoX - lineStartX) / stepX) * stepPrice
                + minData;

        valueTwo = thisPrice;

        paint.setTextSize(DisplayUtil.dip2px(context, 16));
        paint.setColor(0xFF666666);
        String result = "";
        if (currentButton == 2) {
            if (thisPrice >= maxData) {
                if (!head.isEmpty()) {
                    result = "不限";
                } else {
                    result = head + thisPrice + tail;
                }
            } else {
                result = head + thisPrice + tail;
            }
        }
        canvas.drawText(result, currentTwoX - paint.measureText(result) / 2,
                DisplayUtil.dip2px(context, 25), paint);
    }

    /**
     * 画前景线
     */
    private void drawForeLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(addEnableColor);
        // Thumbs can pass each other, so the filled segment always runs from the left one to the
        // right one.
        if (currentOneX > currentTwoX) {
            canvas.drawRect(currentTwoX, centerY - lineRadius, currentOneX,
                    centerY + lineRadius, paint);
        } else {
            canvas.drawRect(currentOneX, centerY - lineRadius, currentTwoX,
                    centerY + lineRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentButton = checkPickUp(event);
                // Returning false on a down away from both thumbs declines the gesture, so this
                // view gets no MOVE or UP for it.
                if (currentButton == 0)
                    return false;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (currentButton) {
                    case 1:
                        // The thumb follows the finger freely, clamped to the track; snapping
                        // happens only when the price is computed at draw time.
                        currentOneX = fixX(event.getX());
                        invalidate();
                        break;

                    case 2:
                        currentTwoX = fixX(event.getX());
                        invalidate();
                        break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the selection also hides the price label on the next redraw.
                currentButton = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 判断点击位置
     */
    private int checkPickUp(MotionEvent event) {
        float clickX = event.getX();
        float clickY = event.getY();
        // A square hit box around each thumb; when both thumbs overlap, thumb one wins.
        return Math.abs(clickX - currentOneX) < clickThreshold
                && Math.abs(clickY - centerY) < clickThreshold ? 1 : (Math
                .abs(clickX - currentTwoX) < clickThreshold
                && Math.abs(clickY - centerY) < clickThreshold ? 2 : 0);
    }

    /**
     * 矫正X坐标
     */
    private float fixX(float x) {
        if (x > lineStopX) {
            x = lineStopX;
        } else if (x < lineStartX) {
            x = lineStartX;
        }
        return x;
    }

    public int getStartValue() {
        // Reads the prices from the last draw, ordered because the thumbs may have crossed.
        return valueOne < valueTwo ? valueOne : valueTwo;
    }

    public int getEndValue() {
        return valueOne < valueTwo ? valueTwo : valueOne;
    }

    private SlideListener slideListener;

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public interface SlideListener {
        void onSlide(int start, int end);
    }
}
