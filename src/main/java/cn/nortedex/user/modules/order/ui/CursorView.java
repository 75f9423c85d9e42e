/*
 * A draggable price dial for bidding that draws a row of total prices (per-ticket price times
 * ticket quantity), stepping around the offer, and getChoosedPrice reads the one under the center
 * ring. A drag sets shiftX, and onDraw splits it into whole items and a pixel remainder. On
 * release the whole items are added to totalShiftItem and an animation eases the remainder to
 * zero. Prices whose per-ticket value is below minPrice or above five times the ticket price are
 * left blank.
 */
package cn.nortedex.user.modules.order.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;

/** 竞拍拖动价格类*/
public class CursorView extends View {
    /**可以显示的item个数*/
    private int showCount = 5;

    /**一个item的宽度*/
    private int itemWidth;

    /**正下方标志的半径*/
    private int radius;

    /**中间覆盖颜色*/
    private int rightColor = 0xFFE04E44;

    /**边上的颜色*/
    private int leftColor = 0xFF1BB4AB;

    private int textSize = 16;

    private int textSizeBigger = 20;

    private int marginSide = 0;

    private Context context;

    /**
     * Slot x-centers with the center slot at centerPostion; the two extra slots put one center
     * half an item beyond each screen edge, ready to slide in while dragging.
     */
    private int[] points;

    private int screenWidth;

    /**中间数字坐标*/
    private int centerX, centerY;

    /**手指拖拽造成的偏移**/
    private int shiftItem = 0;
    private float downX;
    private float shiftX = 0;

    /**
     * Whole items committed by earlier drags, and the same offset in pixels that the move clamp
     * uses.
     */
    private int totalShiftItem = 0;
    private int totalShiftX = 0;

    /**最大向左、向右移动的距离*/
    private int maxLeftWidth;
    private int maxRightWidth;

    private int stepPrice = 10;

    private int minPrice = 1;
    private int maxPrice;

    private int ticketQuantity;

    private long offerPrice;
    private long ticketPrice;

    private int centerPostion = 0;

    /**
     * The context must be an Activity, as it is cast to read the screen width, and ticketQuantity
     * must not be zero, as it divides the drag limits.
     */
    public CursorView(Context context, long offerPrice, long ticketPrice, int ticketQuantity) {
        super(context);
        this.centerPostion = (this.showCount + 1) / 2;
        this.points = new int[showCount + 2];
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 150)));
        this.context = context;
        this.offerPrice = offerPrice;
        this.ticketPrice = ticketPrice;
        this.ticketQuantity = ticketQuantity;
        // 最大报价为票价的5倍
        this.maxPrice = (int) (ticketPrice * 5);
        // 票价超过10时步长为10，否则为1
        this.stepPrice = ticketPrice <= 10 ? 1 : 10;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        // marginSide is 0, so an item is a fifth of the screen; the ring radius below is half an
        // item, so the ring spans one slot.
        this.itemWidth = (this.screenWidth - this.marginSide * 2) / this.showCount;
        this.centerX = screenWidth / 2;
        this.centerY = this.itemWidth / 2 + DisplayUtil.dip2px(context, 50);
        this.radius = this.itemWidth / 2;
        // Example: ticketPrice 25 gives step 10 and maxPrice 125; with offerPrice 37 and 2
        // tickets, shiftQuantity is 7, maxLeftWidth is (74 - 7 - 2) / 20 = 3 items and
        // maxRightWidth is (74 - 7 - 250) / 20 = -9 items, truncated toward zero before scaling by
        // itemWidth.
        long shiftQuantity = offerPrice % this.stepPrice;
        // 向左移动 到报价的最小值
        maxLeftWidth = (int) ((ticketQuantity * offerPrice - shiftQuantity - minPrice * ticketQuantity)
                / (this.stepPrice * ticketQuantity) * this.itemWidth);
        // 向右移动 到报价的最大值
        maxRightWidth = (int) ((ticketQuantity * offerPrice - shiftQuantity - maxPrice * ticketQuantity)
                / (this.stepPrice * ticketQuantity) * this.itemWidth);
        for (int i = 0; i < showCount + 2; i++) {
            points[i] = centerX + (i - centerPostion) * this.itemWidth;
        }
        fixUnit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(context.getResources().getColor(R.color.white));

        // Rounds the drag to the nearer whole item and keeps a remainder within half an item. With
        // itemWidth 100, 260 gives 2 items and 60, which is past half, so it becomes 3 items and
        // -40; -130 gives -1 and -30, kept as is.
        if (shiftX > 0) {
            shiftItem = (int) (shiftX / this.itemWidth);
            shiftX = shiftX % this.itemWidth;
            if (shiftX > this.itemWidth / 2) {
                shiftItem += 1;
                shiftX -= this.itemWidth;
            }
        } else {
            shiftItem = (int) (shiftX / this.itemWidth);
            shiftX = shiftX % this.itemWidth;
            if (shiftX < -this.itemWidth / 2) {
                shiftItem -= 1;
                shiftX += this.itemWidth;
            }
        }

        // 首先绘制下部分文字，否则字可能会盖住圆的范围之上
        drawUnder(canvas);
        drawFore(canvas);
    }

    /**
     * 绘制下部分文字
     */
    private void drawUnder(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 防止边缘的锯齿
        paint.setStrokeWidth(2);
        // 绘制左右两边颜色的文字
        for (int i = 0; i < this.showCount + 2; i++) {

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(leftColor);

            paint.setTextSize((i == centerPostion) ? textSizeBigger : textSize);
            String price = getTextByPrice(i);
            // Each price is centered on its slot and moved only by the remainder, because the
            // whole items of the drag are already in the price through shiftItem.
            canvas.drawText(price, (points[i]) - paint.measureText(price) / 2 + shiftX, centerY
                    + DisplayUtil.getFontHeightOff(paint), paint);

        }

        // 绘制正下方的圈
        paint.setColor(rightColor);// 设置圆圈及货币符号的颜色

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(DisplayUtil.sp2px(context, 18));
        String rmyTxt = "￥";
        canvas.drawText(rmyTxt, centerX - paint.measureText(rmyTxt) / 2, centerY - radius - DisplayUtil.getFontHeightOff(paint),
                paint);

        // The ring is stroked, not filled, so the center price stays visible inside it.
        paint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * 绘制上部分文字
     */
    private void drawFore(Canvas canvas) {

        // Clips to the ring plus the band from its left edge to the right edge and down to its
        // bottom, then redraws the prices in rightColor, so the center price and those right of it
        // take that color.
        Paint layerPaint = new Paint();
        layerPaint.setColor(Color.WHITE);
        Path path = new Path();
        canvas.clipPath(path);
        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        path.addRect(centerX - radius, 0, screenWidth, centerY + radius, Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.REPLACE);
        // 4: 带透明度的图层
        canvas.saveLayer(0, 0, screenWidth, centerY + radius, layerPaint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        Paint paint = new Paint();
        paint.setAntiAlias(true);// 防止边缘的锯齿
        paint.setStrokeWidth(2);
        // 在裁剪区域内绘制覆盖颜色的文字
        for (int i = 0; i < this.showCount + 2; i++) {

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setColor(rightColor);
            paint.setTextSize((i == centerPostion) ? textSizeBigger : textSize);
            String price = getTextByPrice(i);
            canvas.drawText(price, (points[i]) - paint.measureText(price) / 2 + shiftX, centerY
                    + DisplayUtil.getFontHeightOff(paint), paint);

        }
        canvas.restore();

    }

    // 偏移后数字型的价格
    private long getPriceByPostition(int positon) {
        // centerPostion 是中心点的item的列数
        long shiftedOfferPrice = (positon - shiftItem - this.totalShiftItem - this.centerPostion) * this.stepPrice * this.ticketQuantity
                + this.offerPrice * this.ticketQuantity;
        // A total for all tickets. Example: offerPrice 37, 2 tickets, step 10, no drag: slot 3
        // gives 74 and slot 4 gives 94; with one item committed rightward, slot 3 gives 54.
        return shiftedOfferPrice;
    }

    // 获取该列显示的文字
    private String getTextByPrice(int positon) {
        // Tests the per-ticket price by dividing back by ticketQuantity; an out-of-range slot gets
        // an empty string, which draws nothing.
        long shiftedOfferPrice = getPriceByPostition(positon);
        // 低于底价则不显示
        if ((shiftedOfferPrice * 1.0 / ticketQuantity) < minPrice) {
            return "";
            // 高于票价5倍 不显示
        } else if ((shiftedOfferPrice * 1.0 / ticketQuantity) > this.ticketPrice * 5) {
            return "";
            // 正常显示
        } else {
            return "" + shiftedOfferPrice;
        }
    }

    public String getChoosedPrice() {
        return getTextByPrice(centerPostion);
    }

    /** 单位应该固定为sp，为了排除大小写切换字体影响的情况 **/
    private void fixUnit() {
        textSize = DisplayUtil.sp2px(context, textSize);
        textSizeBigger = DisplayUtil.sp2px(context, textSizeBigger);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive shift moves the row right and lowers the center price, so
                // maxLeftWidth bounds it at the minimum price and the negative maxRightWidth
                // bounds it at the maximum.
                shiftX = (int) (event.getX() - downX);
                System.out.println("totalShiftX + shiftX = " + (totalShiftX + shiftX));
                // 已经移动到报价最小值 不让再移动了
                if (totalShiftX + shiftX > maxLeftWidth) {
                    // Clamped moves are drawn too, so onDraw turns the clamped shift into the
                    // items a release keeps.
                    shiftX = maxLeftWidth - totalShiftX;
                    invalidate();
                    // 已经移动超过报价最大值 不让再移动了
                } else if (totalShiftX + shiftX < maxRightWidth) {
                    shiftX = maxRightWidth - totalShiftX;
                    invalidate();
                    // 正常显示移动
                } else {
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Commits the whole items from the last draw and sets the pixel total to exactly
                // those items, so the remainder is not counted and smoothScroll eases it away.
                totalShiftItem += shiftItem;
                totalShiftX = totalShiftItem * this.itemWidth;
                smoothScroll();
        }
        return true;
    }

    private void smoothScroll() {
        // Splits shiftX as onDraw does; when it is already a remainder within half an item,
        // shiftItem comes out 0, leaving the released items only in totalShiftItem.
        if (this.shiftX > 0) {
            shiftItem = (int) (shiftX / this.itemWidth);
            shiftX = shiftX % this.itemWidth;
            if (shiftX > this.itemWidth / 2) {
                shiftItem += 1;
                shiftX -= this.itemWidth;
            }
        } else {
            shiftItem = (int) (shiftX / this.itemWidth);
            shiftX = shiftX % this.itemWidth;
            if (shiftX < -this.itemWidth / 2) {
                shiftItem -= 1;
                shiftX += this.itemWidth;
            }
        }
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                // Moves 5 pixels toward zero per pass and stops once within 5, so up to 5 pixels
                // may remain: -23 becomes -18, -13, -8, -3, then stops.
                if (Math.abs(shiftX) > 5) {
                    shiftX += (shiftX > 0) ? -5 : 5;
                    invalidate();
                    handler.postDelayed(this, 1);
                } else {
                    invalidate();
                }

            }
        };
        handler.post(runnable);
    }
}
