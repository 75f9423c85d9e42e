package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Stand-in for ConvenientBanner (library not served by any registry), written from this app's
 * callers: a ViewPager of pages made by holders, a row of indicator dots (normal/selected images)
 * placed at the bottom, and timed turning to the next page, which wraps to the first when the banner
 * loops and pauses while a finger is down.
 */
public class ConvenientBanner extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final boolean canLoop;
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private int[] indicatorRes;
    private long turningTime;

    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
            int next = viewPager.getCurrentItem() + 1;
            if (count > 1 && (canLoop || next < count)) {
                // Wrapping sets page 0 directly, so the pager scrolls back across every page.
                // ConvenientBanner's loop pager instead moves on to the first page as if it were
                // the next one.
                viewPager.setCurrentItem(next % count);
            }
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        // Always loops here because no layout attributes are read, whereas ConvenientBanner takes
        // canLoop from its XML attribute.
        this(context, attrs, true);
    }

    public ConvenientBanner(Context context, boolean canLoop) {
        this(context, null, canLoop);
    }

    private ConvenientBanner(Context context, AttributeSet attrs, boolean canLoop) {
        super(context, attrs);
        this.canLoop = canLoop;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(indicator, params);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    public <T> ConvenientBanner setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator, List<T> data) {
        viewPager.setAdapter(new CBPageAdapter<T>(holderCreator, data));
        return setPageIndicator(indicatorRes);
    }

    /** Two drawables: index 0 for the other pages, index 1 for the current page. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorRes) {
        indicatorRes = pageIndicatorRes;
        indicator.removeAllViews();
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        for (int i = 0; indicatorRes != null && i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(4, 0, 4, 0);
            indicator.addView(dot);
        }
        selectIndicator(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicator.setLayoutParams(params);
        return this;
    }

    public void startTurning(long autoTurningTime) {
        turningTime = autoTurningTime;
        removeCallbacks(turning);
        postDelayed(turning, turningTime);
    }

    public void stopTurning() {
        turningTime = 0;
        removeCallbacks(turning);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (turningTime > 0 && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            removeCallbacks(turning);
            if (action != MotionEvent.ACTION_DOWN) {
                postDelayed(turning, turningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorRes[i == position ? 1 : 0]);
        }
    }
}
