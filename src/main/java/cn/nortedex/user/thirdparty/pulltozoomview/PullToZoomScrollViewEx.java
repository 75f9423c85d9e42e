/*
 * The constructor builds the ScrollView's single child: a vertical container whose first child is
 * a frame with the zoom view at the back and the header view on top, followed by the content view.
 * Zooming rewrites the frame's layout height; headerHeight, taken from setHeaderLayoutParams, is
 * the rest height and must be positive before any pull is handled. startY and isZooming carry one
 * pull across touch events and are reset on release.
 */
package cn.nortedex.user.thirdparty.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose top holds a header over a zoom view; the content view follows below. Pulling
 * down while at the top stretches the header box, so the zoom view grows with it, and letting go
 * springs it back to the height given by setHeaderLayoutParams. With parallax on, the zoom view
 * scrolls at half speed.
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<ScrollView> {

    private LinearLayout rootContainer;
    private FrameLayout headerContainer;
    private View headerView;
    private View zoomView;
    private View contentView;
    private int headerHeight;
    private boolean isParallax = true;
    private boolean isZoomEnabled = true;
    private boolean isZooming;
    /**
     * -1 means no pull origin yet; the first move seen at the top sets it.
     */
    private float startY = -1;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        rootContainer.addView(headerContainer);
        // A ScrollView holds one child, so every part goes into rootContainer.
        addView(rootContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        // Index 0 puts the zoom view behind anything already in the frame, such as the header
        // view.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setScrollContentView(View contentView) {
        // Only one content view is kept; a new one replaces the old below the header.
        if (this.contentView != null) {
            rootContainer.removeView(this.contentView);
        }
        this.contentView = contentView;
        rootContainer.addView(contentView);
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        // Needs a pixel height: WRAP_CONTENT and MATCH_PARENT are negative and leave zooming off.
        headerHeight = layoutParams.height;
        headerContainer.setLayoutParams(layoutParams);
    }

    public void setParallax(boolean isParallax) {
        this.isParallax = isParallax;
    }

    public void setZoomEnabled(boolean isZoomEnabled) {
        this.isZoomEnabled = isZoomEnabled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isParallax && zoomView != null) {
            // Half the scroll distance, e.g. scrolled 100 px, the zoom view shifts 50 px down
            // within its frame, so it seems to move at half speed.
            zoomView.setTranslationY(t / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isZoomEnabled && headerHeight > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The pull is measured from where the finger is once the view sits at the
                        // top, not from the down event.
                        if (startY < 0) {
                            startY = ev.getY();
                        }
                        float pulled = ev.getY() - startY;
                        if (pulled > 0) {
                            isZooming = true;
                            // The header grows by half the finger travel, e.g. a 300 px rest
                            // height and a 120 px pull give 360 px.
                            setHeaderHeight(headerHeight + (int) (pulled / 2));
                            // Consuming the move keeps the ScrollView from also scrolling.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Cleared on every release, so each pull starts from a fresh origin.
                    startY = -1;
                    if (isZooming) {
                        isZooming = false;
                        springBack();
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
        // Runs from the current stretched height back to the rest height over 200 ms.
        ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getLayoutParams().height, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        // Setting the params again makes the frame lay out at the new height.
        headerContainer.setLayoutParams(params);
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public ScrollView getPullRootView() {
        return this;
    }

    @Override
    public View getZoomView() {
        return zoomView;
    }

    /**
     * No styled attributes: the header, zoom and content views are all set from code.
     */
    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    @Override
    public boolean isHideHeader() {
        // GONE and INVISIBLE both count as hidden.
        return headerContainer.getVisibility() != VISIBLE;
    }

    @Override
    public boolean isParallax() {
        return isParallax;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isZoomEnabled;
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }
}
