/*
 * Payment screen for a lottery entry. It reads a `Lottery` from the "data" extra and shows its
 * name, its order's price details and its money in the bottom bar. Tapping the bar hands the order
 * to `PayView` along with one handler per payment channel. The Alipay handler shows the
 * confirmation dialog directly. The WeChat handler registers a receiver that waits for the success
 * broadcast, and the dialog's confirm button closes the screen.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.modules.discovery.model.Lottery;
import cn.nortedex.user.modules.order.ui.detail.model.OrderDetailModel;
import cn.nortedex.user.modules.order.ui.detail.model.OrderSingleModel;
import cn.nortedex.user.modules.order.ui.detail.view.OrderDetailView;
import cn.nortedex.user.ui.BottomToolView;
import cn.nortedex.user.ui.PayView;
import cn.nortedex.user.ui.PriceInfoView;
import cn.nortedex.user.util.StringUtil;

/**
 * 描述：抽奖支付
 */
public class LotteryPayActivity extends UserBaseActivity {

    private BottomToolView bottomToolView;
    private PayView payView;
    private PriceInfoView priceInfoView;

    /**
     * Set by `initData`. `initView`'s setters and the pay click read it, so it must be assigned
     * before `initView` runs.
     */
    private Lottery lottery;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_pay);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, R.string.title_lottery_pay);
        bottomToolView = (BottomToolView) findViewById(R.id.bottom_tool_view);
        payView = (PayView) findViewById(R.id.pay_view);
        priceInfoView = (PriceInfoView) findViewById(R.id.layout_price_info);
        setTicketInfoView();
        setPriceInfoView();
        setBottomView();
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        bottomToolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new pair of handlers is passed on each tap; when each one receives a message
                // is decided inside `PayView`.
                payView.pay(lottery.getOrder(), new AliPayHandler(), new WeChatHandler());
            }
        });
    }

    private void setTicketInfoView() {
        OrderDetailView ticketInfoView = (OrderDetailView) findViewById(R.id.order_detail_view_ticket_info);
        OrderDetailModel model = new OrderDetailModel(R.mipmap.order_detail_info_icon, "商品信息");
        model.addItem(new OrderSingleModel("名称", lottery.name));
        ticketInfoView.setModel(model);
    }

    private void setPriceInfoView() {
        priceInfoView.setOrder(lottery.getOrder());
        priceInfoView.setOfferPricePreText("售价");
    }


    private void setBottomView() {
        bottomToolView.setPriceText("￥" + StringUtil.getPriceString(lottery.money));
    }

    @Override
    public void initData(Bundle savedBundle) {
        lottery = (Lottery) savedBundle.getSerializable("data");
    }

    /**
     * Any message it gets shows the dialog, whatever its content.
     */
    private class AliPayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            toShowTipDialog();
        }
    }

    /**
     * Instead of confirming, it starts listening for the WeChat success broadcast, which then
     * decides whether the dialog appears.
     */
    private class WeChatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            registerWeChatReceiver();
        }
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before acting so one broadcast is handled at most once. A later payment
            // attempt registers it again through `WeChatHandler`.
            unregisterReceiver(this);
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            // If the broadcast does not report success, nothing is shown and the user stays on
            // this screen.
            if (isSuccess) {
                toShowTipDialog();
            }
        }
    };

    private void registerWeChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCast.WE_CHAT_PAY_SUCCESS);
        registerReceiver(payReceiver, intentFilter);
    }

    private PFDialog tipDialog;

    /**
     * The dialog is created once and reused. Its confirm listener is set again before each show,
     * and confirming finishes this activity.
     */
    private void toShowTipDialog() {
        if (tipDialog == null) {
            tipDialog = new PFDialog(this, "", "您已获得抽奖资格，请在订单中关注中奖结果", "知道了", View.GONE);
        }
        tipDialog.setSureListener(new PFDialog.SureListener() {
            @Override
            public void onSureClick(View view) {
                finish();
            }
        });
        tipDialog.show();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(payReceiver);
        } catch (IllegalArgumentException e) {
            // not registered: no WeChat payment started, or its broadcast already came
        }
        super.onDestroy();
    }
}
