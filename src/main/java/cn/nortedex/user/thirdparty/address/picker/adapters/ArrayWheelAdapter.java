/*
 * Each row is a one-line centred TextView, made on first use and then reused through convertView.
 * getItem fills in the string at its index, while getEmptyItem returns the view blank; WheelView
 * draws that blank view past both ends and measures it for its row height.
 */
package cn.nortedex.user.thirdparty.address.picker.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;

/**
 * Shows a fixed array of strings on a wheel, one centred line each.
 */
public class ArrayWheelAdapter implements WheelViewAdapter {

    private Context context;
    private String[] items;

    public ArrayWheelAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = (TextView) getEmptyItem(convertView, parent);
        // No bounds check, so callers pass an index below getItemsCount.
        textView.setText(items[index]);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            int padding = DisplayUtil.dip2px(context, 8);
            // 8 dp of padding above and below sets the row height WheelView measures.
            textView.setPadding(0, padding, 0, padding);
        }
        // Clears text left in a reused view, so a blank row never shows an old name.
        textView.setText("");
        return textView;
    }

    /**
     * The array never changes, so there is nothing to tell observers.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
