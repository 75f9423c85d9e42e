/*
 * Runs the live ticket-request search screen: a three-minute countdown with a radar animation,
 * while the server is polled for sellers at random 5–10 second gaps. Two `WeakHandler`/`Runnable`
 * pairs share `lastTime`. The timer lowers it by one second per tick and, at zero, stops the
 * search and sends one final poll marked `isLast`. The poll loop stops rescheduling once
 * `lastTime` reaches zero. Any poll that reports completion opens the seller choice screen with
 * the ticket, count, brokers and message read in `initData`. Reload posts the request again and
 * restarts both loops, while cancel posts a cancellation and closes.
 */
package cn.nortedex.user.modules.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.modules.live.response.SweepResponse;
import cn.nortedex.user.modules.live.ui.RadarView;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.exception.HttpException;

import java.io.Serializable;
import java.util.Random;

import net.frakbot.jumpingbeans.JumpingBeans;

/**
 * 扫描界面
 */
public class LiveRadarActivity extends UserBaseActivity {

    private Schedule.Ticket ticket;
    // 求票数量
    private int ticketCount;
    private String userLeaveMessage;
    private RadarView radarView;

    /**
     * Three minutes in milliseconds, 180000; `lastTime` counts down from this.
     */
    private static final long DURATION_TIME = 1000 * 60 * 3;
    private long lastTime = DURATION_TIME;

    private WeakHandler sweepHandler;

    // 每隔5~10 秒执行一次
    private Runnable sweepRunnable = new Runnable() {
        @Override
        public void run() {

            // Stops once `recycle` clears the handler or time runs out. The next run is posted
            // before the poll, so polling continues whatever this request returns.
            if (sweepHandler != null && lastTime > 0) {
                // `getRandomNumber(5, 10)` gives a delay of 5000 to 10000 ms.
                sweepHandler.postDelayed(this, getRandomNumber(5, 10) * 1000);
                doSweep(false);
            }
        }
    };

    private WeakHandler timeHandler;
    // 每隔1秒执行一次
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // At 1000 ms left, a tick reschedules and sets `lastTime` to 0. The next tick sees 0,
            // stops the search and sends the final poll without rescheduling.
            if (timeHandler != null) {
                if (lastTime > 0) {
                    timeHandler.postDelayed(this, 1000);
                } else {
                    toStopSweep();
                    doSweep(true);
                }

                // `Math.max` keeps the remaining time from going below zero, so the display ends
                // at zero.
                lastTime = Math.max(lastTime - 1000, 0);
                resetTimeText();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_radar);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.RIGHT, "现场求票", "", "取消");

        radarView = (RadarView) findViewById(R.id.radar);

        toStartSweep();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_reload).setOnClickListener(this);
        findViewById(R.id.layout_title_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reload:
                doOrderTicket();
                break;
            case R.id.layout_title_right:
                toShowCancelDialog();
                break;
        }
    }

    @Override
    protected void recycle() {
        // A run already posted sees the null handler and stops without rescheduling.
        sweepHandler = null;
        sweepRunnable = null;

        timeHandler = null;
        timeRunnable = null;

        super.recycle();
    }

    @Override
    public void initData(Bundle savedBundle) {
        ticket = (Schedule.Ticket) savedBundle.getSerializable("ticket");
        // The requested ticket count is stored under the key "position" and passed on under the
        // same key.
        ticketCount = savedBundle.getInt("position", 0);
        userLeaveMessage = savedBundle.getString("message");
    }

    private void toShowCancelDialog() {
        // Confirming posts the cancellation without waiting for its result and closes the screen
        // at once.
        PFDialog cancelDialog = new PFDialog(this, "确定要取消求票吗？", "", "不取消", "确认取消");
        cancelDialog.setCancelListener(new PFDialog.CancelListener() {
            @Override
            public void onCancelClick() {
                doCancel();
                finish();
            }
        });
        cancelDialog.show();
    }

    private void toStartSweep() {

        // Each start, including a reload, restores the full three minutes.
        lastTime = DURATION_TIME;

        radarView.startSearch();
        // A second start (reload tapped again, or soon after a sweep) replaces the pending runs
        // instead of running beside them.
        if (sweepHandler != null) {
            sweepHandler.removeCallbacks(sweepRunnable);
            timeHandler.removeCallbacks(timeRunnable);
        }
        // Fresh handlers are created on every start; the first poll comes after 5–20 s and the
        // first tick after 1 s.
        sweepHandler = new WeakHandler();
        // 第一次扫描 5~20 秒
        sweepHandler.postDelayed(sweepRunnable, getRandomNumber(5, 20) * 1000);

        timeHandler = new WeakHandler();
        timeHandler.postDelayed(timeRunnable, 1000);

        findViewById(R.id.layout_reload).setVisibility(View.GONE);
        findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_tip_tail).setVisibility(View.VISIBLE);

        resetTimeText();
        resetTipText(0);
    }

    private void toStopSweep() {
        radarView.stopSearch();
        // The reload option appears only when the search ended with no seller points on the radar.
        if (radarView.getCurrentPointsNumber() == 0) {
            findViewById(R.id.layout_reload).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_tip).setVisibility(View.GONE);
            findViewById(R.id.tv_tip_tail).setVisibility(View.GONE);
        }
    }

    // 随机产生 m ~ n 之间的整数
    private int getRandomNumber(int m, int n) {
        Random random = new Random();
        // `nextInt(n - m + 1)` yields 0 to n−m, so for (5, 10) it gives 0..5 plus 5, which is
        // 5..10 inclusive.
        return random.nextInt(n - m + 1) + m;
    }

    private String getLastTimeText() {
        // For example, 125000 ms becomes 125 s, which is minute 2 and second 5, each passed
        // through `getFillTenString`.
        long theTime = lastTime / 1000l;

        long minute = theTime / 60;
        long second = theTime % 60;
        return StringUtil.getFillTenString(minute) + ":" + StringUtil.getFillTenString(second);
    }

    /**
     * 设置剩余时间
     */
    private void resetTimeText() {
        TextView timeTv = (TextView) findViewById(R.id.tv_last_time);
        timeTv.setText(getLastTimeText());
    }

    private void resetTipText(int brokerNumber) {
        TextView tipTv = (TextView) findViewById(R.id.tv_tip);
        // Zero shows the searching text; any other count shows it and starts jumping dots.
        if (brokerNumber == 0) {
            tipTv.setText("正在为您寻找附近的卖家，");
        } else {
            tipTv.setText("已为您筛选到" + brokerNumber + "位卖家");
            TextView tipJumpTv = (TextView) findViewById(R.id.tv_tip_points);
            JumpingBeans.with(tipJumpTv).appendJumpingDots().build();
        }
    }

    private void doSweep(final boolean isLast) {
        new HttpRequest(this, "http://user.ticketshop.example/user-api/order/getTicketStatus") {

            @Override
            protected void onSuccess(String response) {
                LogUtil.log("PFLOG", "sweep res = " + response);

                SweepResponse sweepResponse = JSON.parseObject(response, SweepResponse.class);

                // Completion wins even on the final poll and replaces this screen with the seller
                // choice screen.
                if (sweepResponse.data.isComplete) {
                    // 扫描完成，跳转选择卖家页面
                    Intent intent = new Intent(LiveRadarActivity.this, LiveChooseBrokerActivity.class);
                    intent.putExtra("ticket", ticket);
                    intent.putExtra("position", ticketCount);
                    intent.putExtra("data", (Serializable) sweepResponse.data.brokers);
                    intent.putExtra("message", userLeaveMessage);
                    startActivity(intent);
                    finish();
                } else if (!isLast) {
                    // 到达刷新时间，刷新界面
                    int newBrokerNumber = sweepResponse.data.brokerNum - radarView.getCurrentPointsNumber();
                    for (int i = 0; i < newBrokerNumber; i++) {
                        radarView.addPoint();
                    }

                    resetTipText(sweepResponse.data.brokerNum);
                }
            }
        }.addParameter("ticketSid", ticket.ticketSid)
                .addParameter("isLast", isLast ? "true" : "false")
                .post();
    }

    // 直接退出，取消
    private void doCancel() {
        // Sent without waiting for a result; every failure callback is left empty so nothing is
        // shown.
        new HttpRequest(this, "http://user.ticketshop.example/user-api/order/cancelLiveOrder") {

            @Override
            protected void onSuccess(String response) {
                LogUtil.log("PFLOG", "cancel live order success");
            }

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
        }.addParameter("ticketSid", ticket.ticketSid)
                .post();
    }

    /**
     * 重新扫描：调用求票接口
     */
    private void doOrderTicket() {
        // Reload sends the original request data plus the current location held by the
        // application. The search restarts only on success, and a failure shows the server's
        // message in a dialog.
        new HttpRequest(this, "http://user.ticketshop.example/user-api/order/enquiry") {

            @Override
            protected void onSuccess(String response) {
                toStartSweep();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                new PFDialog(LiveRadarActivity.this, response.message, "", "确定", View.GONE).show();
            }
        }.addParameter("ticketSid", ticket.ticketSid)
                .addParameter("ticketQuantity", "" + ticketCount)
                .addParameter("longitude", "" + getUserApplication().currentLongitude)
                .addParameter("latitude", "" + getUserApplication().currentLatitude)
                .addParameter("userLeaveMessage", userLeaveMessage)
                .post();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving directly.
        toShowCancelDialog();
    }
}
