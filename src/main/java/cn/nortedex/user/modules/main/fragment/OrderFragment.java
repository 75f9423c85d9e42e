/*
 * Shows the signed-in user's orders in a refreshable list loaded from the listAll endpoint, with
 * each JSON item parsed into an Order stamped with its load time. On init and resume,
 * currentStatus compares the login state with the cached userInfo, then either reloads the list or
 * shows the login prompt. Row buttons dispatch on the order's action to cancel, pay, confirm
 * receipt, comment or choose a broker, and most of them start activities under REQUEST_CODE.
 * onActivityResult either patches the order opened from a row tap (chosenOrder) or reloads the
 * list. Each adapter refresh also scans for expired unpaid orders and sends cancel requests for
 * them.
 */
package cn.nortedex.user.modules.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.CalendarUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserRefreshFragment;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.appointment.activity.ChooseBrokerActivity;
import cn.nortedex.user.modules.appointment.activity.PayActivity;
import cn.nortedex.user.modules.discovery.activity.DiscoveryPayActivity;
import cn.nortedex.user.modules.discovery.response.PayInfoResponse;
import cn.nortedex.user.modules.live.activity.LivePayActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.activity.CommentActivity;
import cn.nortedex.user.modules.order.activity.OrderDetailActivity;
import cn.nortedex.user.modules.order.activity.OrderDetailOfDiscoveryActivity;
import cn.nortedex.user.modules.order.adapter.OrderAdapter;
import cn.nortedex.user.modules.order.response.CancelOrderResponse;
import cn.nortedex.user.ui.dialog.CancelOrderDialog;
import cn.nortedex.user.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderFragment extends UserRefreshFragment<Order> {

    /**
     * All activities started here use this one code, and onActivityResult never checks
     * requestCode, so every result is handled the same way.
     */
    private static final int REQUEST_CODE = 199;

    /**
     * Login state as last seen by currentStatus. It stays null until the first call, so that first
     * call always takes one of its two branches.
     */
    private UserInfo userInfo;

    /**
     * Serves both as the row layout and as the view-tag key from which the click listeners read
     * back each row's Order.
     */
    private int orderLayoutRes = R.layout.item_order;

    /**
     * 过期未支付的订单
     */
    private List<Order> shouldBeCanceledOrders = new ArrayList<>();

    /**
     * Created once and reused. Its cancel listener is replaced on every cancelOrder call, so it
     * always acts on the order most recently tapped.
     */
    private PFDialog cancelDialog;
    private PFDialog receiveDialog;
    /**
     * Optional callback that is null-checked before each use. It is notified after list reloads
     * and after successful cancel, close and receive requests.
     */
    private ListRefreshListener listRefreshListener;

    @Override
    protected List<NameValuePair> insertRequestParameters() {
        return new ArrayList<>();
    }

    @Override
    protected void initAdapter() {
        // Overriding refresh makes every data update rescan for expired unpaid orders. This
        // includes the empty refresh made on logout, which finds nothing and sends no request.
        OrderAdapter orderAdapter = new OrderAdapter(mContext, new ArrayList<Order>(), orderLayoutRes) {

            //重写下 这样好对已过期未支付的订单进行自动取消
            public void refresh(List<Order> data) {
                super.refresh(data);
                resetShouldBeCanceledOrders(data);
            }
        };
        orderAdapter.setActionListener(actionListener);
        orderAdapter.setOnItemCLickListener(onItemClickListener);
        orderAdapter.setOnCountFinishListener(onCountFinishListener);
        adapter = orderAdapter;
    }

    /**
     * Reuses the field list: it is cleared first so orders from an earlier refresh are not
     * cancelled twice, and it is then passed to doCancelOrders itself.
     */
    private void resetShouldBeCanceledOrders(List<Order> data) {
        shouldBeCanceledOrders.clear();
        for (Order order : data) {
            if (order.shouldBeCanceled()) {
                shouldBeCanceledOrders.add(order);
            }
        }
        if (!shouldBeCanceledOrders.isEmpty()) {
            doCancelOrders(shouldBeCanceledOrders);
        }
    }

    /**
     * 自动过期订单的取消
     */
    private void doCancelOrders(List<Order> data) {
        // Sends one cancelOrder request per expired order, with no loading dialog. Each success
        // reloads the list and posts that Order on the default EventBus, while failures are
        // ignored silently.
        for (Order order : data) {
            new HttpRequest(activity, "http://user.ticketapp.example/user-api/order/cancelOrder") {
                @Override
                protected void onSuccess(String res) {
                    refreshAllList();
                    EventBus.getDefault().post(order);
                }

                @Override
                protected void onFailed(BaseResponse response) {
                    //do nothing
                }

                @Override
                protected void onError(HttpException e) {
                    //do nothing
                }

                @Override
                protected void onNetworkDown() {
                    //do nothing
                }
            }.addParameter("orderSid", order.sid)
                    .post();
        }
    }

    @Override
    protected void listRefresh() {
        // Forwards the list reload to the optional listener, so the holder can react to it.
        if (listRefreshListener != null) {
            listRefreshListener.onListRefresh();
        }
    }

    @Override
    protected void doAfterInit() {
        setUrl("http://user.ticketapp.example/user-api/order/listAll");
        emptyIv.setImageResource(R.mipmap.order_empty);
        emptyTv.setText("木有订单");
        currentStatus();
    }

    @Override
    protected Order parseModel(Object item) {
        // Each item's toString is parsed as JSON. startCountTime records the moment of loading,
        // which onActivityResult later reads from an order sent back by a detail screen.
        Order order = JSON.parseObject(item.toString(), Order.class);
        order.startCountTime = System.currentTimeMillis();
        return order;
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.NEITHER, "订单");
        findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Rechecks login on each resume, so logging in or out elsewhere switches this list's
        // state.
        super.onResume();
        currentStatus();
    }

    @Override
    protected void setListener() {
        loginBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Handles the login button here, then passes every click on to super for its other views.
        switch (v.getId()) {
            case R.id.btn_login:
                startLoginActivity();
                break;
        }
        super.onClick(v);
    }

    /**
     * 页面获取焦点后调用
     */
    public void afterGetFocus() {
        // 处理登录
        SharedPreferences sharedPreferences = getSharedPreferences();
        // Does nothing without preferences. A logged-in user triggers a reload only when
        // hasNewOrder is set, and commit clears the flag synchronously so each flag causes one
        // reload. A logged-out user is sent to login.
        if (sharedPreferences != null) {
            UserInfo userInfo = new UserInfo(mContext);
            if (userInfo.isLogin()) {
                if (sharedPreferences.getBoolean("hasNewOrder", false)) {
                    sharedPreferences.edit().putBoolean("hasNewOrder", false).commit();
                    refreshWithLoading();
                }
            } else {
                startLoginActivity();
            }
        }
    }


    public void currentStatus() {
        // Acts only on a change of login state. For example, if the user was logged in before and
        // still is, neither branch runs and nothing reloads.
        UserInfo newInfo = new UserInfo(mContext);
        // 登录了，切换
        if (newInfo.isLogin() && (userInfo == null || !userInfo.isLogin())) {
            resetUserInfo(newInfo.isLogin());
            noLoginView.setVisibility(View.GONE);
            serverErrorView.setVisibility(View.GONE);
            noWifiView.setVisibility(View.GONE);
            dataSizeZeroView.setVisibility(View.GONE);
            frozenView.setVisibility(View.GONE);
            refreshWithLoading();
        } else if (!newInfo.isLogin() && (userInfo == null || userInfo.isLogin())) { // 没登录，切换
            resetUserInfo(newInfo.isLogin());
            // Clears the shown orders on logout so the previous user's list is not left on screen
            // behind the login prompt.
            dataSource.clear();
            adapter.refresh(dataSource);
            noLoginView.setVisibility(View.VISIBLE);
            serverErrorView.setVisibility(View.GONE);
            noWifiView.setVisibility(View.GONE);
            dataSizeZeroView.setVisibility(View.GONE);
            frozenView.setVisibility(View.GONE);
        }
    }

    /**
     * 主界面返回后调用
     */
    public void refreshWhenMainScreenReturn() {
        // Unlike currentStatus, this reloads without the loading dialog and only when logged in,
        // whether or not the state changed.
        UserInfo newInfo = new UserInfo(mContext);
        // 登录了，刷新
        if (newInfo.isLogin()) {
            LogUtil.log("refresh order when mainScreen return");
            refresh();
        }
    }

    private void resetUserInfo(boolean isLogin) {
        // userInfo is created once. After that only its login flag is overwritten, with the value
        // the caller already read.
        if (userInfo == null) {
            userInfo = new UserInfo(mContext);
        }
        userInfo.setIsLogin(isLogin);
    }

    private void cancelOrder(final Order order) {
        if (cancelDialog == null) {
            cancelDialog = new CancelOrderDialog(activity);
        }
        cancelDialog.setCancelListener(new PFDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                doCancelOrder(order);
            }
        });
        cancelDialog.show();
    }

    /**
     * Shows a shared loading dialog and posts cancelOrder. The list is reloaded on success, on
     * failure and on error, but not when the network is down. Only a success notifies the
     * listener.
     */
    private void doCancelOrder(final Order order) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        new HttpRequest(activity, "http://user.ticketapp.example/user-api/order/cancelOrder") {
            @Override
            protected void onSuccess(String res) {
                dismissLoading();
                refreshList();
                notificationClearTipView();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                dismissLoading();
                refreshList();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                dismissLoading();
                refreshList();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                dismissLoading();
            }
        }.addParameter("orderSid", order.sid)
                .post();
    }

    private void doCancelPaying(final Order order) {
        // Called when a paying order's countdown ends. It posts closeOrder with an empty remark
        // and, on success, updates the order in place from the response, then redraws dataSource
        // without a reload. Failures leave the row as it is.
        new HttpRequest(activity, "http://user.ticketapp.example/user-api/order/closeOrder") {
            @Override
            protected void onSuccess(String res) {
                CancelOrderResponse result = JSON.parseObject(res, CancelOrderResponse.class);
                order.resetOrderData(result.data);
                adapter.refresh(dataSource);
                notificationClearTipView();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                //do nothing
            }

            @Override
            protected void onError(HttpException e) {
                //do nothing
            }

            @Override
            protected void onNetworkDown() {
                //do nothing
            }
        }.addParameter("orderSid", order.sid)
                .addParameter("remark", "")
                .post();
    }

    private void receiveOrder(final Order order) {
        // 每次按当前订单重新生成提示内容
        receiveDialog = new PFDialog(activity, getReceiveContent(order), "", "确认收货");
        receiveDialog.setSureListener(new PFDialog.SureListener() {
            @Override
            public void onSureClick(View v) {
                doReceive(order);
            }
        });
        receiveDialog.show();
    }

    /**
     * Posts confirmReceived behind the loading dialog. Only a success reloads the list and
     * notifies the listener, and the other outcomes just dismiss the dialog.
     */
    private void doReceive(final Order order) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        new HttpRequest(activity, "http://user.ticketapp.example/user-api/order/confirmReceived") {
            @Override
            protected void onSuccess(String res) {
                loadingDialog.dismiss();
                refreshList();
                notificationClearTipView();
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
        }.addParameter("orderSid", order.sid)
                .post();
    }

    private void toComment(Order order) {
        // Opens the comment screen for this order under REQUEST_CODE.
        Intent evaluateIntent = new Intent(mContext, CommentActivity.class);
        evaluateIntent.putExtra("order", order);
        startActivityForResult(evaluateIntent, REQUEST_CODE);
    }

    private void toChooseBroker(Order order) {
        // Opens broker selection for this order under REQUEST_CODE.
        Intent intent = new Intent(mContext, ChooseBrokerActivity.class);
        intent.putExtra("order", order);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private String getReceiveContent(Order order) {

        String express = "已发货，请确认收货。";
        String face = "已由卖家确认当面交易，等待你的确认收货。";
        // Picks the text by delivery mode: a face-type order gets the in-person text, and every
        // other order gets the shipped text, both after the order's showName.
        return "您的订单(" + order.showName + ")" + ((!order.isFaceType()) ? express : face);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here. A returned order is copied into chosenOrder, which is
        // the order last opened by a row tap; without one, the whole list reloads and the listener
        // is notified.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getSerializableExtra("order") != null) {
                Order returnOrder = (Order) data.getSerializableExtra("order");
                chosenOrder.resetOrderData(returnOrder);
                // the detail's pay time counts from its load, a row's from the order's time
                chosenOrder.payRemainingTime = returnOrder.startCountTime + returnOrder.payRemainingTime - CalendarUtil.getLongFromString(returnOrder.getDateTime());
                adapter.notifyDataSetChanged();
            } else {
                refreshAllList();
                listRefresh();
                LogUtil.log("back to orderfragment");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When a row's countdown ends, a paying order is closed through closeOrder, and any other
     * order triggers a full list reload.
     */
    private OrderAdapter.OnCountFinishListener onCountFinishListener = new OrderAdapter.OnCountFinishListener() {
        @Override
        public void onCountFinish(Order order) {
            if (order.isPaying()) {
                doCancelPaying(order);
            } else {
                refreshAllList();
            }
        }
    };

    /**
     * Set only by a row tap, and read in onActivityResult to patch that same row.
     */
    private Order chosenOrder;

    /**
     * Remembers the tapped order, then opens the discovery detail screen for discovery orders and
     * the general detail screen for all others.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Order order = (Order)v.getTag(orderLayoutRes);
            chosenOrder = order;
            Intent intent;
            if (order.isDiscoveryType()) {
                intent = new Intent(activity, OrderDetailOfDiscoveryActivity.class);
            } else {
                intent = new Intent(activity, OrderDetailActivity.class);
            }
            intent.putExtra("order", order);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    /**
     * Reads the row's Order from the view tag and acts on the action returned by getOrderAction.
     * Actions not listed here do nothing.
     */
    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Order order = (Order) v.getTag(orderLayoutRes);
            switch (order.getOrderAction()) {
                case CANCEL:
                    cancelOrder(order);
                    break;

                case PAY:
                    if (order.isDiscoveryType()) {
                        PayInfoResponse res = new PayInfoResponse();
                        // PayInfo is an inner class, so it has to be created through a
                        // PayInfoResponse instance.
                        PayInfoResponse.PayInfo payInfo = res.new PayInfo();
                        payInfo.setInfoWithOrder(order);
                        // Remaining pay time is counted from the request time. For example, a
                        // request at T with 900,000 ms allowed, seen at T+300,000, leaves 600,000
                        // ms.
                        payInfo.payRemainingTime = CalendarUtil.getLongFromString(order.requestDatetime) + order.payRemainingTime - System.currentTimeMillis();
                        Intent intent = new Intent(mContext, DiscoveryPayActivity.class);
                        intent.putExtra("data", payInfo);
                        intent.putExtra("price", payInfo.postingPrice);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if (order.isLiveType()) {
                        // Live orders pay through their own screen, and all remaining types use
                        // PayActivity.
                        Intent liveIntent = new Intent(mContext, LivePayActivity.class);
                        liveIntent.putExtra("order", order);
                        startActivityForResult(liveIntent, REQUEST_CODE);
                    } else {
                        Intent payIntent = new Intent(mContext, PayActivity.class);
                        payIntent.putExtra("order", order);
                        startActivityForResult(payIntent, REQUEST_CODE);
                    }
                    break;

                case RECEIVE:
                    receiveOrder(order);
                    break;

                case COMMENT:
                    toComment(order);
                    break;

                case BIDDING:
                    toChooseBroker(order);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Same effect as listRefresh: it tells the holder that the orders changed.
     */
    private void notificationClearTipView() {
        if (listRefreshListener != null) {
            listRefreshListener.onListRefresh();
        }
    }

    public void setListRefreshListener(ListRefreshListener listRefreshListener) {
        this.listRefreshListener = listRefreshListener;
    }

    /**
     * Implemented by the holder of this fragment to hear about order list changes.
     */
    public interface ListRefreshListener {
        void onListRefresh();
    }
}
