/*
 * Lists the brokers who answered a ticket request and lets the user pick one within three minutes.
 * initData fills brokers, ticket, ticketCount and userLeaveMessage from the bundle; initView reads
 * them, so initData must run first. Tapping a broker's choose icon posts createEnquiryOrder; on
 * success it opens LivePayActivity with the new order's sid and finishes. If no choice is made, a
 * delayed runnable posts cancelLiveOrder and shows a timeout dialog. Back and the title's left
 * area both ask for confirmation before cancelling. recycle removes the pending runnable so a
 * closed screen does not fire it.
 */
package cn.nortedex.user.modules.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.modules.live.model.Broker;
import cn.nortedex.user.modules.live.response.CreateOrderResponse;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveChooseBrokerActivity extends UserBaseActivity {

    /**
     * Read from the "data" extra; each entry becomes one row, in list order.
     */
    private List<Broker> brokers;

    private ViewGroup containerLayout;

    private Schedule.Ticket ticket;

    /**
     * Filled from the "position" key, default 0, and sent as ticketQuantity when an order is
     * created.
     */
    private int ticketCount;
    /**
     * Defaults to an empty string and is sent only when StringUtil.isNull reports it as non-empty.
     */
    private String userLeaveMessage;

    // Kept so the timeout can be taken back when the screen goes away (see recycle).
    private WeakHandler timeoutHandler = new WeakHandler();
    /**
     * Assigned inside setListener, so it is null until setListener has run.
     */
    private Runnable timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_choose_broker);

        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "现场求票");

        containerLayout = (ViewGroup) findViewById(R.id.layout_container);

        insertTextView(R.id.tv_show_name, ticket.showName);
        insertTextView(R.id.tv_ticket_price, "票面价 ￥" + StringUtil.getPriceString(ticket.originalPrice));
        // The count comes from the list size; with three brokers the tip reads "已有3位卖家抢单…".
        insertTextView(R.id.tv_tip, "已有" + brokers.size() + "位卖家抢单，请于3分钟内选择支付");
        // The time shown is when the screen was built, not when the brokers replied.
        insertTextView(R.id.tv_time, getCurrentDate());

        insertBrokers();
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        // 3 × 60 × 1000 = 180000 ms, the same three minutes the tip text promises.
        timeoutHandler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Any exception from the cancel call or the dialog is printed and swallowed, so it
                // does not escape the handler callback.
                try {
                    doCancel();
                    PFDialog dialog = new PFDialog(LiveChooseBrokerActivity.this, "选择超时，请重新求票", "", "知道了", View.GONE);
                    dialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View view) {
                            finish();
                        }
                    });
                    dialog.show();
                    // Outside taps cannot close the dialog, so the user has to press the button,
                    // which finishes the screen.
                    dialog.setCanceledOnTouchOutside(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3 * 60 * 1000);
    }

    @Override
    public void onClick(View v) {
        // The left title area is the only id handled; other clicks do nothing here.
        switch (v.getId()) {
            case R.id.layout_title_left:
                toShowCancelDialog();
                break;
        }
    }

    private void toShowCancelDialog() {
        PFDialog cancelDialog = new PFDialog(this, "确定要取消求票吗？", "", "不取消", "确认取消");
        // Only the cancel button's listener does anything: it cancels the request on the server
        // and closes this screen.
        cancelDialog.setCancelListener(new PFDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                doCancel();
                LiveChooseBrokerActivity.this.finish();
            }
        });
        cancelDialog.show();
    }


    @Override
    public void initData(Bundle savedBundle) {
        // The bundle must carry "data" and "ticket", because initView dereferences both without a
        // null check.
        brokers = (List<Broker>) savedBundle.getSerializable("data");
        ticket = (Schedule.Ticket) savedBundle.getSerializable("ticket");
        ticketCount = savedBundle.getInt("position", 0);
        userLeaveMessage = savedBundle.getString("message", "");
    }

    private void insertBrokers() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (Broker broker: brokers) {
            // Each row is inflated with no parent, then added to the container at the end of the
            // loop.
            View brokerView = layoutInflater.inflate(R.layout.item_live_broker, null);

            TextView nameTV = (TextView) brokerView.findViewById(R.id.tv_broker_name);
            TextView priceTV = (TextView) brokerView.findViewById(R.id.tv_price);
            TextView seatTV = (TextView) brokerView.findViewById(R.id.tv_seat);
            ImageView chooseHimIV = (ImageView) brokerView.findViewById(R.id.iv_choose_him);

            if (!StringUtil.isNull(broker.brokerName)) {
                // Only the first character of the name is shown; a null or empty name leaves the
                // layout's default text.
                nameTV.setText(broker.brokerName.substring(0, 1));
            }
            priceTV.setText("￥" + StringUtil.getPriceString(broker.quotePrice));
            seatTV.setText("座位号：" + (StringUtil.isNull(broker.seatNo) ? "暂无" : broker.seatNo));
            // The broker travels on the view's tag, so the shared click code knows which row was
            // tapped.
            chooseHimIV.setTag(broker);
            chooseHimIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Broker broker = (Broker) v.getTag();
                    toChooseBroker(broker);
                }
            });

            containerLayout.addView(brokerView);
        }
    }

    private void toChooseBroker(Broker broker) {
        doCreateOrder(broker);
    }

    private void doCreateOrder(final Broker broker) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Outside taps cannot close the loading dialog; each of the four callbacks below dismisses
        // it instead.
        loadingDialog.setCanceledOnTouchOutside(false);

        HttpRequest httpRequest = new HttpRequest(this, "https://user.ticketapp.example/user-api/order/createEnquiryOrder") {
            @Override
            protected void onSuccess(String result) {
                loadingDialog.dismiss();
                LogUtil.log("PFLOG", "live create order res = " + result);
                // The success path reads response.data.orderSid directly, so it expects the body
                // to carry data.
                CreateOrderResponse response = JSON.parseObject(result, CreateOrderResponse.class);
                notifyTalkingData(response, broker);
                Order order = new Order();
                // The pay screen receives an Order holding only the sid; every other field keeps
                // its default.
                order.sid = response.data.orderSid;
                Intent intent = new Intent(LiveChooseBrokerActivity.this, LivePayActivity.class);
                intent.putExtra("order", order);
                LiveChooseBrokerActivity.this.startActivity(intent);
                // Finishing here means Back from the pay screen does not return to broker
                // selection.
                LiveChooseBrokerActivity.this.finish();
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
        };
        // Numbers are sent as text by appending "" to them; ticketQuantity falls back to 0 if
        // "position" was missing.
        httpRequest.addParameter("ticketSid", ticket.ticketSid)
                .addParameter("brokerSid", broker.brokerSid)
                .addParameter("quotePrice", (broker.quotePrice + ""))
                .addParameter("ticketQuantity", (ticketCount + ""));
        if (!StringUtil.isNull(userLeaveMessage)) {
            httpRequest.addParameter("userLeaveMessage", userLeaveMessage);
        }
        // A seat number goes with the order only when this broker supplied one, which matches the
        // "暂无" shown in the row.
        if (!StringUtil.isNull(broker.seatNo)) {
            httpRequest.addParameter("seatNo", broker.seatNo);
        }
        httpRequest.post();
    }

    private void doCancel() {
        // The application context is used because the cancel dialog finishes this activity right
        // after calling doCancel.
        HttpRequest httpRequest = new HttpRequest(getApplicationContext(), "https://user.ticketapp.example/user-api/order/cancelLiveOrder") {
            @Override
            protected void onSuccess(String result) {
                LogUtil.log("PFLOG", "cancel live order success");
            }

            // Failure, error, network-down and empty-result callbacks are all left empty, so a
            // failed cancel shows nothing to the user.
            @Override
            protected void onFailed(BaseResponse response) {

            }

            @Override
            protected void onError(HttpException e) {

            }

            @Override
            protected void onNetworkDown() {

            }

            @Override
            protected void onNullResult() {

            }
        };
        // The request is identified only by the ticket's sid; no broker is involved in cancelling.
        httpRequest.addParameter("ticketSid", ticket.ticketSid).post();
    }

    private void notifyTalkingData(CreateOrderResponse response, Broker broker) {
    }

    private String getCurrentDate() {
        String dateString = "";
        try {
            Date dt = new Date();
            // Formats as month and day followed by 24-hour time; if formatting throws, the method
            // returns the empty string.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            dateString = sdf.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    @Override
    protected void recycle() {
        // A screen closed by a choice or a cancel must not cancel the request three minutes later.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // The base cleanup runs only after the timeout has been removed.
        super.recycle();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks first, like the title's left area does.
        toShowCancelDialog();
    }
}
