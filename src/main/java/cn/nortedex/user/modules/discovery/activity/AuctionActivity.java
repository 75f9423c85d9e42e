/*
 * Shows one auction event and lets the user bid on it. Each load posts the event's sid to the
 * server, swaps in the returned banner, bid list and share text, then fills a list header with the
 * cover, an HTML description, prices and bid history. Two runnables on one handler tick the start
 * and end countdowns once per second, decrementing the durations held in the banner and switching
 * the bottom button between waiting, bidding and ended states. A bid first fetches the bidding
 * terms, opens an AuctionDialog, submits the chosen price, and on success hands the resulting
 * order to AuctionPayActivity.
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
import cn.nortedex.user.modules.discovery.model.Auction;
import cn.nortedex.user.modules.discovery.model.Biddings;
import cn.nortedex.user.modules.discovery.response.AuctionInfoResponse;
import cn.nortedex.user.modules.discovery.response.AuctionResponse;
import cn.nortedex.user.modules.discovery.response.AuctionSuccess;
import cn.nortedex.user.modules.discovery.ui.AuctionDialog;
import cn.nortedex.user.modules.discovery.ui.BidHistoryContainerView;
import cn.nortedex.user.modules.discovery.ui.EventRemainingTimeView;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.badoo.mobile.util.WeakHandler;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class AuctionActivity extends EventActivity
{

    /**
     * Full-width white spacer placed after each activity picture in the generated HTML;
     * HTML_DIVIDER below is the grey spacer between the pictures block and the activity rules.
     */
    private static final String HTML_WHITE_DIVIDER = "<div style=\"background:#FFFFFF; line-height: 10px; margin-left: -10px; margin-right: -10px;\"><br></div>";
    private static final String HTML_DIVIDER = "<div style=\"background:#F2F2F2; line-height: 10px; margin-left: -10px; margin-right: -10px;\"><br></div>";
    /**
     * Delay between countdown ticks, in milliseconds; each tick subtracts SECOND_TIME (one) from
     * the durations, so those durations count seconds.
     */
    private static final long ONE_SECOND = 1000L;
    private static final long SECOND_TIME = 1L;
    private static final long MINUTE_TIME = 60L;
    private static final long HOUR_TIME = 3600L;
    private static final long DAY_TIME = 86400L;

    private ZrcListView listView;
    private Button bottomBtn;
    private View headerView;
    private View auctionStatus;
    private TextView activityStatusTv;

    private LoadingDialog loadingDialog;
    private AuctionDialog auctionDialog;

    private TextView remainingTimeStatementTv;

    private EventRemainingTimeView eventRemainingTimeView;

    private BidHistoryContainerView bidHistoryContainer;

    /**
     * Drives both countdown runnables; insertData2View removes both from it before restarting, so
     * only one chain ticks at a time.
     */
    private WeakHandler remainingTimeHandler = new WeakHandler();
    private ImageView coverIv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction);
        initView();
        setListener();
        doGetEventInfo();
    }

    /**
     * Reloads the event each time the screen comes to the foreground, including straight after
     * onCreate.
     */
    @Override
    protected void onResume()
    {
        initActivity();
        super.onResume();
    }

    @Override
    protected void initView()
    {
        initTitle(TitleStyle.BOTH, "拍卖", null, R.drawable.selector_common_share);
        // Share stays hidden until insertData2View has loaded something to share.
        titleRightLayout.setVisibility(View.GONE);
        bottomBtn = (Button) findViewById(R.id.btn_bottom);
        listView = (ZrcListView) findViewById(R.id.list_view);
        initPull();
        initHeaderView();
        listView.addHeaderView(headerView);
        // No rows are ever added; the list only carries the header view and the pull-to-refresh
        // behaviour.
        listView.setAdapter(new ListAdapter<Object>(this, new ArrayList<>(), 0)
                {
                    @Override
                    protected void setItem(View view, Object o, int position)
                    {

                    }
                }
        );

    }

    private void initPull()
    {
        final SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xFF666666);
        header.setCircleColor(0xFFE04E44);
        listView.setHeadable(header);
        // Pulling down re-runs the full event load; dismissLoading ends the refresh state when
        // that request finishes.
        listView.setOnRefreshStartListener(new ZrcListView.OnStartListener()
        {
            @Override
            public void onStart()
            {
                initActivity();
            }
        });
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(Color.TRANSPARENT);
        listView.setFootable(footer);
    }

    private void initHeaderView()
    {
        headerView = LayoutInflater.from(this).inflate(R.layout.include_auction_body, null);
        coverIv = (ImageView) headerView.findViewById(R.id.iv_cover);
        remainingTimeStatementTv = (TextView) headerView.findViewById(R.id.tv_remaining_time_statement);
        eventRemainingTimeView = (EventRemainingTimeView) headerView.findViewById(R.id.remaining_time_view);
        bidHistoryContainer = (BidHistoryContainerView) headerView.findViewById(R.id.bid_history_container);
        auctionStatus = headerView.findViewById(R.id.layout_auction_status);
        activityStatusTv = (TextView) headerView.findViewById(R.id.tv_activity_status);
    }

    @Override
    public void initActivity()
    {
        doGetEventInfo();
    }

    @Override
    protected void setListener()
    {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        bottomBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_bottom:
                // Bidding opens only once the start countdown has reached zero; before that the
                // click does nothing while beginTimeRunnable keeps the button shown as selected.
                if (banner.durationToBegin <= 0)
                    doAuction();
                break;
            case R.id.layout_title_right:
                if (banner != null)
                    toShare();
                break;
        }
        // Every click, handled here or not, also reaches the base class.
        super.onClick(v);
    }

    @Override
    public void initData(Bundle savedBundle)
    {
        // The banner passed in under "data" supplies the sid for the first load; each successful
        // load then replaces it with the server's copy.
        banner = (Banner) savedBundle.getSerializable("data");
    }

    private void doGetEventInfo()
    {
        // During pull-to-refresh the list header already shows progress, so the dialog is used
        // only for other loads; it is created once and then reused.
        if (!listView.isRefreshing())
        {
            if (loadingDialog == null)
            {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        }
        new HttpRequest(this, "http://user.ticketing.example/user-api/activity/viewAuction")
        {
            @Override
            protected void onSuccess(String res)
            {
                setVisibility(R.id.layout_all, View.VISIBLE);
                dismissLoading(true);
                AuctionInfoResponse result = JSON.parseObject(res, AuctionInfoResponse.class);
                // Replacing banner resets durationToBegin and durationToEnd to the server's
                // values, so each reload resynchronises the countdowns.
                banner = result.data.activity;
                biddings = result.data.biddings;
                AuctionActivity.this.sharedLink = result.data.sharedLink;
                AuctionActivity.this.sharedTitle = result.data.sharedTitle;
                AuctionActivity.this.sharedMessage = result.data.sharedMessage;
                insertData2View(result,banner, biddings);
            }

            @Override
            protected void onFailed(BaseResponse res)
            {
                setVisibility(R.id.layout_all, View.VISIBLE);
                // Failure, server error and no network each show their own error content type and
                // end any refresh as failed.
                setErrorContentView(BaseActivity.ErrorType.failed);
                dismissLoading(false);
            }

            @Override
            protected void onError(HttpException e)
            {
                setVisibility(R.id.layout_all, View.VISIBLE);
                setErrorContentView(BaseActivity.ErrorType.service);
                loadingDialog.dismiss();
                dismissLoading(false);
            }

            @Override
            protected void onNetworkDown()
            {
                setVisibility(R.id.layout_all, View.VISIBLE);
                setErrorContentView(BaseActivity.ErrorType.network);
                loadingDialog.dismiss();
                dismissLoading(false);
            }
        }.addParameter("activitySid", banner.sid).post();
    }

    /**
     * Closes whichever progress indicator is active: the dialog if it is showing, and the refresh
     * header, which gets an empty message on success or a failure message otherwise.
     */
    private void dismissLoading(boolean isSuccess)
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        if (listView != null && listView.isRefreshing())
        {
            listView.setRefreshSuccess(isSuccess?"":"刷新失败");
        }
    }

    /**
     * Bids from the last load; beginTimeRunnable checks whether this list is empty to choose the
     * bid button label.
     */
    private List<Biddings> biddings;

    private void insertData2View(AuctionInfoResponse result,Banner banner, List<Biddings> biddings)
    {
        titleRightLayout.setVisibility(View.VISIBLE);
        new ImageLoaderUtil<>(this).display("http://user.ticketing.example/user-api/" + banner.getCaption(), coverIv,
                ImageLoaderUtil.LoadType.bannerType);
        String pictures = getPictureHtml();
        // Description, then the pictures block (empty when there are none), then a grey divider,
        // then the rules, all loaded as one HTML page.
        String html = banner.content + pictures + HTML_DIVIDER + banner.activityRule;
        WebView webView = (WebView) headerView.findViewById(R.id.webview_content);
        webView.loadDataWithBaseURL("about:blank", html, "text/html; charset=UTF-8", null, null);
        TextView ticketPriceTv = (TextView) headerView.findViewById(R.id.tv_ticket_price);
        ticketPriceTv.setText("￥" + StringUtil.getPriceString(banner.ticketPrice));
        // The original ticket price is shown struck through; currentMaxPrice below is the live
        // auction price.
        ticketPriceTv.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        insertHeaderTextView(R.id.tv_lottery_statement, banner.name);
        insertHeaderTextView(R.id.tv_lottery_price, StringUtil.getPriceString(banner.currentMaxPrice));
        // Before the start the participant count and its label are blanked and the before-start
        // note is shown; beginTimeRunnable restores them once the start countdown reaches zero.
        insertHeaderTextView(R.id.tv_player_quantity, banner.durationToBegin > 0 ? "" : banner.playerQuantity + "");
        insertHeaderTextView(R.id.tv_player_quantity_pre, banner.durationToBegin > 0 ? "" : "参与人数：");
        headerView.findViewById(R.id.tv_before_start).setVisibility(banner.durationToBegin > 0 ? View.VISIBLE : View.GONE);
        insertTextView(activityStatusTv,result.data.activityStatus);
        bidHistoryContainer.setInitData(biddings, banner.currentMaxPrice);
        // Bid history is hidden when there are no bids.
        bidHistoryContainer.setVisibility(biddings.isEmpty() ? View.GONE : View.VISIBLE);
        // Both chains are removed before posting so a reload leaves no older chain running; two
        // chains would each subtract a second per tick and the countdown would run twice as fast.
        remainingTimeHandler.removeCallbacks(beginTimeRunnable);
        remainingTimeHandler.removeCallbacks(endTimeRunnable);
        remainingTimeHandler.post(beginTimeRunnable);
    }

    /**
     * Counts down to the start. Each tick shows durationToBegin, then subtracts one second from
     * both durations, because the end countdown runs from the same moment. Example: begin 2 and
     * end 10 shows 2, then 1, then at 0 switches over with end already at 8.
     */
    private Runnable beginTimeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (banner.durationToBegin > 0)
            {
                remainingTimeStatementTv.setText("距离开始");
                eventRemainingTimeView.setRemainingTime(banner.durationToBegin);
                banner.durationToBegin -= SECOND_TIME;
                banner.durationToEnd -= SECOND_TIME;
                remainingTimeHandler.postDelayed(this, ONE_SECOND);
                setBottomButtonVisible();
                auctionStatus.setVisibility(View.GONE);
                bottomBtn.setSelected(true);
            }
            else
            {
                headerView.findViewById(R.id.tv_before_start).setVisibility(View.GONE);
                bottomBtn.setSelected(false);
                insertHeaderTextView(R.id.tv_player_quantity, banner.playerQuantity + "");
                insertHeaderTextView(R.id.tv_player_quantity_pre, "参与人数：");
                // If the event has already ended as well, the label is left unchanged and
                // endTimeRunnable sets the ended state straight away.
                if (banner.durationToEnd > 0)
                {
                    // The label asks for a first bid when there are no bids and for a raise
                    // otherwise; both cases enable the button.
                    if (biddings.isEmpty())
                    {
                        insertTextView(bottomBtn, "立即出价");
                        bottomBtn.setEnabled(true);
                    }
                    else
                    {
                        insertTextView(bottomBtn, "继续加价");
                        bottomBtn.setEnabled(true);
                    }
                }
                auctionStatus.setVisibility(View.VISIBLE);
                // Hands over to the end countdown without delay; this chain stops here because it
                // does not repost itself.
                remainingTimeHandler.post(endTimeRunnable);
            }
        }
    };
    /**
     * Counts down to the end, one second per tick; at zero it hides the timer, puts an ended text
     * on both the statement and the button, disables bidding and stops reposting.
     */
    private Runnable endTimeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (banner.durationToEnd > 0)
            {
                remainingTimeStatementTv.setText("剩余时间");
                eventRemainingTimeView.setRemainingTime(banner.durationToEnd);
                banner.durationToEnd -= SECOND_TIME;
                remainingTimeHandler.postDelayed(this, ONE_SECOND);
            }
            else
            {
                eventRemainingTimeView.setVisibility(View.GONE);
                remainingTimeStatementTv.setText("活动已结束");
                insertTextView(bottomBtn, "活动已结束");
                bottomBtn.setEnabled(false);
            }
            // Runs on every tick, including the final one, so the button is visible in the ended
            // state as well.
            setBottomButtonVisible();
        }
    };

    /**
     * Reveals the bottom button the first time a countdown tick runs; later calls change nothing.
     */
    private void setBottomButtonVisible()
    {
        if (bottomBtn.getVisibility() == View.GONE)
        {
            bottomBtn.setVisibility(View.VISIBLE);
        }
    }

    public void showAuctionDialog(AuctionResponse result)
    {
        // A new dialog is built from each pre-auction response; the field keeps the latest one so
        // auction() can close it or update its lower price.
        auctionDialog = new AuctionDialog(this, result.data);
        auctionDialog.setAuctionListener(new AuctionDialog.AuctionListener()
        {
            @Override
            public void rightAwayAuction(Auction auction, int payPrice, int totalPrice, String currentPrice)
            {
                // The loading dialog covers the submit; auction() dismisses it from its result
                // callbacks.
                loadingDialog.show();
                auction(auction, banner.sid, payPrice, totalPrice, currentPrice);
            }

            @Override
            public void refresh()
            {
                // The dialog's refresh reloads the whole event, countdowns included.
                doGetEventInfo();
            }
        });
        auctionDialog.show();
    }

    //提交竞拍
    private void auction(final Auction auction, String activitySid, final int payPrice, final int totalMoney, final String currentPrice)
    {
        // Posts activitySid, payPrice and totalPrice. On success the Auction from the dialog is
        // completed with the banner's name and ticket price, the server's order sid, code and
        // total, the paid amount, and the current price as lastBid, then passed to
        // AuctionPayActivity under "data", the key its initData reads.
        new HttpRequest(this, "http://user.ticketing.example/user-api/activity/auction")
        {
            @Override
            protected void onSuccess(String res)
            {
                loadingDialog.dismiss();
                auctionDialog.dismiss();
                AuctionSuccess auctionSuccess = JSON.parseObject(res, AuctionSuccess.class);
                auction.ticketPrice = banner.ticketPrice;
                auction.name = banner.name;
                auction.sid = auctionSuccess.data.orderSid;
                auction.code = auctionSuccess.data.orderCode;
                auction.money = payPrice;
                auction.totalPrice = auctionSuccess.data.totalPrice;
                auction.lastBid = currentPrice;
                Intent intent = new Intent(AuctionActivity.this, AuctionPayActivity.class);
                intent.putExtra("data", auction);
                startActivity(intent);
            }

            @Override
            protected void onFailed(BaseResponse res)
            {
                LogUtil.log("result = "+res.responseStr);
                // Only a response text that StringUtil.isNull does not flag is inspected.
                if (!StringUtil.isNull(res.responseStr))
                {
                    try
                    {
                        JSONObject json = new JSONObject(res.responseStr);
                        // Code "5000" carries the server's current maximum and pay price; the open
                        // dialog takes them as its new lower bound so the user can bid again. Any
                        // other code just closes the loading dialog, and in both cases the base
                        // failure handling runs afterwards unless parsing threw.
                        if ("5000".equals(json.getString("code")))
                        {
                            JSONObject dataJson = new JSONObject(json.getString("data"));
                            long lowerBound = Long.parseLong(dataJson.getString("currentMaxPrice"));
                            long payPrice = Long.parseLong(dataJson.getString("payPrice"));
                            if (auctionDialog!=null)
                                auctionDialog.setLowerPrice(lowerBound, payPrice);
                        }
                        else
                            loadingDialog.dismiss();
                        super.onFailed(res);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        LogUtil.log("result.data",e.toString());
                    }
                    finally
                    {
                        // The loading dialog is closed whatever the outcome of parsing.
                        loadingDialog.dismiss();
                    }

                }
            }

            @Override
            protected void onError(HttpException e)
            {
                // Error, no-network and empty-result outcomes keep the base behaviour and also
                // close the loading dialog.
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown()
            {
                super.onNetworkDown();
                loadingDialog.dismiss();
            }

            @Override
            protected void onNullResult()
            {
                super.onNullResult();
                loadingDialog.dismiss();
            }
        }.addParameter("activitySid", activitySid).addParameter("payPrice", String.valueOf(payPrice))
                .addParameter("totalPrice", String.valueOf(totalMoney)).post();
    }
    //获取出价信息
    private void doAuction()
    {
        // Asks the server for the current bidding terms and opens the bid dialog with them;
        // outcomes other than success are left to HttpRequest's default handling.
        new HttpRequest(this, "http://user.ticketing.example/user-api/activity/preAuction")
        {
            @Override
            protected void onSuccess(String res)
            {
                LogUtil.log("auction res = "+res);
                AuctionResponse result = JSON.parseObject(res, AuctionResponse.class);
                showAuctionDialog(result);
            }
        }.addParameter("activitySid", banner.sid).post();
    }

    private void insertHeaderTextView(int textViewId, CharSequence text)
    {
        // Does nothing until initHeaderView has inflated the header.
        if (headerView != null)
        {
            TextView textView = (TextView) headerView.findViewById(textViewId);
            insertTextView(textView, text);
        }
    }

    private String getPictureHtml()
    {
        String html = "";
        // Returns an empty string when there are no pictures; otherwise each picture adds one
        // full-width image block followed by the white divider, so two pictures give image,
        // divider, image, divider.
        if (banner.activityPictures != null && !banner.activityPictures.isEmpty())
        {
            for (Banner.Picture picture : banner.activityPictures)
            {
                html +=
                        "<div style=\"margin-left: 0px; margin-right: 0px;\"><img style=\"height:75%width;width:100%;\" src=\"" +
                                "http://user.ticketing.example/user-api/" + picture.getPicUrl() +
                                "\"></img>" +
                                "</div>" +
                                HTML_WHITE_DIVIDER;
            }
        }
        return html;
    }
}
