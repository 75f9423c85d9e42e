/*
 * Price summary card for an order, showing ticket price, offer price, delivery fee, total and
 * quantity, plus a tag icon for the order type. setOrder rebuilds the text. It decides the tag and
 * whether the ticket price is struck through from the order type and a comparison of ticket and
 * offer prices. Bidding orders without a broker get a ticket-info title and lose the total and
 * offer rows.
 */
package cn.nortedex.user.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.model.Order;

public class PriceInfoView extends LinearLayout {

    private TextView titleTv;
    private TextView ticketPriceTv;
    private TextView offerPriceTv;
    private TextView deliveryFeeTv;
    private TextView totalPriceTv;
    private TextView ticketQuantityTv;
    private TextView offerPricePreTv;

    private ImageView statusIv;
    private ImageView titleIv;

    private View deliveryFeeView;
    private View totalPriceView;
    private View offerPriceView;

    public PriceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        // Inflated with no parent, so the XML root's layout parameters are dropped when it is
        // added.
        View bodyView = LayoutInflater.from(getContext()).inflate(R.layout.include_price, null);

        deliveryFeeView = bodyView.findViewById(R.id.layout_delivery_fee);
        totalPriceView = bodyView.findViewById(R.id.layout_total);
        offerPriceView = bodyView.findViewById(R.id.layout_offer_price);
        titleTv = (TextView) bodyView.findViewById(R.id.tv_title);
        ticketPriceTv = (TextView) bodyView.findViewById(R.id.tv_ticket_price);
        offerPriceTv = (TextView) bodyView.findViewById(R.id.tv_offer_price);
        deliveryFeeTv = (TextView) bodyView.findViewById(R.id.tv_delivery_fee);
        totalPriceTv = (TextView) bodyView.findViewById(R.id.tv_total_price);
        ticketQuantityTv = (TextView) bodyView.findViewById(R.id.tv_ticket_number);
        offerPricePreTv = (TextView) bodyView.findViewById(R.id.tv_offer_price_pre);
        statusIv = (ImageView) bodyView.findViewById(R.id.iv_current_price_status);
        titleIv = (ImageView) bodyView.findViewById(R.id.iv_price_info);

        removeAllViews();
        addView(bodyView);
    }

    public void setOrder(Order order) {
        ticketPriceTv.getPaint().setStrikeThruText(false);
        ticketPriceTv.setText("￥" + order.getTicketPriceString());
        offerPriceTv.setText("￥" + order.getOfferPriceString());
        deliveryFeeTv.setText("￥" + order.getDeliveryFeeString());
        totalPriceTv.setText("￥" + order.getTotalPriceString());
        ticketQuantityTv.setText("×" + order.ticketQuantity);
        // Lottery and auction orders take only their tag and never strike the price, whatever the
        // two prices are.
        if (order.isLotteryType()) {
            statusIv.setImageResource(R.mipmap.lottery_tag_icon);
        } else if (order.isAuctionType()) {
            // Only this branch writes the offer label; other order types keep whatever label was
            // last set, including through setOfferPricePreText.
            offerPricePreTv.setText("出价");
            statusIv.setImageResource(R.mipmap.auction_tag_icon);
        } else if (order.getTicketPrice() > order.getOfferPrice()) {
            statusIv.setImageResource(R.mipmap.icon_reduce_priced);
            // These flags replace the paint's existing ones, so the ticket price is struck through
            // whenever the two prices differ; setOrder clears it first for an order where they don't.
            ticketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else if (order.getTicketPrice() < order.getOfferPrice()) {
            // Example: a ticket price of 380 and an offer of 450 show the raised-price tag with
            // 380 struck through. With equal prices neither branch runs, so the price stays plain
            // and the tag keeps its previous image.
            statusIv.setImageResource(R.mipmap.icon_add_priced);
            ticketPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        // Each branch sets the visibility of both rows, so reusing the view for a different order
        // cannot leave either row in the earlier order's state.
        if (order.isBiddingWithoutBroker()) {//是没有经济人的竞价
            titleTv.setText("票务信息");
            titleIv.setImageResource(R.mipmap.pay_ticket_info_icon);
            totalPriceView.setVisibility(GONE);
            offerPriceView.setVisibility(GONE);
        } else {//支付，有经济人
            titleTv.setText("支付信息");
            titleIv.setImageResource(R.mipmap.pay_info_icon);
            totalPriceView.setVisibility(VISIBLE);
            offerPriceView.setVisibility(VISIBLE);
        }
    }

    /**
     * setOrder never touches the delivery-fee row, so it stays as the caller last set it.
     */
    public void setDeliveryFeeVisible(boolean isVisible) {
        if (deliveryFeeView != null) {
            deliveryFeeView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void setOfferPricePreText(String text) {
        if (offerPricePreTv != null) {
            offerPricePreTv.setText(text);
        }
    }
}
