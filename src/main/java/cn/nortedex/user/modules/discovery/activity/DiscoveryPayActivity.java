/*
 * Shows a pending order's details and price, takes payment, and closes the order on the server
 * when the countdown ends or the user cancels. initData must fill payInfo and postTicketPrice
 * before initActivity runs, because initView reads payInfo straight away. A tap on the bottom bar
 * first posts the order sid to the server's pay endpoint. Only after that succeeds is the order
 * handed to PayView, together with one handler per payment channel. The Alipay handler finishes at
 * once, while the WeChat handler waits for a broadcast that payReceiver handles.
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

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.modules.discovery.response.PayInfoResponse;
import cn.nortedex.user.modules.order.ui.detail.model.OrderDetailModel;
import cn.nortedex.user.modules.order.ui.detail.view.OrderDetailView;
import cn.nortedex.user.ui.BottomToolView;
import cn.nortedex.user.ui.PayView;
import cn.nortedex.user.ui.PriceInfoView;
import cn.nortedex.user.util.StringUtil;

import com.litesuits.http.exception.HttpException;

public class DiscoveryPayActivity extends UserBaseActivity {

    private OrderDetailView orderInfoView;
    private PayView payView;
    private PayInfoResponse.PayInfo payInfo;
    private BottomToolView bottomToolView;
    private LoadingDialog prepayDialog;
    private PFDialog tipDialog;
    /**
     * Price passed in by the caller under "price", or 0 when absent; it is compared with the
     * server's posting price to detect a rematched ticket.
     */
    private long postTicketPrice;

    /**
     * Listens for the WeChat payment result; a broadcast whose isSuccess extra is false or missing
     * only unregisters, leaving the screen open.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before anything else so one registration handles exactly one broadcast;
            // the later unregister in onDestroy then throws and is caught there.
            unregisterReceiver(this);
            if (intent.getBooleanExtra("isSuccess", false)) {
                ToastUtil.showToast(getApplicationContext(), "支付成功");
                moveToOrderFragment();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_discovery_pay);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "支付订单");
        orderInfoView = (OrderDetailView) findViewById(R.id.view_order_info);
        insertOrderDetailViews();
        payView = (PayView) findViewById(R.id.pay_view);

        bottomToolView = (BottomToolView) findViewById(R.id.bottom_tool_view);
        bottomToolView.setBottomRightText("立即支付");
        bottomToolView.setPriceText("￥" + StringUtil.getPriceString(payInfo.totalPrice));
        // When the countdown ends, the order is closed on the server, the same as cancelling the
        // tip dialog.
        bottomToolView.setRemainingTime(payInfo.payRemainingTime);
        bottomToolView.setOnCountFinishListener(new BottomToolView.OnCountFinishListener() {
            @Override
            public void onCountFinish() {
                doClose();
            }
        });

        PriceInfoView priceInfoView = (PriceInfoView) findViewById(R.id.layout_price_info);
        priceInfoView.setOrder(payInfo.getOrder());
        // The delivery fee row is hidden for face-type orders.
        priceInfoView.setDeliveryFeeVisible(!payInfo.isFaceType());
        priceInfoView.setOfferPricePreText("售价");

        // For example, if the caller omitted "price" (0) and postingPrice is 18000, the prices
        // differ and the rematch tip appears; equal values show nothing.
        if (payInfo.postingPrice != postTicketPrice) {
            showTipDialog();
        }
    }

    private void showTipDialog() {
        // The dialog is built and shown only on the first call; later calls do nothing.
        if (tipDialog == null) {
            tipDialog = new PFDialog(this, "提示", "你选择到的商品暂无库存，已为您智能匹配到新的现票，最低票价为" + StringUtil.getPriceString(payInfo.postingPrice) + "元", "确认支付", "取消订单");
            // Choosing to cancel in the tip closes the order, which finishes the activity once the
            // server agrees.
            tipDialog.setCancelListener(new PFDialog.CancelListener() {
                @Override
                public void onCancelClick() {
                    doClose();
                }
            });
            tipDialog.show();
        }
    }

    private void insertOrderDetailViews() {
        OrderDetailModel model = new OrderDetailModel(R.mipmap.icon_list_normal, "订单信息");
        model.addItem("订单号码", payInfo.orderCode);
        model.addItem("订单时间", payInfo.orderDatetime);
        model.addItem("商品名称", payInfo.showName);
        orderInfoView.setModel(model);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);

        bottomToolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });
    }

    @Override
    public void initData(Bundle savedBundle) {
        // The bundle must carry a serialized PayInfo under "data"; "price" falls back to 0.
        payInfo = (PayInfoResponse.PayInfo) savedBundle.getSerializable("data");
        postTicketPrice = savedBundle.getLong("price", 0);
    }

    private void toPay() {
        doPrePay();
    }

    private void doPrePay() {
        // One loading dialog is created lazily and reused for every pay attempt.
        if (prepayDialog == null) {
            prepayDialog = new LoadingDialog(this);
        }

        prepayDialog.show();
        // Every failure path calls super first for the base request handling, then dismisses the
        // dialog, so the user can tap pay again.
        new HttpRequest(this, "https://user.showtickets.example/user-api/order/pay") {

            @Override
            protected void onSuccess(String res) {
                prepayDialog.dismiss();
                // PayView receives both handlers; the activity reacts to whichever of them is sent
                // a message.
                payView.pay(payInfo.getOrder(), new AliPayHandler(), new WeChatHandler());
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                prepayDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                prepayDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                prepayDialog.dismiss();
            }

        }.addParameter("orderSid", payInfo.orderSid)
                .post();
    }

    /**
     * 微信支付：等待支付结果广播
     */
    private class WeChatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result of a WeChat payment arrives later as a broadcast, so the receiver is
            // registered only at this point.
            registerWeChatReceiver();
        }
    }

    private void registerWeChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the success action is filtered, and the receiver still checks the isSuccess extra.
        intentFilter.addAction(BroadCast.WE_CHAT_PAY_SUCCESS);
        registerReceiver(payReceiver, intentFilter);
    }

    private class AliPayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message delivered here counts as a finished payment; msg itself is not read.
            ToastUtil.showToast(DiscoveryPayActivity.this.getApplicationContext(), "支付成功");
            moveToOrderFragment();
        }
    }

    private void doClose() {
        // A new dialog is made per call, and only a successful close finishes the activity; every
        // other outcome just dismisses the dialog and leaves the screen open.
        final LoadingDialog closeDialog = new LoadingDialog(this);
        closeDialog.show();
        new HttpRequest(this, "https://user.showtickets.example/user-api/order/closeOrder") {
            @Override
            protected void onSuccess(String res) {
                closeDialog.dismiss();
                finish();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                closeDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                closeDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                closeDialog.dismiss();
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                super.onFrozen(response);
                closeDialog.dismiss();
            }

            @Override
            protected void onInvalid() {
                super.onInvalid();
                closeDialog.dismiss();
            }
        }.addParameter("orderSid", payInfo.orderSid)
                .addParameter("remark", "")
                .post();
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
