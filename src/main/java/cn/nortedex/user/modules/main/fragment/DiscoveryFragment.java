/*
 * Shows a pull-to-refresh list of shows with a swipeable banner as the list header, and a title
 * bar that fades in as the banner scrolls away. refresh reloads the list through the base class
 * and then calls doGetBanner, which either fetches banners over HTTP or reuses the application's
 * saved copy, and hands them to addBanner. addBanner stores them in the banners field, which
 * setAlpha and onResume read later. An empty or null list hides the banner, makes the title fully
 * opaque and pushes the list below the title. Scroll callbacks record topOffSet and
 * firstVisibleItem, which getDeltaY turns into a title alpha, and tapping a banner page opens a
 * lottery, auction or ticket screen chosen by the banner's type.
 */
package cn.nortedex.user.modules.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserRefreshFragment;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.discovery.activity.AuctionActivity;
import cn.nortedex.user.modules.discovery.activity.DiscoveryOrderTicketActivity;
import cn.nortedex.user.modules.discovery.activity.DiscoverySearchActivity;
import cn.nortedex.user.modules.discovery.activity.LotteryActivity;
import cn.nortedex.user.modules.discovery.adapter.DiscoveryAdapter;
import cn.nortedex.user.modules.live.activity.LiveOrderTicketActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.main.response.BannerResponse;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.ZrcListView;

/**
 * 发现Fragment
 */
public class DiscoveryFragment extends UserRefreshFragment<Show> {

    /**
     * Banners saved more than this many milliseconds ago are fetched again in doGetBanner, so only
     * a refresh within one second of the last save reuses the stored list.
     */
    private static final long BANNER_EXPIRED_DURATION_TIME = 1000L;         // banner缓存过期时间
    /**
     * Upper alpha for the title background and text; setAlpha scales the scroll distance onto the
     * range 0 to 250.
     */
    private static final int MAX_TITLE_ALPHA = 250;                         // 最大透明度

    private ConvenientBanner convenientBanner;
    private List<Banner> banners = new ArrayList<>();

    private View titleView;         // 标题Layout
    private View headerView;

    /**
     * firstVisibleItem as seen by the previous setAlpha call that had banners; getDeltaY uses it
     * to detect that the list has just moved from item 1 back to item 0.
     */
    private int oldFirstVisibleItem = 0;
    private int firstVisibleItem = 0;
    /**
     * Latest values from the list's top-offset callback; getDeltaY treats a positive topOffSet as
     * no scroll and more negative values as the banner moving up.
     */
    private int topOffSet = 0;
    /**
     * Alpha last applied to the title, kept so setAlpha only touches the views when the value
     * changes; it starts at 0, a transparent title over the banner.
     */
    private int currentAlpha = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discovery, container, false);

        listView = (ZrcListView) mView.findViewById(R.id.listview);

        // The base class's empty-data, frozen, error, no-network and login views are looked up
        // here because this fragment inflates its own layout.
        dataSizeZeroView = findViewById(R.id.layout_no_data);
        frozenView = findViewById(R.id.layout_frozen);
        emptyBtn = (Button) findViewById(R.id.btn_empty);
        serverErrorView = findViewById(R.id.layout_server_error);
        noWifiView = findViewById(R.id.layout_no_net_wifi);
        emptyIv = (ImageView) findViewById(R.id.iv_empty);
        emptyTv = (TextView) findViewById(R.id.tv_empty);

        noLoginView = findViewById(R.id.layout_no_login);       // 未登录
        loginBtn = (Button) findViewById(R.id.btn_login);

        // Order matters: initView adds the banner header before the adapter is set on the list,
        // and doAfterInit needs emptyIv, emptyTv and emptyBtn to be found already.
        initView();
        setListener();
        initPull();

        // dataSource must exist before initAdapter, which hands it to the adapter.
        dataSource = new ArrayList<>();
        initAdapter();

        if (this.adapter != null) {
            listView.setAdapter(adapter);
        }

        doAfterInit();

        return mView;
    }

    /**
     * 插入搜索参数
     */
    @Override
    protected List<NameValuePair> insertRequestParameters() {
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // keyword is always sent as an empty string; cityCode is added only when the chosen city
        // has a non-empty code.
        data.add(new NameValuePair("keyword", ""));
        // 设置城市
        if (!StringUtil.isNull(getUserApplication().getChosenCity().cityCode)) {
            data.add(new NameValuePair("cityCode", getUserApplication().getChosenCity().cityCode));
        }

        return data;
    }

    @Override
    protected void initAdapter() {
        this.adapter = new DiscoveryAdapter(activity, dataSource, R.layout.item_find_list);
    }

    @Override
    protected void doAfterInit() {
        emptyIv.setImageResource(R.mipmap.discovery_no_data);       // 自定义空数据展示图片
        emptyTv.setText("特价，因我而来，敬请期待");
        emptyBtn.setText("重新加载");
        emptyBtn.setVisibility(View.VISIBLE);

        // The endpoint is set before this.refresh() below, which loads the list and also starts
        // the banner load.
        this.setUrl("http://user.ticketapp.example/user-api/show/listByKeywordForPostTicket");
        this.adapter.refresh(dataSource);
        this.refresh();
    }

    /**
     * 发现列表刷新
     */
    @Override
    protected void refresh() {
        // Banner loading runs on every list refresh, after the base class's own reload has
        // started.
        super.refresh();
        doGetBanner();
    }

    @Override
    protected Show parseModel(Object item) {
        // Each list element is turned back into JSON text and parsed into a Show.
        return JSON.parseObject(item.toString(), Show.class);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("淘票");
        titleView = mView.findViewById(R.id.layout_discovery_float_title);
        // With currentAlpha still 0 the title starts see-through, until banners arrive or
        // scrolling changes it.
        setTitleAlpha(currentAlpha);

        // The banner is inflated separately and added as a list header, so it scrolls with the
        // rows instead of staying fixed.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.include_banner, null);
        convenientBanner = (ConvenientBanner) headerView.findViewById(R.id.banner_discovery);
        listView.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        emptyBtn.setOnClickListener(this);
        findViewById(R.id.layout_search).setOnClickListener(this);

        listView.setOnTopOffSetListener(new ZrcListView.OnTopOffSetListener() {
            @Override
            public void onTopOffSetChanged(int topOffSet, int firstVisibleItem) {
                LogUtil.log("PFLOG", "topOffSet = " + topOffSet + "  firstVisibleItem = " + firstVisibleItem);
                DiscoveryFragment.this.firstVisibleItem = firstVisibleItem;
                DiscoveryFragment.this.topOffSet = topOffSet;
                setAlpha();
            }
        });
    }

    /**
     * Maps the header's scroll position to a title alpha. Example with banner_height 200 px and
     * title_height 50 px: bannerHeight is 150, and topOffSet -75 on item 0 gives deltaY -75 and
     * alpha (-75 / -150) * 250 = 125. With no banners the title is simply made opaque, and any
     * exception is printed and dropped.
     */
    private void setAlpha() {
        try {
            if (banners == null || banners.isEmpty()) {
                setTitleAlpha(MAX_TITLE_ALPHA);
            } else {
                // The fade distance is the banner height less the title height, so full alpha is
                // reached when the banner's bottom meets the bottom of the title bar.
                int bannerHeight = getResources().getDimensionPixelOffset(R.dimen.banner_height) - getResources().getDimensionPixelOffset(R.dimen.title_height);
                int deltaY = getDeltaY(bannerHeight);
                int alpha = (int) ((deltaY * 1.0 / -bannerHeight) * MAX_TITLE_ALPHA);
                if (alpha != currentAlpha) {
                    currentAlpha = alpha;
                    setTitleAlpha(alpha);
                }
                // Updated only on the banner branch; the next getDeltaY compares it with the new
                // firstVisibleItem.
                oldFirstVisibleItem = firstVisibleItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置title透明度
     *
     * @param alpha
     */
    private void setTitleAlpha(int alpha) {
        // mutate() gives this view its own drawable state, so changing the alpha does not alter
        // other views that share the same background resource; the title text gets the same alpha
        // on white.
        titleView.getBackground().mutate().setAlpha(alpha);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.argb(alpha, 255, 255, 255));
    }

    private int getDeltaY(int bannerHeight) {
        // Always returns a value from -bannerHeight to 0. Past the header (any item but 0), or
        // right after coming back from item 1, it is -bannerHeight, which is full opacity;
        // otherwise topOffSet is clamped, so a positive pull-down gives 0 and -40 with
        // bannerHeight 150 gives -40.
        return firstVisibleItem != 0 ? -bannerHeight :
                firstVisibleItem == 0 && oldFirstVisibleItem == 1 ? -bannerHeight :
                        topOffSet > 0 ? 0 : topOffSet > -bannerHeight ? topOffSet : -bannerHeight;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_empty:
                refreshList();
                break;
            case R.id.layout_search:
                startActivity(new Intent(mContext, DiscoverySearchActivity.class));
                break;
        }
        // The base class's onClick also runs after each case here, including ids this switch does
        // not handle.
        super.onClick(view);
    }

    /**
     * 获取banner
     */
    private void doGetBanner() {
        // Banners are requested only when the saved copy is older than
        // BANNER_EXPIRED_DURATION_TIME. Otherwise, and on any failure, error or lost network, the
        // application's saved list is shown, which addBanner also accepts when it is null or
        // empty.
        long saveTime = getUserApplication().getBannerSaveTime();
        if (System.currentTimeMillis() - saveTime > BANNER_EXPIRED_DURATION_TIME) {         // 缓存过期后重新获取
            new HttpRequest(activity, "http://user.ticketapp.example/user-api/activity/load") {
                @Override
                protected void onSuccess(String res) {
                    BannerResponse result = JSON.parseObject(res, BannerResponse.class);
                    // Stored in the application before display, so the age check and the fallbacks
                    // read this list next time.
                    getUserApplication().saveBanner(result.data);
                    addBanner(result.data);
                }

                @Override
                protected void onFailed(BaseResponse response) {
                    addOldBanner();
                }

                @Override
                protected void onError(HttpException e) {
                    addOldBanner();
                }

                @Override
                protected void onNetworkDown() {
                    addOldBanner();
                }

                private void addOldBanner() {
                    addBanner(getUserApplication().getBanners());
                }
            }.post();

        } else {
            addBanner(getUserApplication().getBanners());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        if (convenientBanner != null && banners != null && banners.size() > 1) {
            // Pages turn every 5000 ms only with two or more banners; a single banner stays still,
            // the same rule that addBanner applies.
            convenientBanner.startTurning(5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        if (convenientBanner != null) {
            // Stopped while paused; onResume starts it again when there are enough pages.
            convenientBanner.stopTurning();
        }
    }

    /**
     * 添加banner
     *
     * @param banners
     */
    private void addBanner(List<Banner> banners) {
        // Replaces the banners field that setAlpha and onResume read. With no banners the title is
        // made opaque, the list gets a top margin of one title height so its first row sits below
        // the title bar, and allowErrorViewShow is turned on. With banners the list starts at the
        // top behind a transparent title and the flag is turned off.
        this.banners = banners;
        if (convenientBanner != null) {
            if (banners == null || this.banners.isEmpty()) {
                setTitleAlpha(MAX_TITLE_ALPHA);
                ((RelativeLayout.LayoutParams) listView.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.title_height);
                this.allowErrorViewShow = true;
                convenientBanner.setVisibility(View.GONE);
            } else {
                setTitleAlpha(0);
                ((RelativeLayout.LayoutParams) listView.getLayoutParams()).topMargin = 0;
                this.allowErrorViewShow = false;
                convenientBanner.setVisibility(View.VISIBLE);

                // setPages binds each Banner to a new LocalImageHolderView; the two indicator
                // drawables are the normal dot and the selected dot.
                convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, this.banners)
                        //设置指示器图片
                        .setPageIndicator(new int[]{R.drawable.shape_banner_point_normal, R.drawable.shape_banner_point_selected})
                        //设置指示器的方向
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);

                // 如果只有一个图片，则不自动翻页
                if (banners.size() == 1) {
                    // With one page turning is stopped; with two or more pages it turns every 5000
                    // ms.
                    convenientBanner.stopTurning();
                } else {
                    convenientBanner.startTurning(5000);
                }
            }
        }
    }

    /**
     * Holder for one banner page: createView builds a center-cropped ImageView, and UpdateUI loads
     * the cover into it and sets what a tap opens for the given Banner.
     */
    public class LocalImageHolderView implements CBPageAdapter.Holder<Banner> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final Banner data) {
            // The banner's cover path is appended to the service's base address to form the image
            // location.
            new ImageLoaderUtil<>(DiscoveryFragment.this).display("http://user.ticketapp.example/user-api/" + data.getCover(), imageView, ImageLoaderUtil.LoadType.bannerType);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lottery and auction banners need a login and pass the whole Banner as
                    // "data". Any other banner with a showSid builds a minimal Show from its sid
                    // and name and opens the ticket screen matching its type. A banner with no
                    // showSid, or one matching none of the three ticket types, does nothing on
                    // tap.
                    if (data.isLotteryType()) {
                        if (new UserInfo(activity).isLogin()) {
                            Intent intent = new Intent(mContext, LotteryActivity.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        } else {
                            startLoginActivity();
                        }
                    } else if (data.isAuctionType()) {
                        if (new UserInfo(activity).isLogin()) {
                            Intent intent = new Intent(mContext, AuctionActivity.class);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        } else {
                            startLoginActivity();
                        }
                    } else if (!StringUtil.isNull(data.showSid)) {
                        Show show = new Show();
                        show.sid = data.showSid;
                        show.name = data.showName;

                        Intent intent = null;
                        if (data.isRequestTicketType())
                            intent = new Intent(mContext, OrderTicketActivity.class);
                        else if (data.isPostticketType())
                            intent = new Intent(mContext, DiscoveryOrderTicketActivity.class);
                        else if (data.isLiveType())
                            intent = new Intent(mContext, LiveOrderTicketActivity.class);

                        if (intent != null) {
                            intent.putExtra("show", show);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

}
