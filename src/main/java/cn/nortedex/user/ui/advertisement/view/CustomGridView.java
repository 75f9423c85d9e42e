package cn.nortedex.user.ui.advertisement.view;

import android.content.Context;
import android.view.View;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.ui.UnScrollableGridView;
import cn.nortedex.user.R;
import cn.nortedex.user.ui.advertisement.model.SingleItem;
import cn.nortedex.user.ui.advertisement.model.SinglePage;

/**
 * One page of a ScrollGridLayout: the page's items in a grid of the given columns. Each cell is
 * inflated from layoutRes and bound by the hosting context, which must implement IGridItem.
 */
public class CustomGridView extends UnScrollableGridView {

    public interface IGridItem {
        void setItem(View convertView, SingleItem item);
    }

    public CustomGridView(Context context, int columns, SinglePage page, int layoutRes, boolean showDivider) {
        super(context);
        setNumColumns(columns);
        if (showDivider) {
            // The grid's background shows through one-pixel gaps between the cells.
            setHorizontalSpacing(1);
            setVerticalSpacing(1);
            setBackgroundColor(getResources().getColor(R.color.line));
        }
        // A context that doesn't implement IGridItem throws ClassCastException when the first cell
        // is bound, not at construction.
        setAdapter(new ListAdapter<SingleItem>(context, page.getItems(), layoutRes) {
            @Override
            protected void setItem(View convertView, SingleItem data, int position) {
                ((IGridItem) mContext).setItem(convertView, data);
            }
        });
    }
}
