/*
 * State is the current index plus scrollingOffset, the pixel shift of the rows past it; scrollBy
 * turns each half row of offset into an index change, and onDraw paints seven slots around the
 * current item moved up by the offset. Row height comes from measuring the adapter's blank item
 * once per adapter. Drags and setCurrentItem reach the changing listeners through changeItem.
 */
package cn.nortedex.user.thirdparty.address.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.nortedex.user.R;
import cn.nortedex.user.thirdparty.address.picker.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items with the current item between two lines in the middle. Dragging
 * moves the items with the finger, changing the current item each half item height, and lets go
 * on the nearest item; a tap without dragging reports the tapped item to the clicking listeners.
 */
public class WheelView extends View {

    /**
     * Rows in the view's height; the middle row, at position 2, is the selected one.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int itemHeight;
    private int scrollingOffset;
    private float downY;
    private float lastY;
    private boolean isDragging;
    /**
     * The five visible slots plus one above and one below, each view recycled through the adapter.
     */
    private View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private Paint linePaint = new Paint();
    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * A new adapter starts at its first item, without telling the changing listeners.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        currentItem = 0;
        scrollingOffset = 0;
        // Cleared so the next getItemHeight measures the new adapter's item.
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Drops any part-row offset so the new item sits between the lines.
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeItem(int index) {
        // Out-of-range or unchanged indexes return without notifying, e.g. index 5 with 5 items.
        if (index < 0 || index >= getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, currentItem);
        }
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null) {
            View item = viewAdapter.getEmptyItem(null, null);
            // Measured with no limits, so the height is one text line plus its padding.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows, e.g. 200 px for 40 px rows, unless the parent's spec forces another
        // size.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getItemHeight();
        if (height == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        // One extra item above and below shows while dragging.
        for (int slot = 0; slot < itemViews.length; slot++) {
            // Slot 3 maps to currentItem and is drawn between the lines; slots 0 and 6 lie just
            // outside the view.
            int index = currentItem + slot - half - 1;
            // Indexes past either end draw blank, so the first and last items can still reach the
            // middle.
            View item = index >= 0 && index < getItemsCount() ? viewAdapter.getItem(index, itemViews[slot], null)
                    : viewAdapter.getEmptyItem(itemViews[slot], null);
            itemViews[slot] = item;
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), height);
            canvas.save();
            // Row slot - 1 from the top, moved up by the offset, e.g. offset 10 shifts every row
            // 10 px up.
            canvas.translate(0, (slot - 1) * height - scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, half * height, getWidth(), half * height, linePaint);
        canvas.drawLine(0, (half + 1) * height, getWidth(), (half + 1) * height, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                isDragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the finger leaves the touch slop around the down point, the gesture may
                // still be a tap.
                if (!isDragging && Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    break;
                }
                isDragging = true;
                // A finger moving up gives a positive delta, which brings later items toward the
                // middle.
                scrollBy((int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    // Row under the tap minus the middle row, e.g. y=130 with 40 px rows and
                    // current item 7 gives 7 + 3 - 2 = 8.
                    int index = currentItem + (int) (event.getY() / getItemHeight()) - VISIBLE_ITEMS / 2;
                    if (index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                // fall through: the wheel settles on the current item
            case MotionEvent.ACTION_CANCEL:
                // Releasing only drops the leftover offset; the current item was already chosen
                // while dragging.
                scrollingOffset = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the items up by delta pixels (down when negative), stopping at the first and last
     * items.
     */
    private void scrollBy(int delta) {
        int height = getItemHeight();
        scrollingOffset += delta;
        // Each half row of offset is traded for the next item, e.g. height 40 and offset 25 become
        // offset -15 on item + 1.
        while (scrollingOffset > height / 2 && currentItem < getItemsCount() - 1) {
            scrollingOffset -= height;
            changeItem(currentItem + 1);
        }
        while (scrollingOffset < -height / 2 && currentItem > 0) {
            scrollingOffset += height;
            changeItem(currentItem - 1);
        }
        // At the first or last item, pulling further past the end is cancelled.
        if ((currentItem == 0 && scrollingOffset < 0) || (currentItem == getItemsCount() - 1 && scrollingOffset > 0)) {
            scrollingOffset = 0;
        }
        invalidate();
    }
}
