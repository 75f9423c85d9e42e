/*
 * Shows one lottery event and lets the user enter it. Each resume or pull-to-refresh posts the
 * event sid taken from `banner`, which `initData` reads from the "data" extra. The reply replaces
 * `player`, `banner` and the share fields, and `insertData2View` then fills a header view inside a
 * pull-to-refresh list whose adapter stays empty. Two runnables on one `WeakHandler` tick each
 * second: first toward the start, then toward the end. They decrement the durations held in
 * `banner` itself and switch the bottom button between states. Once the event has started, the
 * bottom button requests a lottery order and passes it to `LotteryPayActivity`.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.model.Player;
import cn.nortedex.user.modules.discovery.response.LotteryInfoResponse;
import cn.nortedex.user.modules.discovery.response.LotteryResponse;
import cn.nortedex.user.modules.discovery.ui.EventRemainingTimeView;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 抽奖主界面
 */
public class LotteryActivity extends EventActivity {

    /**
     * Grey band placed between the picture block and the activity rule; the -10px side margins let
     * it reach 10px past each side of its container.
     */
    private static final String HTML_DIVIDER = "<div style=\"background:#F2F2F2; line-height: 10px; margin-left: -10px; margin-right: -10px;\"><br></div>";
    /**
     * White variant, appended after every event picture so the pictures are spaced apart.
     */
    private static final String HTML_WHITE_DIVIDER = "<div style=\"background:#FFFFFF; line-height: 10px; margin-left: -10px; margin-right: -10px;\"><br></div>";

    private static final long HOUR_TIME = 60L * 60;
    private static final long DAY_TIME = 24L * HOUR_TIME;

    private static final long MINUTE_TIME = 60L;
    private static final long SECOND_TIME = 1L;

    private ZrcListView listView;
    private LoadingDialog loadingDialog;
    private View headerView;
    private ImageView coverIv;

    private TextView remainingTimeStatementTv;
    private EventRemainingTimeView eventRemainingTimeView;
    private Button bottomBtn;
    private Player player;

    /**
     * Delay in milliseconds between countdown ticks, matching the one-second decrements of the
     * durations.
     */
    private static final long ONE_SECOND = 1000L;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        initView();
        setListener();
    }

    /**
     * Reloads the event each time the screen becomes visible, including the first time after
     * `onCreate`, so counters and the user's entry are re-read from the server.
     */
    @Override
    protected void onResume() {
        initActivity();
        super.onResume();
    }

    @Override
    protected void initActivity() {
        doGetEventInfo();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, "抽奖", null, R.drawable.selector_common_share);

        // The share button stays hidden until event data has arrived; `insertData2View` makes it
        // visible.
        titleRightLayout.setVisibility(View.GONE);
        bottomBtn = (Button) findViewById(R.id.btn_bottom);

        listView = (ZrcListView) findViewById(R.id.list_view);
        initPull();

        initHeaderView();
        listView.addHeaderView(headerView);

        // 列表只用于承载头部视图
        ListAdapter<Object> adapter = new ListAdapter<Object>(this, new ArrayList<>(), 0) {
            @Override
            protected void setItem(View convertView, Object data, int position) {
            }
        };
        listView.setAdapter(adapter);
    }

    private void initPull() {
        SimpleHeader header = new SimpleHeader(this);
        // header样式
        header.setTextColor(0xff666666);
        header.setCircleColor(0xffe04e44);
        listView.setHeadable(header);

        // 设置下拉刷新回调
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Pull-to-refresh reuses the same request; `doGetEventInfo` checks `isRefreshing`
                // so the loading dialog does not appear on top of the pull indicator.
                initActivity();
            }
        });

        SimpleFooter footer = new SimpleFooter(mContext);
        // A transparent circle keeps the footer's load-more spinner from showing, since the list
        // has no items to page.
        footer.setCircleColor(Color.TRANSPARENT);

        listView.setFootable(footer);
    }

    private void initHeaderView() {
        // Inflated without a parent because `addHeaderView` attaches it to the list.
        headerView = LayoutInflater.from(this).inflate(R.layout.include_lottery_body, null);

        coverIv = (ImageView) headerView.findViewById(R.id.iv_cover);
        remainingTimeStatementTv = (TextView) headerView.findViewById(R.id.tv_remaining_time_statement);
        eventRemainingTimeView = (EventRemainingTimeView) headerView.findViewById(R.id.remaining_time_view);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        bottomBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                // Entering is only attempted once the start countdown has reached zero; after the
                // end, `endTimeRunnable` disables the button.
                if (banner.durationToBegin <= 0) {
                    doLottery();
                }
                break;
            case R.id.layout_title_right:
                if (banner == null) {
                    break;
                }
                toShare();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void initData(Bundle savedBundle) {
        // The sid of this banner is posted by `doGetEventInfo`, so it must be set before the first
        // resume.
        banner = (Banner) savedBundle.getSerializable("data");
    }

    /**
     * The dialog is created once and reused; it is only shown when the request does not come from
     * a pull, whose own indicator shows progress instead.
     */
    private void doGetEventInfo() {
        if (!listView.isRefreshing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();

        }
        new HttpRequest(this, "http://user.lottery-host.example/user-api/activity/viewLottery") {

            @Override
            protected void onSuccess(String response) {
                setVisibility(R.id.layout_all, View.VISIBLE);

                // Passing true ends a pull refresh with an empty message instead of the failure
                // text.
                dismissLoading(true);
                LogUtil.log("lottery info res = " + response);
                LotteryInfoResponse result = JSON.parseObject(response, LotteryInfoResponse.class);
                player = result.data.player;
                // The server copy of the event replaces the one from the intent, so countdowns
                // restart from fresh durations on every load.
                banner = result.data.activity;
                sharedLink = result.data.sharedLink;
                sharedMessage = result.data.sharedMessage;
                sharedTitle = result.data.sharedTitle;
                insertData2View();
            }

            @Override
            protected void onFailed(BaseResponse response) {
                setVisibility(R.id.layout_all, View.VISIBLE);

                setErrorContentView(BaseActivity.ErrorType.failed);
                dismissLoading(false);
            }

            @Override
            protected void onError(HttpException e) {
                setVisibility(R.id.layout_all, View.VISIBLE);

                setErrorContentView(BaseActivity.ErrorType.service);
                loadingDialog.dismiss();
                dismissLoading(false);
            }

            @Override
            protected void onNetworkDown() {
                setVisibility(R.id.layout_all, View.VISIBLE);

                setErrorContentView(BaseActivity.ErrorType.network);
                loadingDialog.dismiss();
                dismissLoading(false);
            }
        }.addParameter("activitySid", banner.sid).post();
    }

    /**
     * Closes whichever progress indicator is active: the dialog if it is showing, and the pull
     * refresh with "" on success or "刷新失败" on failure.
     */
    private void dismissLoading(boolean isSuccess) {
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (listView != null && listView.isRefreshing()) {
            listView.setRefreshSuccess(isSuccess ? "" : "刷新失败");
        }
    }

    /**
     * Builds one HTML page in this order: winners, event content, pictures, grey divider, rules.
     * It loads the page into the header's `WebView` and fills the price, name and participant
     * fields.
     */
    private void insertData2View() {
        titleRightLayout.setVisibility(View.VISIBLE);
          new ImageLoaderUtil(this).display("http://user.lottery-host.example/user-api/" + banner.getCaption(), coverIv, ImageLoaderUtil.LoadType.bannerType);
        String newContent = getWinPlayerString() + banner.content
                + getPictureHtml() + HTML_DIVIDER + banner.activityRule;

        WebView webView = (WebView) headerView.findViewById(R.id.webview_content);
        // With an "about:blank" base no relative link can resolve, which is why picture sources
        // are built as full addresses in `getPictureHtml`.
        webView.loadDataWithBaseURL("about:blank", newContent, "text/html; charset=UTF-8", null, null);
        // 屏蔽WebView长按
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the `WebView` shows no text selection
                // or context menu.
                return true;
            }
        });

        TextView ticketPriceTv = (TextView) headerView.findViewById(R.id.tv_ticket_price);
        ticketPriceTv.setText("￥" + StringUtil.getPriceString(banner.ticketPrice));
        // The ticket price is drawn struck through, next to the event price set below.
        ticketPriceTv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        insertHeaderTextView(R.id.tv_lottery_statement, banner.name);
        insertHeaderTextView(R.id.tv_lottery_price, StringUtil.getPriceString(banner.money));
        // Before the start the count and its label stay blank; `beginTimeRunnable` fills both once
        // the start countdown is over.
        insertHeaderTextView(R.id.tv_player_quantity, (banner.durationToBegin > 0) ? "" : ("" + banner.playerQuantity));
        insertHeaderTextView(R.id.tv_player_quantity_pre, (banner.durationToBegin > 0) ? "" : "参与人数：");

        headerView.findViewById(R.id.tv_before_start).setVisibility((banner.durationToBegin > 0) ? View.VISIBLE : View.GONE);

        // Every reload reaches this point, so any pending ticks are removed first; otherwise two
        // chains would each decrement the same durations once per second.
        remainingTimeHandler.removeCallbacks(beginTimeRunnable);
        remainingTimeHandler.removeCallbacks(endTimeRunnable);
        remainingTimeHandler.post(beginTimeRunnable);
    }

    /**
     * Returns "" until the lottery is finished. With two winners it returns one paragraph: the
     * "中奖用户" heading followed by two lines of masked phone numbers.
     */
    private String getWinPlayerString() {
        String winPlayerString = "";
        if (banner.isLotteryFinished()) {
            for (Player player : banner.winPlayers) {
                winPlayerString = winPlayerString + "<br><font size=\"2.5\" color=\"#434343\">手机号："
                        + StringUtil.getHidPhone(player.userCellphone) + "</font>";
            }
            winPlayerString = "<p style=\"margin-left:7px\"><font color=\"#434343\">中奖用户</font>"
                    + winPlayerString + "</p>";
        }
        return winPlayerString;
    }

    private WeakHandler remainingTimeHandler = new WeakHandler();

    /**
     * While `durationToBegin` is positive, it reposts itself every second, shows the value and
     * decrements both durations, so the end countdown stays aligned. Example: with begin 3 and end
     * 10, three ticks leave begin 0 and end 7, and `endTimeRunnable` then counts down from 7.
     */
    private Runnable beginTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (banner.durationToBegin > 0) {
                remainingTimeHandler.postDelayed(this, ONE_SECOND);
                remainingTimeStatementTv.setText("距离开始");
                eventRemainingTimeView.setRemainingTime(banner.durationToBegin);
                --banner.durationToBegin;
                --banner.durationToEnd;
                bottomBtn.setSelected(true);
                showSlowerViews();
            } else {
                headerView.findViewById(R.id.tv_before_start).setVisibility(View.GONE);
                bottomBtn.setSelected(false);
                insertHeaderTextView(R.id.tv_player_quantity, "" + banner.playerQuantity);
                insertHeaderTextView(R.id.tv_player_quantity_pre, "参与人数：");
                // The button text is only set while the event is still running; if it has already
                // ended, `endTimeRunnable` runs next and marks it as ended.
                if (banner.durationToEnd > 0) {
                    if (banner.enableLottery) {
                        insertTextView(bottomBtn, "立即抽奖");
                        bottomBtn.setEnabled(true);
                    } else {
                        insertTextView(bottomBtn, "已抽奖");
                        bottomBtn.setEnabled(false);
                    }
                }

                // Hands over to the end countdown within the same tick chain; this runnable is not
                // posted again.
                remainingTimeHandler.post(endTimeRunnable);
            }
        }
    };

    /**
     * Counts `durationToEnd` down once per second. At zero it hides the timer, shows "活动已结束" and
     * disables the button, and the chain stops reposting.
     */
    private Runnable endTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (banner.durationToEnd > 0) {
                remainingTimeHandler.postDelayed(this, ONE_SECOND);
                remainingTimeStatementTv.setText("剩余时间");
                eventRemainingTimeView.setRemainingTime(banner.durationToEnd);
                --banner.durationToEnd;
            } else {
                eventRemainingTimeView.setVisibility(View.GONE);
                remainingTimeStatementTv.setText("活动已结束");
                insertTextView(bottomBtn, "活动已结束");
                bottomBtn.setEnabled(false);
            }
            // Called on every tick of both branches, so the player block follows the latest
            // `player` and lottery state.
            showSlowerViews();
        }
    };

    /**
     * Makes the bottom button visible the first time a tick runs. It shows the user's entry block
     * only when `player` has an order code, with status "等待开奖" until the lottery is finished and
     * then win or lose.
     */
    private void showSlowerViews() {
        if (bottomBtn.getVisibility() == View.GONE) {
            setVisibility(bottomBtn, View.VISIBLE);
        }

        if ((player != null) && (player.orderCode != null)) {
            setVisibility(R.id.layout_player, View.VISIBLE);
            insertHeaderTextView(R.id.tv_lottery_code, player.orderCode);
            insertHeaderTextView(R.id.tv_lottery_time, player.createdDatetime);

            insertHeaderTextView(R.id.tv_lottery_status, banner.isLotteryFinished()
                    ? (player.isWin ? "恭喜你，中奖辣" : "很遗憾，未中奖") : "等待开奖");
        } else {
            setVisibility(R.id.layout_player, View.GONE);
        }
    }

    /**
     * The event's `ticketPrice` is copied into the reply's data before that object is sent as the
     * "data" extra, which `LotteryPayActivity` reads in `initData`.
     */
    private void doLottery() {
        new HttpRequest(this, "https://user.lottery-host.example/user-api/activity/lottery") {
            @Override
            protected void onSuccess(String response) {
                LotteryResponse result = JSON.parseObject(response, LotteryResponse.class);
                result.data.ticketPrice = banner.ticketPrice;
                Intent intent = new Intent(LotteryActivity.this, LotteryPayActivity.class);
                intent.putExtra("data", result.data);
                startActivity(intent);
            }
        }.addParameter("activitySid", banner.sid).post();
    }

    /**
     * Does nothing if the header has not been inflated yet.
     */
    private void insertHeaderTextView(int viewId, CharSequence charSequence) {
        if (headerView != null) {
            insertTextView((TextView) headerView.findViewById(viewId), charSequence);
        }
    }

    /**
     * Emits one full-width image per event picture, each followed by a white divider. It returns
     * "" when the list is null or empty.
     */
    private String getPictureHtml() {
        String html = "";
        if ((banner.activityPictures != null) && !banner.activityPictures.isEmpty()) {
            for (Banner.Picture picture : banner.activityPictures) {
                html += "<div style=\"margin-left: 0px; margin-right: 0px;\"><img"
                        + " style=\"height:75%width;width:100%;\" src=\"" + "http://user.lottery-host.example/user-api/"
                        + picture.getPicUrl()
                        + "\"></img></div>" + HTML_WHITE_DIVIDER;
            }
        }

        return html;
    }
}
