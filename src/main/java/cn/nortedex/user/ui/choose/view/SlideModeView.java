/*
 * Draws a white track with three stop nodes and a draggable button, and makes the button settle on
 * the left end, the centre or the right end. A left or right result is reported through
 * SlideChoiceListener. Touch events set the grab flags and move pointX along the track; on
 * release, a target and a start speed are computed and slideEndTime is set. onDraw then moves
 * pointX by elapsed time, redrawing until that time passes, and finally snaps to the target and
 * notifies. The two labels at the track ends rise along a circle as the button's edges come near
 * them.
 */
package cn.nortedex.user.ui.choose.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.common.util.ImageUtils;
import cn.nortedex.user.R;

/**
 * Desc :   任性出价/寻求报价的轨迹
 *
 */
public class SlideModeView extends View {
    /**
     * Starts in dp and is converted to px in place by initParams, as are lineWidth, lineStartX,
     * pointRadius, pointOwnRadius and nodeRadius. initParams must therefore run once, before
     * anything reads them.
     */
    private int viewHeight = 70;

    /**
     * Split the track into three zones. For example, with a screen width of 1080 and lineStartX of
     * 120 px, the length is 840, so leftSlideX is 372 and rightSlideX is 708.
     */
    private static final int LEFT_SLIDE_PERCENT = 30;
    private static final int RIGHT_SLIDE_PERCENT = 70;

    private boolean isSliding;
    /**
     * Only checkGrabStatus and toStartSlide write these three flags, and they always set all
     * three, so at most one is true. isGrabbed means the button itself is held; the other two mean
     * a touch began on an end node.
     */
    private boolean isGrabbed;
    private boolean isLeftGrabbed;
    private boolean isRightGrabbed;

    private int lineStartX = 40;
    private int lineEndX;
    private int lineWidth = 3;

    private Bitmap nodeBitmap;
    private int nodeRadius = 5;

    private Bitmap leftNormalBitmap;
    private Bitmap leftPressedBitmap;
    private Bitmap centerNormalBitmap;
    private Bitmap centerPressedBitmap;
    private Bitmap rightNormalBitmap;
    private Bitmap rightPressedBitmap;
    private int pointRadius = 20;
    /**
     * pointOwnRadius is the radius of the circle around each side edge of the button that lifts a
     * label. pointRadius is half the button bitmap's size.
     */
    private int pointOwnRadius = 30;

    private int screenWidth;
    private int leftSlideX;
    private int rightSlideX;

    private int centerX;
    private int centerY;
    /**
     * pointX is the button's centre x. leftPointX and rightPointX are recomputed from it in every
     * onDraw.
     */
    private int pointX;
    private int leftPointX;
    private int rightPointX;

    private int leftWordX;
    private int lowWordY;
    private int highWordY;

    private int rightWordX;

    /**
     * slideEndTime is the wall-clock millisecond at which the current slide ends; a value of 0 or
     * a past time means no slide is running.
     */
    private long slideEndTime;
    private int slideStartX;
    /**
     * The initial -1 is never compared, because toNotificationListener only runs after
     * toStartSlide has set a real target.
     */
    private int slideTargetX = -1;
    /**
     * Acceleration stays 0, so every slide moves at constant speed.
     */
    private float acceleration = 0;
    private float startV;
    private int slideDurationTime = 250;

    private SlideChoiceListener slideChoiceListener;

    public SlideModeView(Context context) {
        super(context);

        initParams();

        // The height is in px here, because initParams has already converted viewHeight.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                viewHeight));
        setBackgroundColor(getResources().getColor(R.color.theme_color));

        computeParams();
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        // getContext() is cast to Activity, so the view must be built with an Activity context, or
        // a ClassCastException is thrown.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        viewHeight = DisplayUtil.dip2px(getContext(), viewHeight);
        lineWidth = DisplayUtil.dip2px(getContext(), lineWidth);
        lineStartX = DisplayUtil.dip2px(getContext(), lineStartX);
        pointRadius = DisplayUtil.dip2px(getContext(), pointRadius);
        pointOwnRadius = DisplayUtil.dip2px(getContext(), pointOwnRadius);
        nodeRadius = DisplayUtil.dip2px(getContext(), nodeRadius);
    }

    /**
     * 计算常用参数
     */
    private void computeParams() {
        // The track is inset by lineStartX from both sides of the screen width, not the view's
        // measured width.
        lineEndX = screenWidth - lineStartX;
        int lineLength = lineEndX - lineStartX;

        leftSlideX = lineStartX + lineLength * LEFT_SLIDE_PERCENT / 100;
        rightSlideX = lineStartX + lineLength * RIGHT_SLIDE_PERCENT / 100;

        centerX = (lineStartX + lineEndX) / 2;
        // For example, with a height of 210 px, centerY is 126.
        centerY = viewHeight * 3 / 5;
        pointX = centerX;

        // Labels move between lowWordY (10dp above the track) and highWordY (5dp above the
        // button's top). With centerY 126, pointRadius 60 and 3x density, these are 96 and 51.
        lowWordY = centerY - DisplayUtil.dip2px(getContext(), 10);
        highWordY = centerY - pointRadius - DisplayUtil.dip2px(getContext(), 5);

        nodeBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_node),
                        nodeRadius * 2, nodeRadius * 2);

        leftNormalBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_left_normal),
                        pointRadius * 2, pointRadius * 2);
        leftPressedBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_left_pressed),
                        pointRadius * 2, pointRadius * 2);

        centerNormalBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_center_normal),
                        pointRadius * 2, pointRadius * 2);
        centerPressedBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_center_pressed),
                        pointRadius * 2, pointRadius * 2);

        rightNormalBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_right_normal),
                        pointRadius * 2, pointRadius * 2);
        rightPressedBitmap =
                ImageUtils.zoomImage(BitmapFactory.decodeResource(getResources(), R.mipmap.slide_button_right_pressed),
                        pointRadius * 2, pointRadius * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While time remains, the position comes from the motion formula. The first frame after
        // the end snaps to the exact target and clears isSliding, so the listener is called once
        // per slide.
        if (System.currentTimeMillis() < slideEndTime) {
            pointX = computeSlidePointX();
            isSliding = true;
        } else if (isSliding) {
            isSliding = false;
            pointX = slideTargetX;
            toNotificationListener();
        }

        // This 20dp offset matches pointRadius's starting dp value, so leftPointX and rightPointX
        // mark the button's side edges.
        int pointDistance = DisplayUtil.dip2px(getContext(), 20);
        leftPointX = pointX - pointDistance;
        rightPointX = pointX + pointDistance;

        drawLine(canvas);
        drawNodes(canvas);
        drawButton(canvas);
        drawLeftText(canvas);
        drawRightText(canvas);

        // Asking for the next frame here keeps the animation running until slideEndTime.
        if (isSliding) {
            invalidate();
        }

        super.onDraw(canvas);
    }

    /**
     * 画主线
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // lineWidth / 2 is integer division, so an odd width draws one pixel thinner.
        canvas.drawRect(lineStartX,
                centerY - lineWidth / 2,
                lineEndX,
                centerY + lineWidth / 2,
                paint);
    }

    /**
     * 画三个停靠节点
     * @param canvas
     */
    private void drawNodes(Canvas canvas) {
        Paint paint = new Paint();
        // Each node bitmap is centred on the start, centre or end of the track.
        canvas.drawBitmap(nodeBitmap, lineStartX - nodeRadius, centerY - nodeRadius, paint);
        canvas.drawBitmap(nodeBitmap, centerX - nodeRadius, centerY - nodeRadius, paint);
        canvas.drawBitmap(nodeBitmap, lineEndX - nodeRadius, centerY - nodeRadius, paint);
    }

    /**
     * 画拖拽按钮
     * @param canvas
     */
    private void drawButton(Canvas canvas) {
        Paint paint = new Paint();
        canvas.drawBitmap(getCurrentBitmap(), pointX - pointRadius, centerY - pointRadius, paint);
    }

    /**
     * 画左手文字
     * @param canvas
     */
    private void drawLeftText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(DisplayUtil.sp2px(getContext(),12));
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        String text = "任性出价";
        int textWidth = (int)paint.measureText(text);

        // The label is centred on lineStartX, and its height is sampled at the label's right edge,
        // so it starts rising once the button's left edge is within pointOwnRadius of that edge.
        int computeY = getLeftWordY(lineStartX + textWidth / 2);
        canvas.drawText(text, lineStartX - textWidth / 2, computeY, paint);
    }

    /**
     * 画右手文字
     * @param canvas
     */
    private void drawRightText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(DisplayUtil.sp2px(getContext(),12));
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        String text = "寻求报价";
        int textWidth = (int)paint.measureText(text);

        // This mirrors the left label: the height is sampled at the label's left edge, beside
        // lineEndX.
        int computeY = getRightWordY(lineEndX - textWidth / 2);
        canvas.drawText(text, lineEndX - textWidth / 2, computeY, paint);
    }

    /**
     * 计算出左手文字当前坐标y
     * @param x
     * @return
     */
    private int getLeftWordY(int x) {
        int y;
        // If the label edge lies inside the button, the label is fully high; if it is more than
        // pointOwnRadius away, it is low. Otherwise its y follows the circle, clamped to the label
        // range. For example, with r 90 and a distance of 54, the lift is sqrt(8100-2916) = 72, so
        // y = 126-72 = 54.
        if (x > leftPointX) {
            y = highWordY;
        } else if (x < leftPointX - pointOwnRadius) {
            y = lowWordY;
        } else {
            y = centerY - getCrossY(x, leftPointX);
            if (y < highWordY) {
                y = highWordY;
            } else if (y > lowWordY) {
                y = lowWordY;
            }
        }
        return y;
    }

    /**
     * 计算出右手文字当前坐标y
     * @param x
     * @return
     */
    private int getRightWordY(int x) {
        int y;

        // Mirror of getLeftWordY: the label is high while its edge is left of the button's right
        // edge, and low beyond pointOwnRadius.
        if (x < rightPointX) {
            y = highWordY;
        } else if (x > rightPointX + pointOwnRadius) {
            y = lowWordY;
        } else {
            y = centerY - getCrossY(x, rightPointX);
            if (y < highWordY) {
                y = highWordY;
            } else if (y > lowWordY) {
                y = lowWordY;
            }
        }

        return y;
    }

    /**
     * 计算y的值
     * @param x
     * @param currentPointX
     * @return
     */
    private int getCrossY(int x, int currentPointX) {
        // Expands r² - (x - c)², giving the vertical half-chord of a circle of radius
        // pointOwnRadius centred at c. Callers only pass x within r of c, so the root's argument
        // is never negative.
        return (int) Math.sqrt(pointOwnRadius * pointOwnRadius
                - x * x
                - currentPointX * currentPointX
                + x * 2 * currentPointX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkGrabStatus(event);
                // Grabbing the button ends a running slide where it is, without its choice.
                if (isGrabbed) {
                    slideEndTime = 0;
                    isSliding = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // CANCEL is treated like UP. A held button snaps to its zone's stop, a tapped end
                // node sends the button to that end, and a touch elsewhere does nothing.
                if (isGrabbed || isLeftGrabbed || isRightGrabbed) {
                    slideStartX = pointX;
                    if (isGrabbed) {
                        slideTargetX = getReleaseTargetX();
                    } else if (isLeftGrabbed) {
                        slideTargetX = lineStartX;
                    } else if (isRightGrabbed) {
                        slideTargetX = lineEndX;
                    }
                    toStartSlide();
                }
            }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isGrabbed) {
                    // pointX is clamped to the track, so a drag past either end pins the button
                    // there.
                    pointX = getReasonablePointX(event);
                    invalidate();
                }
                break;
        }
        // Returning true for every action keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }

    /**
     * 判断监听选中状态
     * @param event
     */
    private void checkGrabStatus(MotionEvent event) {
        // The button's box (±1.4 × pointRadius) is tested first, so it wins when it sits over an
        // end node.
        if (Math.abs(event.getX() - pointX) < pointRadius * 1.4
                && Math.abs(event.getY() - centerY) < pointRadius * 1.4) {
            isGrabbed = true;
            isLeftGrabbed = false;
            isRightGrabbed = false;
        } else if (Math.abs(event.getX() - lineStartX) < pointRadius * 1.4
                && Math.abs(event.getY() - centerY) < pointRadius * 1.4){
            isGrabbed = false;
            isLeftGrabbed = true;
            isRightGrabbed = false;
        } else if (Math.abs(event.getX() - lineEndX) < pointRadius * 1.4
                && Math.abs(event.getY() - centerY) < pointRadius * 1.4){
            isGrabbed = false;
            isLeftGrabbed = false;
            isRightGrabbed = true;
        } else {
            isGrabbed = false;
            isLeftGrabbed = false;
            isRightGrabbed = false;
        }
    }

    /**
     * 获取合理区间出价
     * @param event
     * @return
     */
    private int getReasonablePointX(MotionEvent event) {
        int eventX = (int) event.getX();
        if (eventX < lineStartX) {
            eventX = lineStartX;
        } else if (eventX > lineEndX) {
            eventX = lineEndX;
        }
        return eventX;
    }

    /**
     * 松手后，滑块的目标位置
     * @return
     */
    private int getReleaseTargetX() {
        // For example, a release at pointX 400 lies between 372 and 708, so the button goes to
        // centerX, 540.
        return pointX < leftSlideX ?
                lineStartX :
                pointX > rightSlideX ?
                        lineEndX :
                        centerX;
    }

    /**
     * 计算初速度，使按钮在指定时间内滑动到目标位置
     * @return
     */
    private float computeSpeed() {
        // Solves s = v·t + a·t²/2 for v, with t in ms turned into seconds. With a = 0, going from
        // 300 to 120 in 250 ms gives -720 px/s. This uses pointX, which callers have just copied
        // into slideStartX.
        float speed = (slideTargetX - pointX
                        - acceleration * slideDurationTime * slideDurationTime * 1.0f / 1000000f / 2)
                       * 1.0f / slideDurationTime * 1000;
        return speed;
    }

    /**
     * 根据开始时间、开始位置、初速度和加速度，计算出当前的位置
     * @return x
     */
    private int computeSlidePointX() {
        long currentTime = System.currentTimeMillis();
        // slideEndTime minus the duration is the start time, so this is the time elapsed since the
        // slide began. For example, 100 ms in gives a deltaX of -720 × 0.1 = -72.
        long slidedTime = slideDurationTime - slideEndTime + currentTime;
        int deltaX  = (int) ((startV * slidedTime * 1.0f / 1000)
                + (acceleration * slidedTime * slidedTime * 1.0f / 1000000f) / 2);

        return slideStartX + deltaX;
    }

    /**
     * 获取当前层级的背景图片
     * @return
     */
    private Bitmap getCurrentBitmap() {
        // The image follows the button's zone, and the pressed variant is used only while the
        // button is held.
        return pointX < leftSlideX
                ? isGrabbed ? leftPressedBitmap : leftNormalBitmap
                : pointX > rightSlideX
                  ? isGrabbed ? rightPressedBitmap : rightNormalBitmap
                  : isGrabbed ? centerPressedBitmap : centerNormalBitmap;
    }

    /**
     * 开始滑动
     */
    private void toStartSlide() {
        // Clearing the flags shows the normal image and makes MOVE events ignored until a new DOWN
        // grabs the button.
        isGrabbed = false;
        isLeftGrabbed = false;
        isRightGrabbed = false;

        startV = computeSpeed();
        long currentTime = System.currentTimeMillis();
        slideEndTime = slideDurationTime + currentTime;
        // This starts the onDraw loop. isSliding stays false until that first frame runs.
        invalidate();
    }

    /**
     * 通知监听回调
     */
    private void toNotificationListener() {
        if (slideChoiceListener != null) {
            // A slide that ends at the centre reports nothing, so moveToCenter never triggers a
            // callback.
            if (slideTargetX == lineStartX) {
                slideChoiceListener.chooseLeft();
            } else if (slideTargetX == lineEndX) {
                slideChoiceListener.chooseRight();
            }
        }
    }

    /**
     * 归位中心
     */
    public void moveToCenter() {
        // This can restart a running slide, starting from the last drawn pointX.
        slideTargetX = centerX;
        slideStartX = pointX;

        toStartSlide();
    }

    /**
     * view 是否在滑动
     * @return
     */
    public boolean isSliding() {
        // Set only inside onDraw, so this reads false between toStartSlide and the next frame.
        return isSliding;
    }

    /**
     * 左右选择监听
     */
    public interface SlideChoiceListener {
        /**
         * Called from onDraw once a slide to the matching end finishes.
         */
        void chooseLeft();
        void chooseRight();
    }

    /**
     * 设置监听器
     * @param slideChoiceListener
     */
    public void setSlideChoiceListener(SlideChoiceListener slideChoiceListener) {
        this.slideChoiceListener = slideChoiceListener;
    }
}
