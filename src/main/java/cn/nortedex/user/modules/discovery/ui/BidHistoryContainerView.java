/*
 * Renders a bid history block from an inflated layout: a status line plus one BidHistoryItemView
 * row per bid. The first list element is treated as the latest bid. Its totalPrice is compared
 * with currentPrice to pick "leading" (red) or "surpassed" (green) for the status line and for
 * that row's colors. Each row shows the bid time reformatted by formatTime and the price from
 * StringUtil.getPriceString.
 */
package cn.nortedex.user.modules.discovery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.model.Biddings;
import cn.nortedex.user.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BidHistoryContainerView extends LinearLayout {

    private LinearLayout llContainer;
    private TextView currentPriceStatus;

    public BidHistoryContainerView(Context context) {
        super(context);
        init();
    }

    public BidHistoryContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BidHistoryContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_bid_history_view, null);
        addView(rootView);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_bid_history_item_container);
        currentPriceStatus = (TextView) rootView.findViewById(R.id.tv_current_price_status);
    }

    public void setInitData(List<Biddings> list, int currentPrice) {
        // A null or empty list returns early, leaving any previous rows and status text as they
        // were.
        if (list == null || list.isEmpty())
            return;
        Biddings lastData = list.get(0);
        if (lastData.totalPrice == currentPrice) {
            currentPriceStatus.setText("出价已领先");
            currentPriceStatus.setTextColor(getContext().getResources().getColor(R.color.auction_red));

        } else {
            currentPriceStatus.setText("出价被超越");
            currentPriceStatus.setTextColor(getContext().getResources().getColor(R.color.auction_green));
        }
        // Rows are cleared before rebuilding, so repeated calls replace the list instead of
        // appending to it.
        llContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            Biddings item = list.get(i);
            BidHistoryItemView itemView = new BidHistoryItemView(getContext());
            // Only the first row is recolored; later rows keep the item layout's own text colors.
            if (i == 0) {
                itemView.setTextColor(lastData.totalPrice == currentPrice);
            }
            itemView.setValue(formatTime(item.createdDatetime), StringUtil.getPriceString(item.totalPrice));
            llContainer.addView(itemView);
        }
    }

    /**
     * Reparses a "yyyy-MM-dd HH:mm:ss" string and drops the year, giving "MM-dd HH:mm:ss". Input
     * in another shape hits ParseException, and the row then shows an empty time.
     */
    private String formatTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date date = sdf.parse(time);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            s = outputFormat.format(date);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return s;
    }

}
