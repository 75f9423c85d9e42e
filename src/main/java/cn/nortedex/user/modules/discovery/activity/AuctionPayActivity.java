/*
 * Shows the order produced by a successful bid and starts its payment. The Auction received under
 * "data" fills the ticket info, the struck-through original price, the last bid, the amount and
 * total, and the bottom bar; tapping the bar hands the order to PayView with one handler per
 * payment channel. The Alipay handler shows the success tip directly, while the WeChat handler
 * registers a receiver that waits for the WeChat success broadcast. Confirming the tip closes the
 * screen.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.modules.discovery.model.Auction;
import cn.nortedex.user.modules.order.ui.detail.model.OrderDetailModel;
import cn.nortedex.user.modules.order.ui.detail.model.OrderSingleModel;
import cn.nortedex.user.modules.order.ui.detail.view.OrderDetailView;
import cn.nortedex.user.ui.BottomToolView;
import cn.nortedex.user.ui.PayView;
import cn.nortedex.user.util.StringUtil;

public class AuctionPayActivity extends UserBaseActivity
{
    private Auction auction;
    private PayView payView;
    private PFDialog tipDialog;
    private BottomToolView bottomToolView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction_pay);
        initView();
        setListener();
    }

    @Override
    protected void initView()
    {
        initTitle(TitleStyle.LEFT, R.string.title_lottery_pay);
        payView = (PayView) findViewById(R.id.pay_view);
        bottomToolView = (BottomToolView) findViewById(R.id.bottom_tool_view);
        setTicketInfoView();
        setPriceInfoView();
        setBottomView();
    }

    @Override
    protected void setListener()
    {
        titleLeftLayout.setOnClickListener(this);
        bottomToolView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Payment runs on the order built from the auction; each of the two handlers
                // receives the outcome for its own channel.
                payView.pay(auction.getOrder(), new AliPayHandler(), new WeChatHandler());
            }
        });
    }

    private void setTicketInfoView()
    {
        OrderDetailView ticketInfoView = (OrderDetailView) findViewById(R.id.order_detail_view_ticket_info);
        OrderDetailModel ticketInfoModel = new OrderDetailModel(R.mipmap.order_detail_info_icon, "商品信息");
        ticketInfoModel.addItem(new OrderSingleModel("名称", auction.name));
        ticketInfoView.setModel(ticketInfoModel);
    }

    private void setPriceInfoView()
    {
        TextView originalPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        originalPriceTv.setText("￥" + StringUtil.getPriceString(auction.ticketPrice));
        originalPriceTv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // lastBid is a decimal string; multiplying by 100 and rounding gives the integer
        // hundredths passed to getPriceString, so "12.5" becomes 1250.
        insertTextView(R.id.tv_show_superior_whorl_price,"￥"+ StringUtil.getPriceString(Math.round(Double.parseDouble(auction.lastBid)*100)));
        insertTextView(R.id.tv_ticket_number, "×1");
        // money is the pay price chosen in the bid, also shown in the bottom bar; tv_offer_price
        // shows the server's total, parsed from a string.
        insertTextView(R.id.tv_total_price, "￥" + StringUtil.getPriceString(auction.money));
        insertTextView(R.id.tv_offer_price,
                "￥" + StringUtil.getPriceString(Long.parseLong(auction.totalPrice)));
        // Passes 60 × 1000 = 60000 to the bottom bar's timer.
        bottomToolView.setRemainingTime(60 * 1000L);

        insertImageView(R.id.iv_current_price_status,R.mipmap.auction_tag_icon);
    }

    private void setBottomView()
    {
        bottomToolView.setPriceText("￥" + StringUtil.getPriceString(auction.money));
    }

    @Override
    public void initData(Bundle savedBundle)
    {
        auction = (Auction) savedBundle.getSerializable("data");
    }

    private void registerWeChatReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCast.WE_CHAT_PAY_SUCCESS);
        registerReceiver(payReceiver,filter);
    }
    /**
     * Unregisters itself on the first broadcast, so onDestroy may find it already gone; the tip
     * shows only when the isSuccess extra is true, and an absent extra counts as false.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            unregisterReceiver(this);
            if (intent.getBooleanExtra("isSuccess",false))
                toShowTipDialog();
        }
    };

    private class AliPayHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Any message that reaches this handler shows the tip.
            toShowTipDialog();
        }
    }

    private class WeChatHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The WeChat result arrives later as a broadcast, so this handler only starts
            // listening for it.
            registerWeChatReceiver();
        }
    }

    private void toShowTipDialog()
    {
        // The dialog is built once and reused; its listener is set again on each call, and
        // confirming closes this screen.
        if (tipDialog == null)
            tipDialog = new PFDialog(this,"出价成功","请等待竞拍结果，这期间您可以继续加价",
                    "知道了", View.GONE);
        tipDialog.setSureListener(new PFDialog.SureListener()
        {
            @Override
            public void onSureClick(View v)
            {
                AuctionPayActivity.this.finish();
            }
        });
        tipDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Android throws IllegalArgumentException when asked to unregister a receiver that is
            // not registered; that exception is caught and ignored.
            unregisterReceiver(payReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // not registered: no WeChat payment started, or its broadcast already came
        }
        super.onDestroy();
    }
}
