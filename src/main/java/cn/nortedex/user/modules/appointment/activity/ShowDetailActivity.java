/*
 * Shows the detail page of one show: the launch bundle supplies a show whose sid is posted to the
 * show view endpoint, and the returned show fills the title, cover, price, schedule, venue, HTML
 * remark and a poster grid. The share button is hidden when the views are set up and made visible
 * only after the detail request succeeds, since sharing reads the fetched name, sid and loaded
 * cover. Poster URLs are kept in a list in grid order, so each grid cell opens the photo viewer at
 * its own index. Tapping the time row shows a dialog built once; tapping the place row opens the
 * map page when a venue address exists.
 */
package cn.nortedex.user.modules.appointment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.appointment.response.ShowDetailResponse;
import cn.nortedex.user.modules.main.activity.ShareActivity;
import cn.nortedex.user.modules.main.model.ShareContent;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.map.OrderDetailofMapActivity;
import cn.nortedex.user.modules.photo.PhotoActivity;
import cn.nortedex.user.ui.advertisement.model.SingleItem;
import cn.nortedex.user.ui.advertisement.view.CustomGridView;
import cn.nortedex.user.ui.advertisement.view.ScrollGridLayout;
import cn.nortedex.user.ui.dialog.PromiseDialog;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShowDetailActivity extends ShareActivity implements CustomGridView.IGridItem{

    /**
     * Request code whose RESULT_OK reply makes this page also return RESULT_OK and close.
     */
    private static final int REQUEST_ORDER = 101;
    private ImageView coverIv;
    private TextView eventTimeTv, eventPlaceTv, eventAddressTv;
    private WebView remarkWebView;
    private ViewGroup photoContainerLayout;
    private LoadingDialog dialog;
    private PFDialog timeDialog;
    /**
     * Starts as the show from the launch bundle and is replaced by the server's copy once the
     * detail request succeeds.
     */
    private Show show;
    /**
     * Sent as the showSid request parameter and used in the share link; it is an empty string when
     * the bundle has no show.
     */
    private String showSid;
    private boolean isFromOrder;
    /**
     * Filled by addPosters in the same order as the grid item ids, so an item's id is its index in
     * this list.
     */
    private List<String> posters = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat and Weibo handles are registered before any view is built, so they exist
        // before the share popup can be opened.
        initShareApi();
        setContentView(R.layout.activity_show_detail);
        initView();
        // Listeners are attached after initView, which sets up the title layouts they bind to; the
        // detail request is started last.
        setListener();
        initActivity();
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        doGetDetail();
    }

    @Override
    protected void initView() {
        super.initView();

        initTitle(TitleStyle.BOTH,
                R.string.title_show_detail,
                null,
                R.drawable.selector_common_share);
        // Hidden until the detail response arrives, so sharing cannot run before show and the
        // cover are loaded.
        titleRightLayout.setVisibility(View.GONE);

        coverIv = (ImageView) findViewById(R.id.iv_cover);
        eventTimeTv = (TextView) findViewById(R.id.tv_show_time);
        eventPlaceTv = (TextView) findViewById(R.id.tv_show_place);
        eventAddressTv = (TextView) findViewById(R.id.tv_address);
        remarkWebView = (WebView) findViewById(R.id.webview_remark);
        photoContainerLayout = (ViewGroup) findViewById(R.id.layout_photo);
    }

    private void insertShow2View() {
        TextView titleText = (TextView) findViewById(R.id.tv_event_title);
        TextView priceText = (TextView) findViewById(R.id.tv_start_price);
        TextView priceTailText = (TextView) findViewById(R.id.tv_start_price_tail);

        titleText.setMaxLines(5);
        titleText.setText(show.name);
        new ImageLoaderUtil<>(this)
                .display("http://api.showtickets.example/user-api/" + show.cover, coverIv,
                        ImageLoaderUtil.LoadType.nortedexType);

        // A minPrice of zero or more is shown as a starting price with the "起" tail; a negative
        // value clears the price and shows the no-price text instead.
        if (show.minPrice >= 0) {
            priceText.setText("￥" + StringUtil.getPriceString(show.minPrice));
            priceTailText.setText("起");
        } else {
            priceText.setText("");
            priceTailText.setText("暂无价格");
        }

        eventTimeTv.setText(show.showScheduleDesp);
        eventPlaceTv.setText(show.venueName);
        // Both a null and an empty address fall back to the placeholder text.
        eventAddressTv.setText((show.venueAddress == null || show.venueAddress.isEmpty()) ?
                "暂无场馆的地址信息" : show.venueAddress);

        remarkWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The charset in the MIME type, together with the UTF-8 default encoding, lets non-ASCII
        // text in the remark HTML display correctly.
        remarkWebView.loadData(show.remark, "text/html; charset=UTF-8", null);

        UserInfo userInfo = new UserInfo(mContext);
        // The flag is stored before the dialog is shown, so the promise dialog appears only on the
        // first visit to any show detail page.
        if (!userInfo.hasEnterShowDetail()) {
            userInfo.setHasEnterShowDetail(true);
            PromiseDialog dialog = new PromiseDialog(this);
            dialog.show();
        }
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this); // 去分享
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_place).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_time:
                if (timeDialog == null) {
                    // Each comma in the schedule becomes a line break, so "a,b" is shown as two
                    // lines; the dialog is built once and reused on later taps.
                    String timeStr = show.showScheduleDesp.replaceAll(",", "\n").trim();
                    timeDialog = new PFDialog(this, "演出时间", timeStr, "确定", View.GONE);
                }
                timeDialog.show();
                break;
            case R.id.layout_place:
                // With no address there is nothing to place on a map, so only a toast is shown;
                // otherwise the whole show is passed as a serializable extra.
                if (StringUtil.isNull(show.venueAddress)) {
                    ToastUtil.showToast(getApplicationContext(), "没有场馆地址，无法查看地图");
                } else {
                    Intent mapIntent = new Intent(this, OrderDetailofMapActivity.class);
                    mapIntent.putExtra("show", show);
                    startActivity(mapIntent);
                }
                break;
            case R.id.layout_title_right:
                // The share content is rebuilt on every tap so it reflects the current sid, name
                // and cover bitmap.
                initShare();
                if (shareContent != null) {
                    sharePopupWindow.showAtLocation((View) findViewById(R.id.layout_all),
                            Gravity.BOTTOM, 0, 0);
                }
                break;
        }
        // Each click, handled above or not, is also passed to the base class.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to REQUEST_ORDER closes this page; other results are left to the
        // base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ORDER:
                    // 订单页成功返回时，结束当前页面
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initData(Bundle savedBundle) {
        show = (Show) savedBundle.getSerializable("show");
        // The "data" boolean defaults to false when the caller did not set it.
        isFromOrder = savedBundle.getBoolean("data", false);

        if (show != null) {
            showSid = show.sid;
        } else {
            showSid = "";
        }
    }

    private void initShareApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWeiBoShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiBoShareAPI.registerApp();
        // Weibo sharing counts as supported only when the app is both installed and able to handle
        // the share API.
        isWeiBoSupport = mWeiBoShareAPI.isWeiboAppInstalled() && mWeiBoShareAPI.isWeiboAppSupportAPI();
    }

    private void doGetDetail() {
        // One loading dialog is created lazily and reused by later requests.
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
        new HttpRequest(this, "http://api.showtickets.example/user-api/show/view") {
            @Override
            protected void onSuccess(String res) {
                dialog.dismiss();
                LogUtil.log("order detail res = " + res);
                ShowDetailResponse result = JSON.parseObject(res, ShowDetailResponse.class);
                show = result.data;
                // When the server omits the sid, the one from the launch bundle is restored so the
                // map page and sharing still have it.
                if (show.sid == null) {
                    show.sid = showSid;
                }
                // Views are filled first, then the poster grid, and only then is the share button
                // shown.
                insertShow2View();
                addPosters();
                titleRightLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailed(BaseResponse response) {
                dialog.dismiss();
                // Each failure path dismisses the loading dialog and replaces the content with an
                // error view of the matching type.
                setErrorContentView(BaseActivity.ErrorType.failed, response.message);
            }

            @Override
            protected void onError(HttpException e) {
                dialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.service);
            }

            @Override
            protected void onNetworkDown() {
                dialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.network);
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                dialog.dismiss();
                setErrorContentView(BaseActivity.ErrorType.frozen, response.message);
            }
        }.addParameter("showSid", showSid).post();
    }

    private void addPosters() {
        // An empty picture list hides the poster section entirely.
        if (show.showPictures.size() == 0) {
            photoContainerLayout.setVisibility(View.GONE);
        } else {
            photoContainerLayout.setVisibility(View.VISIBLE);
            List<SingleItem> items = new ArrayList<SingleItem>();
            // Each poster path gets the API base prefix; the item id is the loop index, so the
            // third poster has id 2 and opens the viewer at position 2.
            for (int i = 0; i < show.showPictures.size(); i++) {
                Show.Poster poster = show.showPictures.get(i);
                SingleItem item = new SingleItem();
                item.setText("");
                item.setImgUrl("http://api.showtickets.example/user-api/" + poster.poster);
                item.setId(i);
                items.add(item);
                posters.add("http://api.showtickets.example/user-api/" + poster.poster);
            }
            // Old children are removed first so only one grid is ever in the container.
            photoContainerLayout.removeAllViews();
            photoContainerLayout.addView(new ScrollGridLayout(this, items, 3, 1,
                    R.layout.item_show_poster));
        }
    }

    /**
     * 设置剧照的每一个item
     */
    @Override
    public void setItem(View convertView, SingleItem item) {
        // Called by the grid for each cell; the cell view is looked up through ViewHolder.
        ImageView itemImage = ViewHolder.get(convertView, R.id.iv_item);

        new ImageLoaderUtil<>(this)
                .display(item.getImgUrl(), itemImage, ImageLoaderUtil.LoadType.nortedexType);

        //给item设置id，点击该item时调用大图展示
        convertView.setTag(R.id.iv_item, item.getId());
        // The index is read back from the tag on click, so the listener does not capture the item
        // itself.
        convertView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
              int id = (int) view.getTag(R.id.iv_item);
              Intent intent = new Intent(mContext, PhotoActivity.class);
              intent.putStringArrayListExtra("data", (ArrayList<String>)posters);
              intent.putExtra("position", id);
              startActivity(intent);
           }
        });
    }

    @Override
    protected void initShare() {
        // The drawing cache is built before getDrawingCache is read, so the shared bitmap is the
        // cover as currently drawn.
        coverIv.buildDrawingCache();
        shareContent = new ShareContent();
        shareContent.showSid = showSid;
        shareContent.title = show.name;
        // The share link is made from the sid, so a missing sid produces a link ending in
        // "/.html".
        shareContent.url = "http://www.showtickets.example/app/show/" + showSid + ".html";
        shareContent.bitmap = coverIv.getDrawingCache();
    }
}
