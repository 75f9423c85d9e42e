/*
 * Runs the payment screen for one order. It loads the order's pay details and lets the user choose
 * express delivery or face-to-face handover, each with its own address. It then posts a pay
 * request and hands off to the payment view. The order passed in supplies only its sid; the
 * server's detailed copy is stored in info, which every later handler reads and changes.
 * resetByInfo keeps the receiver views and the pay button in step with info's mode and address. A
 * bottom-bar countdown closes the order when it runs out, and cancelling through the dialog and
 * CloseOrderActivity finishes this screen with RESULT_OK.
 */
package cn.nortedex.user.modules.appointment.activity;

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
import cn.nortedex.common.util.CalendarUtil;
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
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

public class PayActivity extends UserBaseActivity implements CustomRadioGroup.IOnCheckChangedListener, BottomToolView.OnCountFinishListener {

    /**
     * Order received through initData; only its sid is read here, as the key for every request.
     */
    private Order order;
    /**
     * Detailed order from the pay-info response; null until doGetOrderDetail succeeds, then the
     * model the delivery mode and addresses are written into.
     */
    private Order info;
    /**
     * Set once the payment countdown ends; from then the cancel action no longer opens its dialog,
     * and the close response leaves the pay button disabled.
     */
    private boolean isOutOfDate = false;
    private PayView payView;
    private CustomRadioGroup radioGroup;
    private CustomRadioButton faceRadioButton;
    private CustomRadioButton expressRadioButton;
    private TextView receiverNameTv;
    private TextView receiverPhoneTv;
    private TextView receiverAddressTv;
    private TextView receiverNoDataTv;
    private BottomToolView bottomToolView;
    private PFDialog closeDialog;
    /**
     * Request codes that route onActivityResult: face-to-face receiver edit, express address pick,
     * and order cancellation.
     */
    private static final int REQUEST_RECEIVER_FACE    = 109;
    private static final int REQUEST_RECEIVER_EXPRESS = 110;
    private static final int REQUEST_CLOSE            = 111;
    private PriceInfoView priceInfoView;
    private LoadingDialog prepayDialog;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        initView();
        setListener();
        initActivity();
    }

    @Override
    protected void initActivity() {
        doGetOrderDetail();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, R.string.title_pay, null, "取消订单");
        // The cancel action stays hidden until the order details load, so it cannot be used while
        // info is still null.
        titleRightLayout.setVisibility(View.GONE);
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
        expressRadioButton.setOnClickListener(this);
        findViewById(R.id.layout_receiver_info).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        bottomToolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPrePay();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int requestCode;
        Intent intent;

        switch (v.getId()) {
            case R.id.radioButtonOne:
                checkExpressCondition(true);
                break;
            case R.id.layout_receiver_info:
                // The editor that opens depends on the current delivery mode; each returns the
                // chosen Address under "address", which onActivityResult stores into the matching
                // field.
                if(info.isFaceType()) {
                    intent = new Intent(this, ModifyReceiverActivity.class);
                    requestCode = REQUEST_RECEIVER_FACE;
                    intent.putExtra("order", info);
                } else {
                    intent = new Intent(this, ManagerAddressActivity.class);
                    requestCode = REQUEST_RECEIVER_EXPRESS;
                    intent.putExtra("order", info);
                }
                startActivityForResult(intent, requestCode);
                break;

            case R.id.layout_title_right:
                // After the countdown has expired the order is already being closed, so the cancel
                // prompt is not shown.
                if(!isOutOfDate) {
                    // The dialog and its listener are built once and reused on later taps.
                    if(closeDialog == null) {
                        closeDialog = new PFDialog(this, "是否取消订单？", "一天中取消订单3次后，您的账户将被冻结24小时，不可再发起约票，是否取消？", "不取消", "确认取消");
                        closeDialog.setCancelListener(new PFDialog.CancelListener() {

                            @Override
                            public void onCancelClick() {
                                Intent closeIntent = new Intent(PayActivity.this, CloseOrderActivity.class);
                                closeIntent.putExtra("order", info);
                                startActivityForResult(closeIntent, REQUEST_CLOSE);
                            }
                        });
                    }
                    closeDialog.show();
                }
                break;
        }
        // Every click, including the cases above, is also passed on to the base class handler.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled child screens are ignored; only RESULT_OK changes state.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RECEIVER_FACE:
                    info.facetofaceAddress = (Address) data.getSerializableExtra("address");
                    // Only the field for the returned mode changes; resetByInfo then redraws from
                    // whichever mode is current.
                    resetByInfo(info);
                    break;
                case REQUEST_RECEIVER_EXPRESS:
                    info.expressAddress = (Address) data.getSerializableExtra("address");
                    resetByInfo(info);
                    break;

                case REQUEST_CLOSE:
                    // Passes the successful cancellation back to the screen that opened this one.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        order = (Order) savedInstanceState.getSerializable("order");
    }

    private void doGetOrderDetail() {

        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

        HttpRequest httpRequest = new HttpRequest(this, "https://api.ticketing.example/user-api/order/viewInfoForPay") {

            @Override
            protected void onSuccess(String res) {
                LogUtil.log("pay info res = " + res);

                loadingDialog.dismiss();

                OrderDetailResponse result = JSON.parseObject(res, OrderDetailResponse.class);
                // Runs before the order is read from result.data, so the views see whatever
                // insertData2Order fills in.
                result.insertData2Order();

                insertPayInfo2View(result.data.order);

                findViewById(R.id.layout_trade_type).setVisibility(View.VISIBLE);
                titleRightLayout.setVisibility(View.VISIBLE);
                // With false, a show less than a day away forces face-to-face and shows the tip;
                // otherwise the express default set by insertPayInfo2View stays.
                checkExpressCondition(false);
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);

                loadingDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {

                loadingDialog.dismiss();
                // Errors, network loss and a frozen account replace the content with an error view
                // instead of leaving an empty form.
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
        };
        httpRequest.addParameter("orderSid", order.sid);
        httpRequest.post();
    }

    private void insertPayInfo2View(Order info) {

        this.info = info;
        priceInfoView.setOrder(info);

        // Express is the default mode on load; checkExpressCondition may switch it right after.
        expressRadioButton.setChecked(true);
        info.setIsFaceType(false);
        resetByInfo(info);

        BrokerInfoView brokerInfoView = (BrokerInfoView) findViewById(R.id.layout_broker_info);
        brokerInfoView.setOrder(info);
        brokerInfoView.setCallVisible(false);
        brokerInfoView.setTipVisible(true);

        // Starts the pay countdown; when it ends, onCountFinish closes the order.
        bottomToolView.setRemainingTime(info.payRemainingTime);
        bottomToolView.setOnCountFinishListener(this);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int checkedId) {

        // Keeps info's mode in step with the selected button and redraws; the mode later decides
        // which address sid doPrePay sends.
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

    /**
     * Redraws the receiver block and price from info. The hint text and the address line depend on
     * the mode, and the pay button is enabled only when the address for the current mode is set.
     * Example: switching to face-to-face with no face-to-face address yet shows the hint and
     * disables paying, even if an express address exists.
     */
    private void resetByInfo(Order info) {

        if(info.isFaceType()) {
            receiverNoDataTv.setText("请准确填写联系方式");
            receiverAddressTv.setVisibility(View.GONE);
        } else {

            receiverNoDataTv.setText("请准确填写收货地址");
            receiverAddressTv.setVisibility(View.VISIBLE);
        }

        Address address;
        if(info.isFaceType()) {
            address = info.facetofaceAddress;
        }
        else {
            address = info.expressAddress;
        }

        if(address == null) {

            bottomToolView.setEnable(false);
            receiverNoDataTv.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_receiver_with_data).setVisibility(View.GONE);
        } else {

            bottomToolView.setEnable(true);
            receiverNoDataTv.setVisibility(View.GONE);
            findViewById(R.id.layout_receiver_with_data).setVisibility(View.VISIBLE);

            receiverNameTv.setText(address.receiver + "  " + address.title);
            receiverPhoneTv.setText(address.receiverCellphone);
            // Face-to-face addresses show no address line; the reference comparison picks out that
            // case.
            receiverAddressTv.setText(address == info.facetofaceAddress ? "" : address.getTotalAddress());
        }

        bottomToolView.setPriceText("￥" + StringUtil.getPriceString(info.totalPrice));
    }

    @Override
    public void onCountFinish() {
        // The flag is set before the close request so that its success handler disables paying.
        isOutOfDate = true;
        doCloseOrder();
    }

    /**
     * 86,400,000 ms, which fits in an int.
     */
    private static final int ONE_DAY_TIME = 24 * 60 * 60 * 1000;
    private void checkExpressCondition(boolean isClicked) {

        // When express is not allowed, the face-to-face button is checked; a tap on express with
        // enough time left just checks express again.
        if(isLessThanOneDay()) {
            showTipDialog();
            faceRadioButton.setChecked(true);
        } else if (isClicked){
            expressRadioButton.setChecked(true);
        }
    }

    private void showTipDialog() {

        PFDialog dialog = new PFDialog(this, "提示",
                getResources().getString(R.string.less_than_one_day_express_not_allowed),
                "知道了", View.GONE);
        dialog.show();
    }

    private boolean isLessThanOneDay() {

        long now = System.currentTimeMillis();
        long orderTime = CalendarUtil.getLongFromString(info.showSchedule);

        // A show time already past gives a negative gap and also counts as under a day. Example: a
        // show 20 hours ahead gives 72,000,000 < 86,400,000, so true.
        return (orderTime - now < ONE_DAY_TIME);
    }

    private void doPrePay() {

        if(prepayDialog == null) {
           prepayDialog = new LoadingDialog(this);
        }
        prepayDialog.show();

        HttpRequest httpRequest = new HttpRequest(this, "https://api.ticketing.example/user-api/order/pay") {

            @Override
            protected void onSuccess(String res) {

                prepayDialog.dismiss();
                // Payment starts only after the server accepts the order's address and trade type;
                // the two handlers receive the outcome from the payment view.
                payView.pay(info, new AliPayHandler(), new WeChatHandler());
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
        };

        // The address sid comes from info's current mode, so it matches the one resetByInfo
        // displays; paying is only enabled when that address exists.
        httpRequest.addParameter("orderSid", order.sid)
                   .addParameter("deliveryAddressSid", info.getCurrentAddress().sid)
                   .addParameter("tradeType", info.tradeType)
                   .post();
    }

    /**
     * Any message from the Alipay side leads to the order screen, whatever its content.
     */
    private class AliPayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            moveToOrderFragment();
        }
    }

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Unregisters on the first broadcast, so each WeChat payment is handled once; only an
            // isSuccess extra of true moves on, and a missing extra counts as failure.
            unregisterReceiver(this);
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            if(isSuccess) {
                moveToOrderFragment();
            }
        }
    };

    private void doCloseOrder() {

        HttpRequest httpRequest = new HttpRequest(this, "https://api.ticketing.example/user-api/order/closeOrder") {

            @Override
            protected void onSuccess(String res) {

                // isOutOfDate is true when called from onCountFinish, so the pay button ends up
                // disabled along with the cancel action hidden.
                bottomToolView.setEnable(!isOutOfDate);
                titleRightLayout.setVisibility(View.GONE);
            }

            // Failures of the close request are silent and leave the screen as it is.
            @Override
            protected void onFailed(BaseResponse response) {
            }

            @Override
            protected void onError(HttpException e) {
            }

            @Override
            protected void onNetworkDown() {
            }
        };

        httpRequest.addParameter("orderSid", order.sid)
                   .addParameter("remark", "")
                   .post();
    }

    private void registerWeChatReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadCast.WE_CHAT_PAY_SUCCESS);
        registerReceiver(payReceiver, intentFilter);
    }

    /**
     * WeChat results arrive as a broadcast rather than through this handler, so a message here
     * only starts listening for that broadcast.
     */
    private class WeChatHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            registerWeChatReceiver();
        }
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
