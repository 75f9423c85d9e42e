/*
 * Shows one order on two pages, a status page and a detail page, and drives the actions the order
 * allows: paying, cancelling and choosing a broker. The order comes from the bundle in initData.
 * setOrder, called with the loaded order, decides which of the title cancel action, the pay bar
 * and the broker button appear. Results from the pay, close-order and broker screens come back
 * through onActivityResult. An EventBus event carrying the same order sid refreshes the status
 * page, and finish hands the latest order back to the caller.
 */
package cn.nortedex.user.modules.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserViewPagerActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.appointment.activity.ChooseBrokerActivity;
import cn.nortedex.user.modules.appointment.activity.CloseOrderActivity;
import cn.nortedex.user.modules.appointment.activity.PayActivity;
import cn.nortedex.user.modules.live.activity.LivePayActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.fragment.BaseOrderFragment;
import cn.nortedex.user.modules.order.fragment.OrderDetailFragment;
import cn.nortedex.user.modules.order.fragment.OrderStatusFragment;
import cn.nortedex.user.ui.BottomToolView;
import cn.nortedex.user.ui.dialog.CancelOrderDialog;
import cn.nortedex.user.ui.dialog.PromiseDialog;
import cn.nortedex.user.util.LogUtil;

import com.litesuits.http.exception.HttpException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the countdown listener of the pay bar and as the data-change listener of both fragments,
 * each fragment registered with its page index: 0 for status, 1 for detail.
 */
public class OrderDetailActivity extends UserViewPagerActivity implements BottomToolView.OnCountFinishListener, BaseOrderFragment.DataChangeListener {
    protected static final int REQUEST_CLOSE_ORDER = 101;
    protected static final int REQUEST_CHOOSE_BROKER = 102;
    /**
     * An OK result for REQUEST_PAY closes this screen, while an OK result for either of the other
     * two codes reloads both pages.
     */
    protected static final int REQUEST_PAY = 1000;

    protected BottomToolView bottomToolView;
    protected Button chooseBrokerBtn;
    protected OrderDetailFragment orderDetailFragment;
    protected OrderStatusFragment orderStatusFragment;
    /**
     * The order being shown. initData sets it, setOrder replaces it, and every action and finish
     * read it.
     */
    protected Order order;
    /**
     * Built on the first cancel of a payable order and reused after that. Its listener reads the
     * order field when clicked, so it always uses the current order.
     */
    protected PFDialog closeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so the subscription lasts as long as the activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_order_detail);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, R.string.order_detail);
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
        // The cancel action stays disabled and hidden until setOrder decides from the loaded order
        // whether cancelling is allowed, and enables and shows it then.
        titleRightText.setEnabled(false);
        titleRightText.setText("取消订单");
        titleRightLayout.setVisibility(View.GONE);
        chooseBrokerBtn = (Button)findViewById(R.id.btn_choose_broker);
        bottomToolView = (BottomToolView)findViewById(R.id.bottom_tool_view);
        // Stays hidden until setOrder finds enableOfPay set.
        bottomToolView.setVisibility(View.GONE);
        init(true, true);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        chooseBrokerBtn.setOnClickListener(this);

        // A tap anywhere on the pay bar starts payment.
        bottomToolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPay();
            }
        });
    }

    protected void toPay() {
        // Does nothing until addFragment has created the status page.
        if (orderStatusFragment != null) {
            // The result is set to OK before the pay screen opens, whatever that screen returns.
            setResult(Activity.RESULT_OK);
            Intent payIntent;
            // Live orders pay on the live pay screen and every other type on the general pay
            // screen. Both receive the order as the "order" extra.
            if (getOrder().isLiveType()) {
                payIntent = new Intent(OrderDetailActivity.this, LivePayActivity.class);
            } else {
                payIntent = new Intent(OrderDetailActivity.this, PayActivity.class);
            }
            payIntent.putExtra("order", getOrder());
            startActivityForResult(payIntent, REQUEST_PAY);
        }
    }

    @Override
    protected void initFragment() {
        // The pages are added to list before super.initFragment runs, so the base setup sees both
        // of them.
        addFragment();
        super.initFragment();
    }

    /**
     * The page order is fixed: status at index 0, detail at 1. The same indexes are passed as
     * listener ids and switched on in notifyDataChanged.
     */
    protected void addFragment() {
        orderStatusFragment = new OrderStatusFragment();
        orderStatusFragment.setOnDataChangeListener(this, 0);
        list.add(orderStatusFragment);
        orderDetailFragment = new OrderDetailFragment();
        orderDetailFragment.setOnDataChangeListener(this, 1);
        list.add(orderDetailFragment);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        order = (Order)savedInstanceState.getSerializable("order");
    }

    @Override
    public void onClick(View v) {
        // Handles the broker button and the title cancel action. Every click, handled or not, is
        // then passed on to the base class.
        switch (v.getId()) {
            case R.id.btn_choose_broker:
                Intent intent = new Intent(OrderDetailActivity.this, ChooseBrokerActivity.class);
                intent.putExtra("order", order);
                startActivityForResult(intent, REQUEST_CHOOSE_BROKER);
                break;
            case R.id.layout_title_right:
                // The cancel rule is checked again here, in addition to the title action being
                // disabled.
                if (isCancelEnable(order)) {
                    toCancelOrder();
                }
                break;
        }
        super.onClick(v);
    }

    protected void toCancelOrder() {
        // A payable order goes through a warning dialog and then the close-order screen, whose OK
        // result reloads both pages. Any other cancellable order confirms in a cancel dialog and
        // is cancelled directly on the server.
        if (order.enableOfPay) {
            if (closeDialog == null) {
                closeDialog = new PFDialog(this, "是否取消订单？", "一天中取消订单3次后，您的账户将被冻结24小时，不可再发起约票，是否取消？", "不取消", "确认取消");
                closeDialog.setCancelListener(new PFDialog.CancelListener() {
                    @Override
                    public void onCancelClick() {
                        Intent intent = new Intent(OrderDetailActivity.this, CloseOrderActivity.class);
                        intent.putExtra("order", order);
                        startActivityForResult(intent, REQUEST_CLOSE_ORDER);
                    }
                });
            }
            closeDialog.show();
        } else {
            // A new dialog is built on each tap, unlike closeDialog.
            PFDialog cancelDialog = new CancelOrderDialog(this);
            cancelDialog.setCancelListener(new PFDialog.CancelListener() {
                @Override
                public void onCancelClick() {
                    OrderDetailActivity.this.doCancelOrder();
                }
            });
            cancelDialog.show();
        }
    }

    public void setOrder(Order order) {
        if (order != null) {
            // Stamps the load time so that the time already spent can later be subtracted from
            // payRemainingTime.
            order.startCountTime = System.currentTimeMillis();
            this.order = order;
            // The cancel action is shown and enabled together, by the same rule that onClick
            // checks.
            setVisibility(titleRightLayout, isCancelEnable(order) ? View.VISIBLE : View.GONE);
            titleRightText.setEnabled(isCancelEnable(order));
            if (order.enableOfPay) {
                bottomToolView.setVisibility(View.VISIBLE);
                bottomToolView.setPriceText("￥" + order.getTotalPriceString());
                // When this countdown ends, onCountFinish is called and the order is cancelled.
                bottomToolView.setRemainingTime(order.payRemainingTime);
                bottomToolView.setOnCountFinishListener(this);
                UserInfo userInfo = new UserInfo(this);
                // The promise dialog is shown only the first time an appointment order is opened
                if (order.isAppointmentType() && !userInfo.hasEnterAppointOrderDetail()) {
                    userInfo.setHasEnterAppointOrderDetail(true);
                    new PromiseDialog(OrderDetailActivity.this, getResources().getString(R.string.promise_order)).show();
                }
            } else {
                bottomToolView.setVisibility(View.GONE);
            }

            // The broker button appears only for bidding orders that are not yet real orders. It
            // stays visible but disabled while enableOfBidding is false.
            if (order.isBidding && !order.isRealOrder) {
                chooseBrokerBtn.setVisibility(View.VISIBLE);
                chooseBrokerBtn.setEnabled(order.enableOfBidding);
            } else {
                chooseBrokerBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when either enableOfCancel or enableOfPay is set. The discovery subclass narrows this
     * to enableOfCancel alone.
     */
    protected boolean isCancelEnable(Order order) {
        return order.enableOfCancel || order.enableOfPay;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Posts the order sid to the cancel endpoint behind a loading dialog. Every outcome dismisses
     * the dialog, failures also run the base handlers, and only success sets the OK result and
     * reloads both pages.
     */
    private void doCancelOrder() {
        final LoadingDialog loadingDialog = new LoadingDialog(OrderDetailActivity.this);
        loadingDialog.show();
        new HttpRequest(this, "http://user.example/user-api/order/cancelOrder") {

            @Override
            protected void onSuccess(String res) {
                setResult(Activity.RESULT_OK);
                loadingDialog.dismiss();
                orderStatusFragment.refresh();
                orderDetailFragment.refresh();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                loadingDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
            }
        }
                .addParameter("orderSid", order.sid)
                .post();
    }

    @Override
    public void finish() {
        // Returns the latest order as the "order" extra with RESULT_OK. When order is null, any
        // result set earlier stays.
        if (order != null) {
            Intent intent = new Intent();
            intent.putExtra("order", order);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on a background thread. Only an event whose sid matches the shown order refreshes the
     * status page, and only while that page is attached.
     */
    @Subscribe (threadMode = ThreadMode.BACKGROUND)
    public void onOrderStatusChanged(Order order) {
        LogUtil.log("cancel event coming");
        if (order.sid.equals(getOrder().sid)) {
            if (orderStatusFragment != null && orderStatusFragment.isAdded()) {
                orderStatusFragment.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. A finished payment closes this screen, and a closed order or
        // a chosen broker reloads both pages.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PAY) {
                finish();
            } else {
                orderStatusFragment.refresh();
                orderDetailFragment.refresh();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // The payment countdown ran out, so the order is cancelled
    @Override
    public void onCountFinish() {
        doCancelOrder();
    }

    @Override
    public void notifyDataChanged(int notifyPage) {
        // A change on one page refreshes the views of the other: page 0 updates the detail page
        // and page 1 the status page. Any other index does nothing.
        switch (notifyPage) {
            case 0:
                if (orderDetailFragment != null && orderDetailFragment.isAdded()) {
                    orderDetailFragment.refreshView();
                }
                break;
            case 1:
                if (orderStatusFragment != null && orderStatusFragment.isAdded()) {
                    orderStatusFragment.refreshView();
                }
                break;
        }
    }
}
