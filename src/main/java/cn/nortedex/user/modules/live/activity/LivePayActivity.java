/*
 * Runs the payment screen for a live ticket request. It loads the order by its sid and shows it
 * with face-to-face trade forced on. From there the user can pick a receiver, pay, or cancel the
 * order. `initData` must set `order` before the detail request, because every request posts
 * `order.sid`. A successful detail response fills `info`, which the receiver, radio, pay and price
 * logic all read and change from then on. Paying first posts the order to the server, then passes
 * `info` to `PayView` with one handler per payment channel. The WeChat channel waits on a
 * broadcast receiver that is registered only at that point and released either on its first
 * broadcast or in `recycle`.
 */
package cn.nortedex.user.modules.live.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.modules.main.model.Address;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.response.OrderDetailResponse;
import cn.nortedex.user.modules.mine.activity.ManagerAddressActivity;
import cn.nortedex.user.modules.mine.activity.ModifyReceiverActivity;
import cn.nortedex.user.ui.BottomToolView;
import cn.nortedex.user.ui.BrokerInfoView;
import cn.nortedex.user.ui.PayView;
import cn.nortedex.user.ui.PriceInfoView;
import cn.nortedex.user.ui.dialog.CancelOrderDialog;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

/**
 * 现场求票支付页面
 */
public class LivePayActivity extends UserBaseActivity implements CustomRadioGroup.IOnCheckChangedListener,
        BottomToolView.OnCountFinishListener{

    /**
     * Request codes routed by `onActivityResult`; `REQUEST_CLOSE` finishes this screen when its
     * result comes back OK.
     */
    private static final int REQUEST_RECEIVER_FACE = 109;
    private static final int REQUEST_RECEIVER_EXPRESS = 110;
    private static final int REQUEST_CLOSE = 111;

    private CustomRadioGroup radioGroup;
    private CustomRadioButton expressRadioButton;
    private CustomRadioButton faceRadioButton;
    private TextView receiverNameTv;
    private TextView receiverPhoneTv;
    private TextView receiverAddressTv;
    private TextView receiverNoDataTv;

    private PayView payView;
    private PriceInfoView priceInfoView;
    private BottomToolView bottomToolView;

    private PFDialog closeDialog;
    private LoadingDialog loadingDialog;
    private LoadingDialog prepayDialog;

    // order 为传入的订单，info 保存用户操作后的订单信息
    private Order order;
    /**
     * Null until the detail request succeeds, which is why the pay button checks it before
     * posting.
     */
    private Order info;
    /**
     * Set once the countdown ends; from then on the title's cancel button does nothing, since the
     * order was already closed in the background.
     */
    private boolean isOutOfDate = false;
    /**
     * Tracks whether `payReceiver` is currently registered, so it is unregistered at most once,
     * either in `onReceive` or in `recycle`.
     */
    private boolean isPayReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
        setListener();
        // Runs last because the response callbacks write into the views that `initView` looks up.
        initActivity();
    }

    @Override
    protected void initActivity() {
        doGetOrderDetail();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, R.string.title_pay, null, "取消订单");
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));

        radioGroup = (CustomRadioGroup) findViewById(R.id.radiogroup);
        expressRadioButton = (CustomRadioButton) findViewById(R.id.radioButtonOne);
        faceRadioButton = (CustomRadioButton) findViewById(R.id.radioButtonTwo);

        receiverNameTv = (TextView) findViewById(R.id.tv_receiver_name);
        receiverPhoneTv = (TextView) findViewById(R.id.tv_receiver_phone);
        receiverAddressTv = (TextView) findViewById(R.id.tv_receiver_address);

        receiverNoDataTv = (TextView) findViewById(R.id.tv_receiver_no_data);

        payView = (PayView) findViewById(R.id.pay_view);

        priceInfoView = (PriceInfoView) findViewById(R.id.layout_price_info);

        bottomToolView = (BottomToolView) findViewById(R.id.bottom_tool_view);
        bottomToolView.setBottomRightText("立即支付");
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        findViewById(R.id.layout_receiver_info).setOnClickListener(this);

        radioGroup.setOnCheckedChangeListener(this);
        // Taps are ignored until the order detail has loaded; `resetByInfo` also disables the
        // button while no face-to-face address is set.
        bottomToolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info != null) {
                    doPrePay();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;

        switch (v.getId()) {
            case R.id.layout_title_left:
                moveToOrderFragment();
                break;
            case R.id.layout_receiver_info:
                // Face-to-face orders open the receiver editor and other orders open the address
                // manager. Both screens get `info` and return an `Address` under "address", which
                // `onActivityResult` stores in the matching field.
                if (info.isFaceType()) {
                    intent = new Intent(this, ModifyReceiverActivity.class);
                    requestCode = REQUEST_RECEIVER_FACE;
                    intent.putExtra("order", info);
                } else {
                    intent = new Intent(this, ManagerAddressActivity.class);
                    requestCode = REQUEST_RECEIVER_EXPRESS;

                    // 选择新的快递地址
                    intent.putExtra("order", info);
                }
                startActivityForResult(intent, requestCode);
                break;
            case R.id.layout_title_right:
                // Once the countdown has closed the order, the cancel dialog is no longer offered.
                if (!isOutOfDate) {
                    // The dialog is built on first use and reused; confirming it closes the order
                    // in the foreground, showing the loading dialog and finishing on success.
                    if (closeDialog == null) {
                        closeDialog = new CancelOrderDialog(this);
                        closeDialog.setCancelListener(new PFDialog.CancelListener() {
                            @Override
                            public void onCancelClick() {
                                doCloseOrder(false);
                            }
                        });
                    }
                    closeDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored. The request code decides which address field of
        // `info` is replaced before the screen is redrawn.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RECEIVER_EXPRESS:
                    info.expressAddress = (Address) data.getSerializableExtra("address");
                    resetByInfo(info);
                    break;
                case REQUEST_RECEIVER_FACE:
                    info.facetofaceAddress = (Address) data.getSerializableExtra("address");
                    resetByInfo(info);
                    break;
                case REQUEST_CLOSE:
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Reads the order under the key "order"; its sid is the only order data the requests below
        // send.
        order = (Order) savedInstanceState.getSerializable("order");
    }

    // 依据sid获取订单详情
    private void doGetOrderDetail() {
        // `loadingDialog` is shared with the foreground order close, so it is created by whichever
        // of the two runs first.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);

        new HttpRequest(this, "http://user.ticketshop.example/user-api/order/viewInfoForPay") {

            @Override
            protected void onSuccess(String res) {
                LogUtil.log("PFLOG", "pay info res = " + res);
                loadingDialog.dismiss();
                // `insertData2Order` runs before the order is read from the response, so the view
                // gets the order in the state that call leaves it.
                OrderDetailResponse result = JSON.parseObject(res, OrderDetailResponse.class);
                result.insertData2Order();
                insertPayInfo2View(result.data.order);
                // The trade type section stays hidden unless the detail loads.
                findViewById(R.id.layout_trade_type).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailed(BaseResponse response) {
                loadingDialog.dismiss();
                // Each failure path dismisses the dialog and swaps the content for an error view
                // of the matching type; the frozen case also shows the server's message.
                setErrorContentView(BaseActivity.ErrorType.failed);
            }

            @Override
            protected void onError(HttpException e) {
                loadingDialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.service);
            }

            @Override
            protected void onNetworkDown() {
                loadingDialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.network);
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                loadingDialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.frozen, response.message);
            }
        }.addParameter("orderSid", order.sid).post();

    }

    // 获取服务器订单数据，重置相关信息
    private void insertPayInfo2View(Order info) {
        // Face-to-face type is forced before `info` is stored, so every later redraw and the pay
        // request use the face-to-face address.
        info.setIsFaceType(true);
        this.info = info;
        priceInfoView.setOrder(info);
        faceRadioButton.setChecked(true);
        // 现场求票暂时只接受线下交易
        expressRadioButton.setClickEnable(false);
        // Draws the receiver block, enables or disables the pay button, and sets the price from
        // the fresh order.
        resetByInfo(info);

        // 设置经纪人信息，隐藏电话按钮，显示tips
        BrokerInfoView brokerInfoView = (BrokerInfoView) findViewById(R.id.layout_broker_info);
        brokerInfoView.setOrder(info);
        brokerInfoView.setCallVisible(false);
        brokerInfoView.setTipVisible(true);

        // The countdown starts from the server's remaining pay time, and `onCountFinish` here runs
        // when it reaches zero.
        bottomToolView.setRemainingTime(info.payRemainingTime);
        bottomToolView.setOnCountFinishListener(this);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
        // `radioButtonOne` is express and `radioButtonTwo` is face-to-face; each change flips the
        // type on `info` and redraws.
        switch (checkedId) {
            case R.id.radioButtonOne:
                info.setIsFaceType(false);
                resetByInfo(info);
                break;
            case R.id.radioButtonTwo:
                info.setIsFaceType(true);
                resetByInfo(info);
                break;
        }
    }

    // 根据info显示相应的布局内容
    private void resetByInfo(Order info) {
        // 根据info显示当面交易的地址信息
        receiverNoDataTv.setText("请准确填写联系方式");
        // The address line is always hidden, so only the receiver name, title and phone are shown.
        receiverAddressTv.setVisibility(View.GONE);

        Address address = info.facetofaceAddress;
        // With no face-to-face address the pay button is disabled and the prompt is shown;
        // choosing an address in the receiver screen later enables it.
        if (address == null) {
            bottomToolView.setEnable(false);
            receiverNoDataTv.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_receiver_with_data).setVisibility(View.GONE);
        } else {
            bottomToolView.setEnable(true);
            receiverNoDataTv.setVisibility(View.GONE);
            findViewById(R.id.layout_receiver_with_data).setVisibility(View.VISIBLE);
            // For example, receiver "Li" and title "Ms" display as "Li  Ms", with two spaces
            // between them.
            receiverNameTv.setText(address.receiver + "  " + address.title);
            receiverPhoneTv.setText(address.receiverCellphone);
            receiverAddressTv.setText("");
        }

        // The price is refreshed whether or not an address is present.
        bottomToolView.setPriceText("￥" + StringUtil.getPriceString(info.totalPrice));
    }

    @Override
    public void onCountFinish() {
        // The flag is set before the close request, so the cancel button stays locked even if the
        // background close fails.
        isOutOfDate = true;
        doCloseOrder(true);
    }

    // 提交支付请求，成功后调起支付
    private void doPrePay() {
        // This dialog is separate from `loadingDialog`, so paying does not interfere with the one
        // used for loading and closing.
        if (prepayDialog == null) {
            prepayDialog = new LoadingDialog(this);
        }
        prepayDialog.show();

        new HttpRequest(this, "http://user.ticketshop.example/user-api/order/pay") {
            @Override
            protected void onSuccess(String res) {
                prepayDialog.dismiss();
                // The payment SDK flow starts only after the server accepts the pay request.
                // `AliPayHandler` treats any message as success, while `WeChatHandler` only begins
                // listening for a result broadcast.
                payView.pay(info, new AliPayHandler(), new WeChatHandler());
            }

            @Override
            protected void onFailed(BaseResponse response) {
                // Each failure runs the base request handling first and then hides the dialog.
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
        }.addParameter("orderSid", order.sid)
                .addParameter("deliveryAddressSid", info.facetofaceAddress.sid)
                .addParameter("tradeType", "FACETOFACE")
                .post();
    }

    // 关闭订单，倒计时结束时在后台执行，不显示加载框和错误提示
    private void doCloseOrder(final boolean isDoInBackground) {
        // A background close, started by the countdown, shows no dialog.
        if (!isDoInBackground) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }

        new HttpRequest(this, "http://user.ticketshop.example/user-api/order/closeOrder") {
            @Override
            protected void onSuccess(String res) {
                // On success both modes disable paying and hide the cancel button; only the
                // foreground close also leaves the screen.
                bottomToolView.setEnable(false);
                titleRightLayout.setVisibility(View.GONE);
                if (!isDoInBackground) {
                    loadingDialog.dismiss();
                    finish();
                }
            }

            @Override
            protected void onFailed(BaseResponse response) {
                // In background mode failures are silent: no dialog to dismiss and no base error
                // handling.
                if (!isDoInBackground) {
                    loadingDialog.dismiss();
                    super.onFailed(response);
                }
            }

            @Override
            protected void onError(HttpException e) {
                if (!isDoInBackground) {
                    loadingDialog.dismiss();
                    super.onError(e);
                }
            }

            @Override
            protected void onNetworkDown() {
                if (!isDoInBackground) {
                    loadingDialog.dismiss();
                    super.onNetworkDown();
                }
            }
        }.addParameter("orderSid", order.sid)
                .addParameter("remark", "")
                .post();
    }

    /**
     * Unregisters itself on the first broadcast, whatever its result, and clears the flag so
     * `recycle` skips it. Only a success extra shows the toast and leaves for the order list.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            isPayReceiverRegistered = false;
            if (intent.getBooleanExtra("isSuccess", false)) {
                ToastUtil.showToast(getApplicationContext(), "支付成功");
                moveToOrderFragment();
            }
        }
    };

    /**
     * Any message delivered here is treated as a successful payment.
     */
    private class AliPayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtil.showToast(getApplicationContext(), "支付成功");
            moveToOrderFragment();
        }
    }

    /**
     * The WeChat result is not carried in the message; it arrives later as a broadcast, so this
     * handler only starts listening.
     */
    private class WeChatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            registerWeChatReceiver();
        }
    }

    /**
     * Listens only for the WeChat pay-success action and records the registration for `recycle`.
     */
    private void registerWeChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCast.WE_CHAT_PAY_SUCCESS);
        registerReceiver(payReceiver, intentFilter);
        isPayReceiverRegistered = true;
    }

    @Override
    protected void recycle() {
        // A WeChat payment that never answered leaves the receiver registered.
        if (isPayReceiverRegistered) {
            unregisterReceiver(payReceiver);
        }
        super.recycle();
    }

    @Override
    public void onBackPressed() {
        // Back, like the title's left button, goes to the order list instead of simply closing
        // this screen.
        moveToOrderFragment();
    }
}
