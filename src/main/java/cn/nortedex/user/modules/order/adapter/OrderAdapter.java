/*
 * Binds one Order to a recycled list row: setItem looks up the row's child views through
 * ViewHolder, fills the cover, times, status, tag icon and price lines, then hands the countdown
 * area to setTimeCountViews. Listeners given through the setters before binding are attached to
 * the action button, the whole row and the countdown, and each gets the bound Order back from a
 * view tag rather than from a captured reference. The image loader is created on the first bind
 * and reused for every later row.
 */
package cn.nortedex.user.modules.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.ui.OrderActionButton;
import cn.nortedex.user.modules.order.ui.RemainingTimeText;
import cn.nortedex.user.util.ImageLoaderUtil;

import java.util.List;

public class OrderAdapter extends ListAdapter<Order> {
    /**
     * Kept from the constructor and reused as the tag key under which the action button stores its
     * Order, so the action listener must read getTag with this same id.
     */
    private int layoutRes;
    private View.OnClickListener actionListener;
    private View.OnClickListener onItemClickListener;
    /**
     * Read when a countdown ends, not at bind time, so a listener set after rows are bound still
     * receives finished orders.
     */
    private OnCountFinishListener onCountFinishListener;
    private ImageLoaderUtil pfImageLoader;

    public OrderAdapter(Context context, List<Order> dataList, int layoutRes) {
        super(context, dataList, layoutRes);
        this.layoutRes = layoutRes;
    }

    @Override
    protected void setItem(View convertView, final Order data, int i) {
        View totalPriceView = ViewHolder.get(convertView, R.id.layout_total_price);
        TextView requestTimeTv = ViewHolder.get(convertView, R.id.tv_request_time);
        TextView statusTv = ViewHolder.get(convertView, R.id.tv_status);
        ImageView coverIv = ViewHolder.get(convertView, R.id.iv_cover);
        TextView showNameTv = ViewHolder.get(convertView, R.id.tv_show_name);
        TextView scheduleTimeTv = ViewHolder.get(convertView, R.id.tv_schedule_time);
        TextView rightTopTv = ViewHolder.get(convertView, R.id.tv_right_top);
        TextView rightCenterTv = ViewHolder.get(convertView, R.id.tv_right_center);
        TextView rightBottomTv = ViewHolder.get(convertView, R.id.tv_right_bottom);
        TextView totalPriceTv = ViewHolder.get(convertView, R.id.tv_total_price);
        TextView priceTailTv = ViewHolder.get(convertView, R.id.tv_price_tail);
        OrderActionButton actionBtn = ViewHolder.get(convertView, R.id.btn_order_action);
        ImageView eventTagIv = ViewHolder.get(convertView, R.id.iv_event_tag);

        if (pfImageLoader == null) {
            pfImageLoader = new ImageLoaderUtil(mContext);
        }
        // The cover field is appended to a fixed base URL, so it is expected to hold a relative
        // path.
        pfImageLoader.display("http://user.example/user-api/" + data.cover, coverIv, ImageLoaderUtil.LoadType.nortedexType);

        requestTimeTv.setText(CalendarUtil.getTimeWithoutSecond(data.requestDatetime));
        statusTv.setText(data.stateDesp);
        showNameTv.setText(data.showName);
        totalPriceTv.setText("￥" + data.getTotalPriceString());
        // Orders that are bidding without a broker hide the whole total-price block.
        totalPriceView.setVisibility(data.isBiddingWithoutBroker() ? View.GONE : View.VISIBLE);

        // Lottery and auction orders show a tag icon and no schedule time; other orders get a
        // transparent tag and the session time, and the text is always set so a recycled row keeps
        // nothing from its last order.
        if (data.isLotteryType()) {
            eventTagIv.setImageResource(R.mipmap.lottery_tag_icon);
            scheduleTimeTv.setText("");
        } else if (data.isAuctionType()) {
            eventTagIv.setImageResource(R.mipmap.auction_tag_icon);
            scheduleTimeTv.setText("");
        } else {
            eventTagIv.setImageResource(R.color.transparent);
            scheduleTimeTv.setText("场次：" + CalendarUtil.getTimeWithoutSecond(data.showSchedule));
        }

        // A zero delivery fee blanks the tail text instead of leaving the previous row's freight
        // note.
        if (data.deliveryFee == 0) {
            priceTailTv.setText("");
        } else {
            priceTailTv.setText(" (含运费￥" + data.getDeliveryFeeString() + ")");
        }

        // Equal prices need one price line plus quantity; otherwise, e.g. ticket 380, offer 280,
        // quantity 2, the rows read "￥" plus the ticket price string struck through, "￥" plus the
        // offer price string, then "×2".
        if (data.getOfferPrice() == data.getTicketPrice()) {
            rightTopTv.setText("￥" + data.getOfferPriceString());
            rightCenterTv.setText("×" + data.ticketQuantity);
            rightBottomTv.setText("");
            // Flags are reset on every bind because a recycled row may still carry strike-through
            // from a discounted order.
            rightTopTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        } else {
            rightTopTv.setText("￥" + data.getTicketPriceString());
            rightCenterTv.setText("￥" + data.getOfferPriceString());
            rightBottomTv.setText("×" + data.ticketQuantity);
            rightTopTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        // Color.parseColor throws IllegalArgumentException when backGroundColor is not a colour
        // string such as "#RRGGBB".
        statusTv.setTextColor(Color.parseColor(data.backGroundColor));

        actionBtn.setOrderAction(data.getOrderAction());
        // The action button's container is hidden when the order offers no action.
        if (data.getOrderAction() == Order.OrderAction.NONE) {
            ViewHolder.get(convertView, R.id.layout_action).setVisibility(View.GONE);
        } else {
            ViewHolder.get(convertView, R.id.layout_action).setVisibility(View.VISIBLE);
        }

        setTimeCountViews(convertView, data);

        if (actionListener != null) {
            // Only attached when a listener exists; the listener reads the order back with
            // getTag(layoutRes).
            actionBtn.setTag(layoutRes, data);
            actionBtn.setOnClickListener(actionListener);
        }

        if (onItemClickListener != null) {
            // The item_order layout id serves as the tag key here and on the countdown view.
            convertView.setTag(R.layout.item_order, data);
            convertView.setOnClickListener(onItemClickListener);
        }
    }

    /**
     * 设置倒计时模块
     *
     * @param convertView
     * @param data
     */
    private void setTimeCountViews(View convertView, Order data) {
        TextView remainingTimeStatementTv = ViewHolder.get(convertView, R.id.tv_remaining_time_statement);
        ImageView remainingTimeIv = ViewHolder.get(convertView, R.id.iv_clock);
        RemainingTimeText remainingTimeTv = ViewHolder.get(convertView, R.id.tv_remaining_time);

        // orderStatusDesp must not be null; an empty value hides the countdown layout, and for
        // counting states the statement text set here is replaced further down.
        if (data.orderStatusDesp.isEmpty()) {
            ViewHolder.get(convertView, R.id.layout_remaining_time).setVisibility(View.GONE);
        } else {
            ViewHolder.get(convertView, R.id.layout_remaining_time).setVisibility(View.VISIBLE);
            remainingTimeStatementTv.setText(data.orderStatusDesp);
        }

        // The countdown view is recycled with the row, so the running count, its tag and its
        // finish callback are cleared first; otherwise an old timer could finish and report an
        // order no longer shown.
        remainingTimeTv.stopCount();
        remainingTimeTv.setTag(R.layout.item_order, null);
        remainingTimeTv.setCountFinishListener(null);

        long currentTime = System.currentTimeMillis();
        // Only paying, waiting-for-bids and waiting-for-broker orders count down; every other
        // state gets the static clock icon and blank text.
        if (data.isPaying() || data.isWaitingBidding() || data.isWaitingChooseBroker()) {
            remainingTimeIv.setImageResource(R.mipmap.order_remaining_time_counting_icon);
            if (data.isPaying()) {
                long dateTime = CalendarUtil.getLongFromString(data.getDateTime());
                // Deadline minus now: e.g. a payRemainingTime of 900000 on an order timestamped
                // 300000 ms ago leaves 600000 ms to show.
                remainingTimeTv.setRemainingTime(data.payRemainingTime + dateTime - currentTime);
                remainingTimeStatementTv.setText("支付剩余时间");
            } else {
                // Same deadline arithmetic, starting from startCountTime plus the order's current
                // remaining time.
                remainingTimeTv.setRemainingTime(data.startCountTime + data.getCurrentRemainingTime() - currentTime);
                remainingTimeStatementTv.setText(data.quoteMessage);
            }

            remainingTimeTv.setTag(R.layout.item_order, data);
            remainingTimeTv.setCountFinishListener(new RemainingTimeText.CountFinishListener() {
                @Override
                public void onCountFinish(View view) {
                    if (onCountFinishListener != null) {
                        // The order is read from the tag when the count ends, so it is the order
                        // bound at that moment.
                        Order order = (Order) view.getTag(R.layout.item_order);
                        onCountFinishListener.onCountFinish(order);
                    }
                }
            });
        } else {
            remainingTimeIv.setImageResource(R.mipmap.order_remaining_time_icon);
            remainingTimeTv.setText("");
        }
    }

    public void setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnItemCLickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnCountFinishListener(OnCountFinishListener onCountFinishListener) {
        this.onCountFinishListener = onCountFinishListener;
    }

    /**
     * 倒计时结束监听
     */
    public interface OnCountFinishListener {
        public void onCountFinish(Order order);
    }
}
