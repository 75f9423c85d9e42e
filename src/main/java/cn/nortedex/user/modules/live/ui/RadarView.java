/*
 * Draws a radar scanner from three full-size layers: a background image, a container for dots, and
 * a sweep image on top. startSearch clears the dots and spins the sweep without end, and
 * stopSearch halts it. The running state is kept in the sweep view's tag. addPoint places an 8dp
 * dot at a random angle and distance inside the circle. radius is half the smaller side; the
 * constructor estimates it from the layout attributes and onSizeChanged replaces it with the
 * laid-out size.
 */
package cn.nortedex.user.modules.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;

import java.util.Random;

public class RadarView extends RelativeLayout {

    private RelativeLayout pointsContainer;

    private int width;

    private int height;

    private int radius;

    private int currentPointsNumber = 0;

    private static final String NAME_SPACE = "http://schemas.android.com/apk/res/android";

    /**
     * The sweep image gets this id so getRotateView can find it again with findViewById.
     */
    private static final int ROTATE_ID = R.id.image;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view made in code has no attributes; onSizeChanged gives it its size.
        if (attrs != null) {
            analyzeAttrs(attrs);
        }
        initView();
    }

    private void analyzeAttrs(AttributeSet attrs) {
        String attr = attrs.getAttributeValue(NAME_SPACE, "layout_width");
        // A resource reference reads as "@" followed by a numeric id and is resolved to a
        // dimension. A dp or dip value is converted to pixels. Any other form, such as
        // match_parent, leaves width at 0 until onSizeChanged.
        if (attr != null && attr.startsWith("@")) {
            int resId = Integer.parseInt(attr.replaceAll("@", ""));
            width = (int) getResources().getDimension(resId);
        } else if (attr != null && (attr.endsWith("dip") || attr.endsWith("dp"))) {
            width = DisplayUtil.dip2px(getContext(), Float.parseFloat(attr.replaceAll("dip", "").replaceAll("dp", "")));
        }
         attr = attrs.getAttributeValue(NAME_SPACE, "layout_height");
        if (attr != null && attr.startsWith("@")) {
            int resId = Integer.parseInt(attr.replaceAll("@", ""));
            height = (int) getResources().getDimension(resId);
        } else if (attr != null && (attr.endsWith("dip") || attr.endsWith("dp"))) {
            height = DisplayUtil.dip2px(getContext(), Float.parseFloat(attr.replaceAll("dip", "").replaceAll("dp", "")));
        }
        // Half the smaller side keeps the circle inside the view; for example 300 by 200 px gives
        // 100.
        radius = width < height ? width / 2 : height / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The laid-out size, whatever form the layout gave it in.
        width = w;
        height = h;
        radius = width < height ? width / 2 : height / 2;
    }

    private void initView() {
        // The order of the addView calls sets the stacking: background at the bottom, dots in the
        // middle, sweep on top.
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ImageView background = new ImageView(getContext());
        addView(background, params);

        pointsContainer = new RelativeLayout(getContext());
        addView(pointsContainer, params);

        ImageView radar = new ImageView(getContext());
        addView(radar, params);

        background.setImageResource(R.mipmap.radar_scaner_background);
        radar.setImageResource(R.mipmap.radar_scaner);
        radar.setId(ROTATE_ID);

    }

    private ImageView getRotateView() {
        return (ImageView) findViewById(ROTATE_ID);
    }

    public void startSearch() {
        pointsContainer.removeAllViews();
        // Turns from 0 to 359 degrees about the view's centre every 2000 ms. The linear
        // interpolator keeps the speed steady across repeats.
        Animation animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(2000);
        animation.setStartOffset(0);
        animation.setInterpolator(new LinearInterpolator());
        getRotateView().startAnimation(animation);
        // The tag records that a search is running, and isSearching reads it back.
        getRotateView().setTag(true);
    }

    public void stopSearch() {
        getRotateView().clearAnimation();
        getRotateView().setTag(false);
    }

    public boolean isSearching() {
        // the tag is unset until the first startSearch/stopSearch
        return Boolean.TRUE.equals(getRotateView().getTag());
    }

    public int getCurrentPointsNumber(){
        return currentPointsNumber;
    }

    public void addPoint() {
        Point point = getRandomPoint();
        PointView pointView = new PointView(getContext(), DisplayUtil.dip2px(getContext(), point.radius));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The margins put the dot's top-left corner at its centre minus its radius, so the dot is
        // centred on the point. The values are in dp and converted to pixels here.
        params.setMargins(DisplayUtil.dip2px(getContext(), point.x - point.radius), DisplayUtil.dip2px(getContext(), point.y - point.radius), 0, 0);
        pointsContainer.addView(pointView, params);
        // startSearch's removeAllViews does not reset this counter, so it counts every dot added
        // since the view was created.
        currentPointsNumber++;
    }

    private int getRandomNumber(int min, int max) {
        Random random = new Random();
        // Both ends are inclusive: min 10 and max 40 yields 10 to 40.
        return random.nextInt(max - min + 1) + min;
    }

    private int getRandomPointRadius() {
        return 8;
    }

    private int getRandomDistance(int radius) {
        // A radar too small for the range keeps its points 10dp from the centre.
        return getRandomNumber(10, Math.max(10, DisplayUtil.px2dip(getContext(), this.radius) - radius));
    }

    private int getRandomDegree() {
        return getRandomNumber(0, 359);
    }

    private Point getRandomPoint() {
        int radius = getRandomPointRadius();
        // The largest distance is the radius in dp minus the dot radius. A 100dp radar gives 10 to
        // 92, so a dot never crosses the edge.
        int distance = getRandomDistance(radius);
        int randomDegree = getRandomDegree();
        // Converts from polar form around the centre, shifted by the radius in dp so (0,0) is the
        // top-left corner. With radius 100dp, distance 50 and 90 degrees, x ends up 100 and y 150.
        int x = (int) (distance * Math.cos(randomDegree * Math.PI / 180)) + DisplayUtil.px2dip(getContext(), this.radius);
        int y = (int) (distance * Math.sin(randomDegree * Math.PI / 180)) + DisplayUtil.px2dip(getContext(), this.radius);
        return new Point(x, y, radius);
    }
}
