/*
 * A single bid-history row holding a time label and a price label. The price gets a fullwidth yen
 * prefix, and setTextColor paints both labels red or green, matching the leading or surpassed
 * coloring chosen by BidHistoryContainerView.
 */
package cn.nortedex.user.modules.discovery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.user.R;

public class BidHistoryItemView extends LinearLayout {

    private View rootView;
    private TextView bidTime;
    private TextView bidPrice;

    public BidHistoryItemView(Context context) {
        super(context);
        init();
    }

    public BidHistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BidHistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent and then added, so layout_ attributes on the XML root are
        // not applied; the view tree still becomes a child of this row.
        rootView = inflater.inflate(R.layout.layout_bid_history_item_view, null);
        addView(rootView);
        // Found through this view after addView, since findViewById searches the whole subtree,
        // including rootView.
        bidTime = (TextView) findViewById(R.id.tv_show_bid_time);
        bidPrice = (TextView) findViewById(R.id.tv_show_bid_price);
    }

    public void setValue(String time, String price) {
        bidTime.setText(time);
        bidPrice.setText("￥" + price);
    }

    /**
     * true gives both labels the red color, false the green one.
     */
    public void setTextColor(boolean tag){
        if(tag){
            bidTime.setTextColor(getContext().getResources().getColor(R.color.auction_red));
            bidPrice.setTextColor(getContext().getResources().getColor(R.color.auction_red));
        } else {
            bidTime.setTextColor(getContext().getResources().getColor(R.color.auction_green));
            bidPrice.setTextColor(getContext().getResources().getColor(R.color.auction_green));
        }
    }

}
