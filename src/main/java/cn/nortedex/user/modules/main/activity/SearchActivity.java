/*
 * Searches shows by keyword for the chosen city and lists them in a pull-to-refresh list, 20 per
 * page. A search can start from an editor action in the edit box, from the title's right button or
 * from a clicked hot or latest key. Each of these goes through makeDoSearch to refresh, which
 * posts page 0, while the list's load-more gesture asks for currentPage. Answers fill the shared
 * shows list, set currentPage and isLastPage, and end the list's animations through resetState.
 * triggerVisible swaps the keyword panels with the result list, and triggerEmptyView switches the
 * empty view between no data and no network.
 */
package cn.nortedex.user.modules.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.City;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.main.interfaces.SearchKeyInsert;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.main.response.SearchResponse;
import cn.nortedex.user.modules.main.ui.HotKeysView;
import cn.nortedex.user.modules.main.ui.LatestKeysView;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 搜索页面
 */
public class SearchActivity extends UserBaseActivity {

    /**
     * Runs the pull and load-more work 300 ms after the list starts them; it is created in
     * initPull.
     */
    private Handler handler;
    private UserEditText searchKeyEt;
    private View noNetworkView, noDataView;
    private HotKeysView hotKeysView;
    private LatestKeysView latestKeysView;
    private ZrcListView showListView;
    /**
     * The one list handed to the adapter: searches clear it or append to it in place, then pass
     * this same list to refresh again.
     */
    private List<Show> shows;

    private ImageLoaderUtil pfImageLoader = new ImageLoaderUtil(this);
    /**
     * Set before a request is posted and cleared in resetState, so a further page cannot be asked
     * for while a request is in flight; a new search (page 0) still starts, in its place.
     */
    private boolean isLocked;
    /**
     * The request whose answer is shown; the answer of a request a new search replaced is dropped.
     */
    private HttpRequest searchRequest;
    /**
     * Page size, sent as pageSize and used as the step of the start offset; an answer with fewer
     * rows than this marks the last page.
     */
    private final static int PAGER_COUNTS = 20;
    /**
     * Page index that loadMore asks for next: 1 after a full first page, then raised by one after
     * each further full page.
     */
    private int currentPage;
    /**
     * Set when an answer had fewer than PAGER_COUNTS rows; doSearch then posts nothing until
     * refresh clears it.
     */
    private boolean isLastPage;
    //请求详情
    public final static int REQUEST_SHOW_DETAIL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // initView must run first, because initPull and setListener use the views it finds.
        initView();
        initPull();
        setListener();
    }

    @Override
    protected void initView() {
        searchKeyEt = (UserEditText) findViewById(R.id.edit_search_key);
        noNetworkView = findViewById(R.id.layout_no_network);
        noDataView = findViewById(R.id.layout_no_data);
        hotKeysView = (HotKeysView) findViewById(R.id.layout_hot_keys);
        latestKeysView = (LatestKeysView) findViewById(R.id.layout_latest_keys);
        showListView = (ZrcListView) findViewById(R.id.list_show);
        // shows is created here and handed to the adapter, so later code can refresh the adapter
        // with this same list.
        showListView.setAdapter(new ListAdapter<Show>(mContext, shows = new ArrayList<Show>(), R.layout.item_homepage) {
            @Override
            protected void setItem(View convertView, Show data, int position) {
                //初始化item UI
                ImageView coverImage = (ImageView) ViewHolder.get(convertView, R.id.iv_cover);
                TextView titleText = (TextView) ViewHolder.get(convertView, R.id.tv_event_title);
                TextView timeText = (TextView) ViewHolder.get(convertView, R.id.tv_event_time);
                TextView placeText = (TextView) ViewHolder.get(convertView, R.id.tv_event_place);
                TextView priceText = (TextView) ViewHolder.get(convertView, R.id.tv_start_price);
                TextView priceTailText = (TextView) ViewHolder.get(convertView, R.id.tv_start_price_tail);

                //赋值
                pfImageLoader.display("http://user.showtix.example/user-api/" + data.cover, coverImage, ImageLoaderUtil.LoadType.nortedexType);
                // Shows the schedule range, or the description when StringUtil.isNull reports the
                // range empty.
                timeText.setText(StringUtil.isNull(data.showScheduleRange) ? data.showScheduleDesp : data.showScheduleRange);
                placeText.setText(data.venueName);

                priceText.setText(StringUtil.getPriceString(data.minPrice));

                // A negative minPrice means there is no price: the price text is cleared and the
                // tail shows the no-price text instead of the price suffix.
                if (data.minPrice >= 0) {
                    priceText.setText(StringUtil.getPriceString(data.minPrice));
                    priceTailText.setText("元起");
                } else {
                    priceText.setText("");
                    priceTailText.setText("暂无价格");
                }

                //城市名高亮
                String cityName = data.cityName.replaceAll("市", "");
                // The city name, without 市, goes in brackets before the show name, and the span
                // also covers the brackets: for 上海市 the text starts with [上海] and the span runs
                // from 0 to 4.
                SpannableString msp = new SpannableString("[" + cityName + "]" + data.name);
                msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), 0, cityName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(msp);

                //margin
                ViewHolder.get(convertView, R.id.divider).setVisibility(View.VISIBLE);

                //tag & listener
                convertView.setTag(R.layout.item_homepage, data);
                // The click reads the show back from the tag set above, so it opens the item this
                // row holds when clicked, and the result comes back as REQUEST_SHOW_DETAIL.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, OrderTicketActivity.class);
                        intent.putExtra("show", (Show)view.getTag(R.layout.item_homepage));
                        startActivityForResult(intent, REQUEST_SHOW_DETAIL);
                    }
                });
            }
        });
        // noDataView is the first empty view; triggerEmptyView later swaps it with noNetworkView
        // as answers arrive.
        showListView.setEmptyView(noDataView);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_title_left).setOnClickListener(this);
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        searchKeyEt.addTextChangedListener(searchKeyWatcher);
        // Any editor action, whatever its code, starts a search and is reported as handled.
        searchKeyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                makeDoSearch();
                return true;
            }
        });
        // Both key panels share one listener, which fills the edit box and then searches.
        hotKeysView.setOnSearchKeyClickListener(onSearchKeyClickListener);
        latestKeysView.setOnSearchKeyClickListener(onSearchKeyClickListener);
    }

    @Override
    public void onClick(View v) {
        // Only the title's right button is handled here; every click, that one included, still
        // goes on to super.onClick.
        switch (v.getId()) {
            case R.id.tv_title_right:
                makeDoSearch();
                break;
        }
        super.onClick(v);
    }

    /**
     * 搜索
     */
    private void doSearch(final int page) {
        // While a request is in flight a further page waits (its answer ends the footer
        // animation). With no further page, this only ends the pull or footer animation.
        if (isLocked && page != 0) {
            return;
        }
        if (isLastPage) {
            resetState();
            return;
        }
        UserApplication user = getUserApplication();
        City city = user.getChosenCity();
        // The chosen city's code is looked up again by its name before it is sent as cityCode.
        user.getChosenCity().cityCode =getUserApplication().findCityCodeByName(user.getChosenCity().name);
        // The key is trimmed, so a key of only spaces counts as empty and brings back the panels.
        String key = searchKeyEt.getText().toString().trim();
        if (!key.isEmpty()) {
            isLocked = true;
            (searchRequest = new HttpRequest(this, "http://user.showtix.example/user-api/show/listByKeyword") {
                @Override
                protected void onSuccess(String res) {
                    // An answer from a request that a newer search replaced is dropped here, and
                    // in each handler below, so it never touches shows or the paging state.
                    if (this != searchRequest) {
                        return;
                    }
                    // Setting the no-data view hides the no-network view that an earlier network
                    // failure may have left showing.
                    triggerEmptyView(noDataView);
                    // This runs before the answer is parsed; the load-more listener only calls
                    // loadMore after a 300 ms post, so the currentPage and isLastPage set below
                    // are in place by then.
                    resetState(true);
                    LogUtil.log("search list res = " + res);
                    SearchResponse result = JSON.parseObject(res, SearchResponse.class);
                    // Page 0 replaces the list; any other page appends to it.
                    if (page == 0) {
                        shows.clear();
                    }
                    shows.addAll(result.data);
                    ((ListAdapter) (showListView.getAdapter())).refresh(shows);
                    // A full page means more may follow. For example, page 0 with 20 rows sets
                    // currentPage to 1, so loadMore asks from start 20; page 1 with 20 rows raises
                    // it to 2 (start 40); a page of 7 rows sets isLastPage and puts currentPage
                    // back to 1.
                    if (result.data.size() >= PAGER_COUNTS) {
                        currentPage = page == 0 ? 1 : ++currentPage;
                        isLastPage = false;
                        triggerVisible(false);
                    } else {
                        currentPage = 1;
                        isLastPage = true;
                        if (shows.size() == 0) {
                            triggerEmptyView(noDataView);
                            triggerVisible(false);
                        } else {
                            //没有下一页，但保留当前有数据
                            triggerVisible(false);
                        }
                    }
                }
                @Override
                protected void onFailed(BaseResponse response) {
                    if (this != searchRequest) {
                        return;
                    }
                    super.onFailed(response);
                    // Failure, error and network-down all unlock and end the animations, with the
                    // failure text on a pull, and then choose the empty view.
                    resetState(false);
                    triggerEmptyView(noDataView);
                }
                @Override
                protected void onError(HttpException e) {
                    if (this != searchRequest) {
                        return;
                    }
                    super.onError(e);
                    resetState(false);
                    triggerEmptyView(noDataView);
                }
                @Override
                protected void onNetworkDown() {
                    if (this != searchRequest) {
                        return;
                    }
                    super.onNetworkDown();
                    resetState(false);
                    // A network failure shows the no-network empty view and hides the no-data one.
                    triggerEmptyView(noNetworkView);
                }
            }).addParameter("keyword", key)
             .addParameter("start", page * PAGER_COUNTS + "")
             .addParameter("pageSize", PAGER_COUNTS + "")
                    //使用选择的城市
             .addParameter("cityCode", city.cityCode)
             .addParameter("latitude", city.latitude)
             .addParameter("longitude", city.longitude)
                    .post();
        } else {
            // With no key, the keyword panel is shown, the results are cleared and the pull or
            // footer animation ends.
            triggerVisible(true);
            resetState();
        }
    }

    /**
     * 显示推荐/最近/搜索结果视图
     * @param isSearchKeysViewVisible
     */
    private void triggerVisible(boolean isSearchKeysViewVisible) {
        // Showing the panels also empties the result list, so old results are dropped; hiding the
        // panels keeps the list as it is.
        findViewById(R.id.layout_keys).setVisibility(isSearchKeysViewVisible ? View.VISIBLE : View.GONE);
        if (isSearchKeysViewVisible) {
            findViewById(R.id.layout_keys).setVisibility(View.VISIBLE);
            shows.clear();
            ((ListAdapter)(showListView.getAdapter())).refresh(shows);
        } else {
            findViewById(R.id.layout_keys).setVisibility(View.GONE);
        }
    }

    /**
     * 触发空态视图
     */
    private void triggerEmptyView(View target) {
        // The list shows target when it has no rows, and the other empty view is hidden so only
        // one of them can appear.
        showListView.setEmptyView(target);
        if (target.getId() == R.id.layout_no_network) {
            noDataView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.GONE);
        }
    }

    /**
     * 推荐搜索关键字点击事件监听
     */
    private SearchKeyInsert onSearchKeyClickListener = new SearchKeyInsert() {
        @Override
        public void onInsertKey(String key) {
            // setText replaces the whole text, so the watcher moves the cursor to the end before
            // the search runs.
            searchKeyEt.setText(key);
            makeDoSearch();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen finishes this screen, passing OK on to its
        // caller; other results keep the search open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHOW_DETAIL:
                    //预约成功
                    setResult(RESULT_OK);
                    finish();
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 搜索热点文本监听
     */
    private TextWatcher searchKeyWatcher = new TextWatcher() {
        // Whether the change replaced the whole text, as a chosen key does.
        private boolean isWholeText;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // For example, setText("abc") gives start 0 and count 3 on a text of length 3, so it
            // counts as whole; typing one letter after "ab" gives start 2, so it does not.
            isWholeText = i == 0 && i2 == charSequence.length();
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Clearing the text returns to the keyword panels. A key set whole puts the cursor at
            // the end of the text; typing leaves it where the user types.
            if (editable.toString().trim().isEmpty()) {
                triggerVisible(true);
            } else if (isWholeText) {
                searchKeyEt.setSelection(editable.length());
            }
        }
    };

    private void initPull() {
        // The handler is made on the thread running onCreate, and the delayed Runnables below run
        // on that thread.
        handler = new Handler();
        SimpleHeader header = new SimpleHeader(mContext);
        header.setTextColor(0xff666666);
        header.setCircleColor(0xffe04e44);
        showListView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(mContext);
        footer.setCircleColor(0x00000000);
        showListView.setFootable(footer);
        //下拉刷新事件回调
        showListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Both gestures wait 300 ms before asking for data.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 300);
            }
        });
        //加载更多事件回调
        showListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMore();
                    }
                }, 300);
            }
        });
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Clearing isLastPage lets a new search post even when the previous key had reached its
        // last page.
        isLastPage = false;
        // The key is saved to the latest keys after the request is posted; for an empty key,
        // doSearch posts nothing.
        doSearch(0);
        //加入最近搜索关键字
        latestKeysView.saveKey(searchKeyEt.getText().toString().trim());
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // After a full first page currentPage is 1, so the first load-more asks from offset 20.
        doSearch(currentPage);
    }

    /**
     * 重置状态
     */
    private void resetState(boolean isSuccess) {
        // With true, a finished pull goes straight on to loading more; with false, the header
        // shows the failure text.
        isLocked = false;
        if (showListView.isRefreshing()) {
            if (isSuccess) {
                showListView.setRefreshSuccess("");
                showListView.startLoadMore();
            } else {
                showListView.setRefreshSuccess("加载失败");
            }
        } else if (showListView.isLoadingMore()) {
            showListView.setLoadMoreSuccess();
        }
    }

    private void resetState() {
        // Ends whichever animation is running, with no failure text; it is used when no answer is
        // awaited.
        isLocked = false;
        if (showListView.isRefreshing()) {
            showListView.setRefreshSuccess("");
        } else if (showListView.isLoadingMore()) {
            showListView.setLoadMoreSuccess();
        }
    }

    /**
     * 执行服务搜索，并收起键盘
     */
    private void makeDoSearch() {
        // The keyboard is hidden first; then page 0 is searched and the key is saved.
        hideKeybord();
        refresh();
    }

}
