/*
 * A ListView that grows its own top padding to show a SimpleHeader and its bottom padding for a
 * SimpleFooter, drawing both in dispatchDraw rather than adding them as rows. A downward drag from
 * the top, once past the touch slop, cancels the list's own touch handling and opens the header at
 * half the finger's travel; releasing at 50dp or more calls refresh(), and anything less folds the
 * header shut. The scroll listener starts load-more once the last row is visible, posting the
 * listener call to run after the current scroll callback, and also reports the first child's top
 * offset. Refresh and load-more exclude each other: refresh() clears loadingMore, and no load-more
 * starts while refreshing.
 */
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for the Zrc pull-to-refresh list (a library no registry serves), written from this
 * app's callers. A ListView that, pulled down at its top past the header height or told
 * {@link #refresh()}, shows its SimpleHeader and calls the refresh OnStartListener; while load-more
 * is on ({@link #startLoadMore()} until {@link #stopLoadMore()}) it shows its SimpleFooter below
 * the rows and calls the load-more OnStartListener when the last row comes into view. The header
 * and footer are drawn in the list's own top/bottom padding, so they are not adapter rows.
 */
public class ZrcListView extends ListView {

    public interface OnStartListener {
        void onStart();
    }

    public interface OnTopOffSetListener {
        void onTopOffSetChanged(int topOffSet, int firstVisibleItem);
    }

    private final int indicatorHeight;
    private final int touchSlop;
    private final int basePaddingTop;
    private final int basePaddingBottom;
    private SimpleHeader header;
    private SimpleFooter footer;
    private OnStartListener onRefreshStart;
    private OnStartListener onLoadMoreStart;
    private OnTopOffSetListener onTopOffSet;
    private boolean refreshing;
    private boolean loadMoreOn;
    private boolean loadingMore;
    private boolean pulling;
    private int headerHeight;
    private float downX;
    private float downY;

    private final Runnable collapseHeader = new Runnable() {
        @Override
        public void run() {
            showHeader(0, null);
        }
    };

    private final Runnable startLoadMoreListener = new Runnable() {
        @Override
        public void run() {
            if (loadingMore && onLoadMoreStart != null) {
                onLoadMoreStart.onStart();
            }
        }
    };

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        basePaddingTop = getPaddingTop();
        basePaddingBottom = getPaddingBottom();
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onTopOffSet != null) {
                    onTopOffSet.onTopOffSetChanged(getChildCount() == 0 ? 0 : getChildAt(0).getTop() - basePaddingTop, firstVisibleItem);
                }
                if (loadMoreOn && !loadingMore && !refreshing && totalItemCount > getHeaderViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadingMore = true;
                    footerText();
                    post(startLoadMoreListener);
                }
            }
        });
    }

    public void setHeadable(SimpleHeader header) {
        this.header = header;
    }

    public void setFootable(SimpleFooter footer) {
        this.footer = footer;
        footerText();
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        onRefreshStart = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        onLoadMoreStart = listener;
    }

    public void setOnTopOffSetListener(OnTopOffSetListener listener) {
        onTopOffSet = listener;
    }

    /** Shows the header as refreshing and calls the refresh listener; ignored while refreshing. */
    public void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        loadingMore = false;
        removeCallbacks(collapseHeader);
        showHeader(indicatorHeight, "正在刷新...");
        if (onRefreshStart != null) {
            onRefreshStart.onStart();
        }
    }

    public void setRefreshSuccess(String message) {
        endRefresh(message);
    }

    public void setRefreshFail(String message) {
        endRefresh(message);
    }

    /** Ends a refresh; a non-empty message stays in the header for a moment before it folds away. */
    private void endRefresh(String message) {
        refreshing = false;
        if (message == null || message.isEmpty()) {
            showHeader(0, null);
        } else {
            showHeader(indicatorHeight, message);
            postDelayed(collapseHeader, 800);
        }
    }

    /** Turns load-more on: the footer shows and reaching the last row starts a load-more. */
    public void startLoadMore() {
        loadMoreOn = true;
        footerText();
        applyPadding();
    }

    /** Turns load-more off (no more pages) and ends any load-more under way. */
    public void stopLoadMore() {
        loadMoreOn = false;
        loadingMore = false;
        applyPadding();
    }

    public void setLoadMoreSuccess() {
        loadingMore = false;
        footerText();
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    private void showHeader(int height, String text) {
        headerHeight = height;
        if (header != null && text != null) {
            header.setText(text);
        }
        applyPadding();
    }

    private void footerText() {
        if (footer != null) {
            footer.setText(loadingMore ? "正在加载..." : "加载更多");
        }
    }

    private void applyPadding() {
        super.setPadding(getPaddingLeft(), basePaddingTop + headerHeight, getPaddingRight(),
                basePaddingBottom + (loadMoreOn ? indicatorHeight : 0));
        invalidate();
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    /** A downward drag that starts at the top pulls the header open; letting go past its height refreshes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (header == null || refreshing) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!pulling && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && atTop()) {
                    pulling = true;
                    downY = ev.getY();
                    removeCallbacks(collapseHeader);
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (pulling) {
                    int height = Math.max(0, (int) (ev.getY() - downY) / 2);
                    showHeader(height, height >= indicatorHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (headerHeight >= indicatorHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh();
                    } else {
                        showHeader(0, null);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && headerHeight > 0) {
            drawIndicator(canvas, header, basePaddingTop, headerHeight);
        }
        if (footer != null && loadMoreOn && getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            drawIndicator(canvas, footer, getChildAt(getChildCount() - 1).getBottom(), indicatorHeight);
        }
    }

    private void drawIndicator(Canvas canvas, View indicator, int top, int height) {
        indicator.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        indicator.layout(0, 0, getWidth(), height);
        canvas.save();
        canvas.translate(0, top);
        indicator.draw(canvas);
        canvas.restore();
    }
}
