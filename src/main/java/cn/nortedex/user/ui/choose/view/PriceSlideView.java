/*
 * A single-thumb price slider with a "—" circle on the left, a "+" circle on the right, and a
 * track between them. The start price sets the range: the maximum is three times the start price,
 * while the minimum and the step are both 10 when the start price is above 10 and 1 otherwise, so
 * price equals step times stepPrice. dispatchTouchEvent marks the view as sliding. Moves then drag
 * the thumb in pixels, and the UP handler, through checkSignClick, either snaps a drag to a step
 * or moves one step on a tap of + or −. After that it recomputes which buttons are enabled and
 * tells the listener. onDraw reads currentX, step and the flags, drawing the thumb last so it sits
 * on top.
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
import cn.nortedex.user.R;

public class PriceSlideView extends View {

    private PriceChangeListener listener;

    public void setPriceChangeListener(PriceChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Enable flags for the + and − circles; they pick each circle's colour and decide whether a
     * tap changes the step.
     */
    private boolean isAddEnable = true;
    private boolean isDeleteEnable = true;

    private int addEnableColor = 0xFFE04E44;
    private int deleteEnableColor = 0xFF1BB4AB;
    private int disableColor = 0xFFCCCCCC;

    private int marginLeft = 10;
    private int centerY;
    private int radius = 10;

    private int buttonRadius = 12;
    private int lineRadius = 1;

    private int addCenterX;
    private int deleteCenterX;

    private float currentX;

    private float downX;
    private float downY;
    /**
     * The click threshold is converted from dp, but moveThreshold stays in raw pixels.
     */
    private float clickThreshold = 15;
    private float moveThreshold = 16;

    private int minPrice = 1;
    private int maxPrice;
    private int stepPrice = 1;
    private int minStep;
    private int maxStep;

    /**
     * The committed step, changed on release, by a tap or by refreshPrice; currentX may differ
     * from it during a drag.
     */
    private int step;

    private int startPrice;

    private Context context;
    private int screenWidth;

    private int viewWidth;

    private int lineStartX;
    private int lineStopX;

    private boolean isSliding = false;
    private float stepX;

    public PriceSlideView(Context context, int startPrice) {
        super(context);
        this.context = context;
        this.startPrice = startPrice;
        // Example: start price 50 gives a range of 10 to 150 in steps of 10; start price 10 is not
        // above 10, so it gives 1 to 30 in steps of 1.
        maxPrice = startPrice * 3;
        minPrice = startPrice > 10 ? 10 : 1;
        stepPrice = startPrice > 10 ? 10 : 1;
        setBackgroundResource(R.color.white);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 100));
        setLayoutParams(params);
        marginLeft = DisplayUtil.dip2px(context, marginLeft);
        radius = DisplayUtil.dip2px(context, radius);
        buttonRadius = DisplayUtil.dip2px(context, buttonRadius);
        clickThreshold = DisplayUtil.dip2px(context, clickThreshold);
        centerY = radius + DisplayUtil.dip2px(context, 50);
        lineRadius = DisplayUtil.dip2px(context, lineRadius);
        isDeleteEnable = startPrice == minPrice ? false : true;
        isAddEnable = startPrice == maxPrice ? false : true;
        initParams();
    }

    /**
     * Recomputes the range as the constructor does; initParams then resets step and the thumb to
     * the new start price.
     */
    public void refresh(int startPrice) {
        this.startPrice = startPrice;
        maxPrice = startPrice * 3;
        minPrice = startPrice > 10 ? 10 : 1;
        stepPrice = startPrice > 10 ? 10 : 1;
        isDeleteEnable = startPrice == minPrice ? false : true;
        isAddEnable = startPrice == maxPrice ? false : true;
        initParams();
        invalidate();
    }

    public void refreshPrice(int price) {
        this.currentX = getXFromPrice(price);
        // step is price / stepPrice, the same step getXFromPrice draws the thumb at.
        this.step = price / stepPrice;
        isSliding = false;
        // 根据价格判断加减是否可以点击
        if (step <= minStep) {
            isDeleteEnable = false;
            isAddEnable = true;
        } else {
            if (step == maxStep) {
                isDeleteEnable = true;
                isAddEnable = false;
            } else {
                isDeleteEnable = true;
                isAddEnable = true;
            }
        }
        invalidate();
    }

    public int getCurrentPrice() {
        // Uses the committed step, so during a drag this returns the price from before the drag.
        return getPriceFromStep(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the thumb from being drawn left of the lowest step's position.
        if (currentX < getXFromStep(minStep)) {
            currentX = getXFromStep(minStep);
        }
        drawAdd(canvas); // 画加号
        drawDelete(canvas); // 画减号
        drawBackLine(canvas); // 画背后灰色线
        drawForeLine(canvas); // 画前景线
        drawPrice(canvas); // 画价格
        drawButton(canvas); // 画按钮
    }

    private void initParams() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Under the constructor's rules minStep is always 1 (10/10 or 1/1), so the lowest price
        // sits one step to the right of the track start.
        maxStep = maxPrice / stepPrice;
        minStep = minPrice / stepPrice;

        // The track starts past the − circle and its margins. stepX divides the remaining width,
        // mirrored on the right, by maxStep, and viewWidth is truncated to whole pixels.
        lineStartX = marginLeft * 3 + radius * 2;
        // Example: screen 1080, marginLeft 30 and radius 30 give lineStartX 150, so 780 px over 15
        // steps makes stepX 52.
        stepX = (float) ((screenWidth - lineStartX * 2.0) / maxStep);
        viewWidth = (int) (stepX * maxStep);
        lineStopX = viewWidth + lineStartX;

        // The start step rounds up, so the thumb starts at the start price or the next step above
        // it: for startPrice 15, step 2 (20), one "-" above the floor of 10.
        step = (startPrice + stepPrice - 1) / stepPrice;
        currentX = getXFromStep(step);

        deleteCenterX = marginLeft + radius;
        // This equals lineStopX + 2*marginLeft + radius, which mirrors the − circle about the
        // screen centre.
        addCenterX = lineStartX + viewWidth + marginLeft * 2 + radius;
    }

    private void drawAdd(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(isAddEnable ? addEnableColor : disableColor);
        canvas.drawCircle(addCenterX, centerY, radius, paint);

        paint.setStrokeWidth(1);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(DisplayUtil.sp2px(context, 20));
        String content = "+";
        canvas.drawText(content, addCenterX - paint.measureText(content) / 2,
                centerY + DisplayUtil.getFontHeightOff(paint), paint);
    }

    private void drawDelete(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(isDeleteEnable ? deleteEnableColor : disableColor);
        canvas.drawCircle(deleteCenterX, centerY, radius, paint);

        paint.setStrokeWidth(1);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(DisplayUtil.sp2px(context, 18));
        String content = "—";
        canvas.drawText(content, deleteCenterX - paint.measureText(content) / 2,
                centerY + DisplayUtil.getFontHeightOff(paint)
                        + DisplayUtil.dip2px(context, 0.5f), paint);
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
     * 画前景线
     */
    private void drawForeLine(Canvas canvas) {
        int price = getPriceFromStep(getStepFromX(currentX));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The add colour at or above the start price and the delete colour below it; the price
        // label and thumb use the same rule.
        paint.setColor(price >= startPrice ? addEnableColor : deleteEnableColor);
        RectF rectClickMinus = new RectF(lineStartX, centerY - lineRadius,
                lineStartX + lineRadius * 2, centerY + lineRadius);
        canvas.drawArc(rectClickMinus, 90, 180, false, paint);
        canvas.drawRect(lineStartX + lineRadius, centerY - lineRadius,
                currentX, centerY + lineRadius, paint);

    }

    /**
     * 画价格
     */
    private void drawPrice(Canvas canvas) {
        int thisPrice = 0;
        // While sliding, the label follows the thumb's snapped x; otherwise it shows the committed
        // step.
        if (isSliding) {
            thisPrice = getPriceFromStep(getStepFromX(currentX));
        } else {
            thisPrice = getPriceFromStep(step);
        }

        // Clamps the label to the range, since refreshPrice can set a step outside it.
        if (thisPrice > maxPrice) {
            thisPrice = maxPrice;
        } else if (thisPrice < minPrice) {
            thisPrice = minPrice;
        }
        String result = "￥" + thisPrice;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtil.sp2px(context, 16));
        paint.setColor(thisPrice >= startPrice ? addEnableColor
                : deleteEnableColor);
        canvas.drawText(result, currentX - paint.measureText(result) / 2,
                DisplayUtil.dip2px(context, 25), paint);
    }

    /**
     * 画按钮
     */
    private void drawButton(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int price = getPriceFromStep(getStepFromX(currentX));
        paint.setColor(price >= startPrice ? addEnableColor : deleteEnableColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(currentX, centerY, buttonRadius + 1, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(currentX, centerY, buttonRadius, paint);
    }

    /**
     * 根据当前坐标返回步骤
     */
    private int getStepFromX(float currentX) {
        // Example: an x that is 2.6 steps along rounds to step 3, then is clamped to between
        // minStep and maxStep.
        int step = Math.round((currentX - lineStartX) / stepX);
        return step > maxStep ? maxStep : (step < minStep ? minStep : step);
    }

    /**
     * 根据步骤转换X坐标
     */
    private int getXFromStep(int step) {
        return Math.round(step * stepX + lineStartX);
    }

    /**
     * 根据步骤计算价格
     */
    private int getPriceFromStep(int step) {
        // Price is linear in step: step 4 with stepPrice 10 gives 40.
        return stepPrice * step;
    }

    /**
     * 根据价格转换X坐标
     */
    private int getXFromPrice(int price) {
        // The step of the price, e.g. 40 at step 4 with a step price of 10.
        int step = price / stepPrice;
        return getXFromStep(step);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event, including a plain tap, marks the view as sliding until UP or CANCEL clears
        // the flag.
        isSliding = true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                // Past the horizontal move threshold the thumb is dragged: right of the track it
                // pins to the max price, and left of step 1 it pins to step 1.
                if (Math.abs(downX - event.getX()) > moveThreshold) {// 移动距离超过阈值
                    currentX = currentX > lineStopX ? getXFromPrice(maxPrice)
                            : (currentX < (lineStartX + stepX) ? (int) (lineStartX + stepX)
                            : currentX);
                } else {
                    // Within the threshold, a finger off the track leaves the thumb on the
                    // committed step.
                    currentX = currentX > lineStopX ? getXFromStep(step) : (currentX < lineStartX ? getXFromStep(step)
                            : currentX);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isSliding = false;
                // checkSignClick updates step first, so the enable flags and listener below see
                // the new step.
                currentX = checkSignClick(event);
                if (step <= minStep) {
                    isDeleteEnable = false;
                    isAddEnable = true;
                } else {
                    if (step == maxStep) {
                        isDeleteEnable = true;
                        isAddEnable = false;
                    } else {
                        isDeleteEnable = true;
                        isAddEnable = true;
                    }
                }
                // Reaching the top step reports onMovetoMax instead of onPriceChanged, with the
                // same step-based price.
                if (listener != null) {
                    int price = getPriceFromStep(step);
                    if (step == maxStep) {
                        listener.onMovetoMax(price);
                    } else {
                        listener.onPriceChanged(price);
                    }
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 判断Up事件是在点击还是滑动
     */
    private float checkSignClick(MotionEvent event) {
        float tempX = 0;
        float upX = event.getX();
        float upY = event.getY();
        // Movement beyond the click threshold on either axis counts as a drag: step snaps to the
        // nearest step from x, but the thumb keeps its released x.
        if (Math.abs(downX - upX) > clickThreshold
                || Math.abs(downY - upY) > clickThreshold) {// 拖动
            step = getStepFromX(currentX);
            tempX = currentX;
        } else {
            // A tap outside the row of circles leaves the step as the thumb's position gives it.
            if (Math.abs(downY - centerY) > clickThreshold) { // 点击圆圈范围之外
                step = getStepFromX(currentX);
                tempX = currentX;
            } else {// 点击圆圈范围之内
                // Only the x of the down point is tested against the circle centres, since its y
                // was already checked against centerY above.
                if (Math.abs(downX - addCenterX) > clickThreshold
                        && Math.abs(downX - deleteCenterX) > clickThreshold) { // 两个圈之外
                    step = getStepFromX(currentX);
                    tempX = currentX;
                } else {
                    // A tap on + moves one step up and puts the thumb on that step's x; while + is
                    // disabled, the thumb just snaps to the current step.
                    if (Math.abs(downX - addCenterX) <= clickThreshold) { // 点击“+”
                        if (isAddEnable) {
                            tempX = getXFromStep(++step);
                        } else {
                            tempX = getXFromStep(step);
                        }
                    } else if (Math.abs(downX - deleteCenterX) <= clickThreshold) { // 点击“-”
                        if (isDeleteEnable) {
                            tempX = getXFromStep(--step);
                        } else {
                            tempX = getXFromStep(step);
                        }
                    } else {
                        System.out.println("at last");
                        step = getStepFromX(currentX);
                        tempX = getXFromStep(step);
                    }
                }
            }
        }
        // The x the thumb is drawn at after release.
        return tempX;
    }

    public boolean isSliding() {
        return isSliding;
    }


    public interface PriceChangeListener {
        public void onPriceChanged(int price);

        public void onMovetoMax(int price);
    }
}
