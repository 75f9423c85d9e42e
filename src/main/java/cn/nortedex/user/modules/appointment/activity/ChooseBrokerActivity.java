/*
 * Shows the brokers' quotes for an existing enquiry order, lets the user pick one, and cancels the
 * order when quoting runs out. The order arrives through the saved bundle. onCreate builds the
 * views and then calls doSweep once. doSweep fetches the ticket status by order sid, refreshes the
 * broker list and countdown, and starts a self-rescheduling poll only while the server reports
 * that bids are still awaited. When the RemainingTimeText countdown ends, onCountFinish either
 * runs one last sweep or asks the user to accept an automatic cancel. Tapping a broker's choose
 * icon posts createEnquiryOrder and hands the new order sid to PayActivity.
 */
package cn.nortedex.user.modules.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.modules.live.model.Broker;
import cn.nortedex.user.modules.live.response.CreateOrderResponse;
import cn.nortedex.user.modules.live.response.SweepResponse;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.ui.RemainingTimeText;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.Random;

public class ChooseBrokerActivity extends UserBaseActivity implements RemainingTimeText.CountFinishListener {
    /**
     * Order received under IntentKey.KEY_ORDER; its sid is sent with every request here, and
     * sweeps copy the server's quotingTime and waitingQuoteTime into it.
     */
    private Order order;
    private TextView timeStatementTv;
    private RemainingTimeText remainingTimeText;
    private ListView brokerLv;
    private TextView brokerTitleTv;
    private ListAdapter<Broker> brokerAdapter;
    private TextView ticketPriceTv;
    /**
     * Latest parsed status response, overwritten by each successful sweep.
     */
    private SweepResponse sweepResponse;
    /**
     * Stays null until a sweep reports that bids are still awaited; doSweep reads null as "no poll
     * loop yet" and non-null as "loop started", so at most one loop is ever created.
     */
    private WeakHandler handler;

    /**
     * Schedules its own next run before sweeping, so polling continues whether or not the request
     * succeeds. The gap is 5 to 20 seconds: a draw of 7, for example, gives 7000 ms. Only
     * removeCallbacks stops the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, getRandomNumber(5, 20) * 1000);
            doSweep();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_broker);
        initView();
        setListener();
        // One sweep runs straight away; the repeating loop is started from that sweep's response,
        // not here.
        doSweep();
    }

    @Override
    protected void initData(Bundle savedBundle) {
        // initView dereferences order, so this must have run before it, and the bundle must hold
        // the order under KEY_ORDER.
        order = (Order) savedBundle.getSerializable(IntentKey.KEY_ORDER);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "选择报价");
        // Must run before setAdapter below, since brokerAdapter stays null until initAdapter
        // builds it.
        initAdapter();
        brokerLv = (ListView) findViewById(R.id.lv_broker);
        brokerLv.setAdapter(brokerAdapter);
        brokerTitleTv = (TextView) findViewById(R.id.tv_brokers_title);
        ticketPriceTv = (TextView) findViewById(R.id.tv_ticket_price);
        timeStatementTv = (TextView) findViewById(R.id.tv_remaining_time_statement);
        remainingTimeText = (RemainingTimeText) findViewById(R.id.tv_remaining_time);
        timeStatementTv.setText(order.quoteMessage);
        remainingTimeText.setCountFinishListener(this);
        // The countdown length is the order's start count time plus its remaining time minus now;
        // for example, a start of 1,000,000 ms, a remaining time of 60,000 ms and a current time
        // of 1,030,000 ms leave 30,000 ms.
        remainingTimeText.setRemainingTime(order.startCountTime + order.getCurrentRemainingTime() - System.currentTimeMillis());
    }

    private void initAdapter() {
        // Starts with an empty list; each sweep that returns brokers replaces the contents through
        // refresh.
        brokerAdapter = new ListAdapter<Broker>(this, new ArrayList<Broker>(), R.layout.item_live_broker) {
            @Override
            protected void setItem(View view, Broker broker, int i) {
                TextView nameTV = ViewHolder.get(view, R.id.tv_broker_name);
                TextView priceTV = ViewHolder.get(view, R.id.tv_price);
                TextView seatTV = ViewHolder.get(view, R.id.tv_seat);
                ImageView chooseHimIV = ViewHolder.get(view, R.id.iv_choose_him);
                if (!StringUtil.isNull(broker.brokerName)) {
                    // Only the first character of the broker name is shown; empty or null names
                    // clear the view, which may be a reused row.
                    nameTV.setText(broker.brokerName.substring(0,1));
                } else {
                    nameTV.setText("");
                }
                priceTV.setText("￥" + StringUtil.getPriceString(broker.quotePrice));
                // A null or empty seat number shows 暂无 instead.
                seatTV.setText("座位号：" + (StringUtil.isNull(broker.seatNo) ? "暂无" : broker.seatNo));
                // The broker travels on the view's tag, so a click always uses the broker that
                // this row was last bound to, even after the row is reused for another position.
                chooseHimIV.setTag(broker);
                chooseHimIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Broker clickedBroker = (Broker) v.getTag();
                        doCreateOrder(clickedBroker);
                    }
                });
            }
        };
    }

    @Override
    protected void setListener() {
        // Only the title's left area is wired here, with this activity as its click listener.
        titleLeftLayout.setOnClickListener(this);
    }

    private void startSweepLoop() {
        handler = new WeakHandler();
        // post rather than postDelayed, so the first looped sweep runs at once, right after the
        // sweep that started the loop.
        handler.post(runnable);
    }

    private void doSweep() {
        // Failures and errors are only logged. A running loop keeps its schedule because runnable
        // rescheduled itself before calling this method.
        new HttpRequest(this, "https://api.host.example/user-api/order/getTicketStatus") {
            @Override
            protected void onSuccess(String response) {
                LogUtil.log("sweep res = " + response);
                sweepResponse = JSON.parseObject(response, SweepResponse.class);
                // A response without a broker list changes nothing: neither the views nor the poll
                // loop.
                if (sweepResponse.data.brokers != null) {
                    brokerAdapter.refresh(sweepResponse.data.brokers);
                    brokerTitleTv.setText("已有 " + sweepResponse.data.brokers.size() + " 位卖家报价，可选择交易");
                    ticketPriceTv.setText("票面价：￥" + StringUtil.getPriceString(order.ticketPrice));
                    // The running countdown is stopped before the server's remaining time is
                    // applied, so the shown time follows the latest response.
                    remainingTimeText.stopCount();
                    remainingTimeText.setRemainingTime(sweepResponse.data.getCurrentRemainingTime());
                    timeStatementTv.setText("" + sweepResponse.data.quoteMessage);
                    // With no loop yet, one is started only while bids are awaited. With a loop
                    // running, the loop is removed once bids are no longer awaited, and the
                    // order's timing fields are synced from the response. After that removal
                    // handler stays non-null, so the loop is not started again.
                    if (handler == null) {
                        if (sweepResponse.data.isWaitingBidding()) {
                            startSweepLoop();
                        }
                    } else {
                        if (!sweepResponse.data.isWaitingBidding()) {
                            handler.removeCallbacks(runnable);
                            order.quotingTime = sweepResponse.data.quotingTime;
                            order.waitingQuoteTime = sweepResponse.data.waitingQuoteTime;
                        }
                    }
                }
            }

            @Override
            protected void onFailed(BaseResponse result) {
                LogUtil.log("sweep failed = " + result.message);
            }

            @Override
            protected void onError(HttpException e) {
                LogUtil.log("sweep error = " + e.toString());
            }
        }.addParameter("orderSid", order.sid).post();
    }

    /**
     * Called when the countdown ends while the order still awaits bids. It overrides only
     * onSuccess, so failures go to HttpRequest's default handling, and this class neither restarts
     * the count nor cancels the order for them. Unlike doSweep, it updates the price and quote
     * message even when no brokers come back.
     */
    private void doLastSweep() {
        new HttpRequest(this, "https://api.host.example/user-api/order/getTicketStatus") {
            @Override
            protected void onSuccess(String response) {
                LogUtil.log("last sweep res = " + response);
                sweepResponse = JSON.parseObject(response, SweepResponse.class);
                if (sweepResponse.data.brokers != null) {
                    brokerAdapter.refresh(sweepResponse.data.brokers);
                    brokerTitleTv.setText("已有 " + sweepResponse.data.brokers.size() + " 位卖家报价，可选择交易");
                }
                ticketPriceTv.setText("票面价：￥" + StringUtil.getPriceString(order.ticketPrice));
                timeStatementTv.setText("" + sweepResponse.data.quoteMessage);
                // A quoting time over 1000 starts a new countdown, and 1000 or less leads to the
                // cancel dialog; for example, 120000 starts a new count while 500 shows the
                // dialog.
                if (sweepResponse.data.quotingTime > 1000L) {
                    remainingTimeText.stopCount();
                    // Registering the listener again makes the new countdown call onCountFinish
                    // when it ends.
                    remainingTimeText.setCountFinishListener(ChooseBrokerActivity.this);
                    remainingTimeText.setRemainingTime(sweepResponse.data.getCurrentRemainingTime());
                    order.quotingTime = sweepResponse.data.quotingTime;
                    order.waitingQuoteTime = sweepResponse.data.waitingQuoteTime;
                } else {
                    toCancelOrder();
                }
            }

        }.addParameter("orderSid", order.sid).post();
    }

    /**
     * Every outcome, including a network outage, finishes the screen, so confirming the cancel
     * dialog always closes it whether or not the server cancelled the order.
     */
    private void doCancelOrder() {
        new HttpRequest(this, "https://api.host.example/user-api/order/cancelOrder") {
            @Override
            protected void onSuccess(String res) {
                finish();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                finish();
            }

            @Override
            protected void onError(HttpException e) {
                finish();
            }

            @Override
            protected void onNetworkDown() {
                finish();
            }
        }.addParameter("orderSid", order.sid).post();
    }

    private void doCreateOrder(final Broker broker) {
        // The dialog ignores outside touches and is dismissed in every callback below.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);

        // Sends the broker's sid, quote price and seat along with the order's sid, ticket sid,
        // quantity and leave message. Numbers are sent as strings, and a null or empty seat or
        // message is sent as an empty string.
        new HttpRequest(this, "https://api.host.example/user-api/order/createEnquiryOrder") {
            @Override
            protected void onSuccess(String response) {
                loadingDialog.dismiss();
                LogUtil.log("PFLOG", "create order res = " + response);
                CreateOrderResponse createOrderResponse = JSON.parseObject(response, CreateOrderResponse.class);
                notifyTalkingData(createOrderResponse, broker);
                // This local order shadows the field and carries only the new sid from the
                // response, which is all that PayActivity receives.
                Order order = new Order();
                order.sid = createOrderResponse.data.orderSid;
                Intent intent = new Intent(ChooseBrokerActivity.this, PayActivity.class);
                intent.putExtra(IntentKey.KEY_ORDER, order);
                startActivity(intent);
                setResult(RESULT_OK);
                ChooseBrokerActivity.this.finish();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                // Failure paths run the HttpRequest default handling first and then dismiss the
                // loading dialog, which leaves the user on this screen to choose again.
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
                .addParameter("ticketSid", order.ticketSid)
                .addParameter("brokerSid", broker.brokerSid)
                .addParameter("quotePrice", "" + broker.quotePrice)
                .addParameter("ticketQuantity", "" + order.ticketQuantity)
                .addParameter("seatNo", StringUtil.isNull(broker.seatNo) ? "" : broker.seatNo)
                .addParameter("userLeaveMessage", StringUtil.isNull(order.userLeaveMessage) ? "" : order.userLeaveMessage)
                .post();
    }

    private void notifyTalkingData(CreateOrderResponse createOrderResponse, Broker broker) {
    }

    /**
     * Returns a value from min to max inclusive: for 5 and 20, nextInt(16) yields 0 to 15, and
     * adding 5 gives 5 to 20. A new Random is created on each call.
     */
    private int getRandomNumber(int min, int max) {
        Random random = new Random();

        return random.nextInt(max - min + 1) + min;
    }

    /**
     * Every call to finish() on this screen reports RESULT_OK, whichever path leads to it.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Removes any pending poll so that the loop does not fire after destroy; handler is null when
     * no loop was started.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Shows a dialog that neither outside touches nor Back can dismiss, so the only way on is the
     * confirm button, which sends the cancel request and then finishes. If building or showing the
     * dialog throws, the exception is only printed and no cancel is sent.
     */
    private void toCancelOrder() {
        try {
            PFDialog dialog = new PFDialog(this, "订单超时， 已自动取消", "", "确认", View.GONE);
            dialog.setSureListener(new PFDialog.SureListener() {
                @Override
                public void onSureClick(View view) {
                    setResult(RESULT_OK);
                    doCancelOrder();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountFinish(View view) {
        if (order.isWaitingBidding()) {
            doLastSweep();
        } else {
            toCancelOrder();
        }
    }
}
