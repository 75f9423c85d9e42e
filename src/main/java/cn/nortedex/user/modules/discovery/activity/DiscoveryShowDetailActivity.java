/*
 * Loads one show's full detail from the server and fills the cover, title, schedule, venue, HTML
 * remark, status markers and poster grid, then allows sharing. initData takes the summary Show
 * passed in under "show". onCreate builds the views and listeners before initActivity starts
 * doGetDetail, whose success callback writes into those views. The share button stays hidden until
 * the detail arrives, because initShare reads fields of the loaded show. Poster URLs collected
 * while building the grid are handed to PhotoActivity, together with the index of the tapped
 * poster.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.response.DiscoveryShowResponse;
import cn.nortedex.user.modules.main.activity.ShareActivity;
import cn.nortedex.user.modules.main.model.ShareContent;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.map.OrderDetailofMapActivity;
import cn.nortedex.user.modules.photo.PhotoActivity;
import cn.nortedex.user.ui.advertisement.model.SingleItem;
import cn.nortedex.user.ui.advertisement.view.CustomGridView;
import cn.nortedex.user.ui.advertisement.view.ScrollGridLayout;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryShowDetailActivity extends ShareActivity implements CustomGridView.IGridItem {

    /**
     * When a child started with this code returns RESULT_OK, this activity also returns RESULT_OK
     * and finishes.
     */
    private final static int REQUEST_ORDER = 101;

    private ImageView seatLocationIv;
    /**
     * discovery is the summary passed in by the caller; show is the full object parsed from the
     * server reply.
     */
    private Show show, discovery;
    private ImageView coverIv;
    private TextView eventTitleTv;
    private TextView eventTimeTv;
    private TextView eventPlaceTv;
    private TextView eventAddressTv;
    private WebView  remarkWebView;
    private PFDialog timeDialog;
    private ViewGroup photoContainerLayout;
    /**
     * Poster URLs in grid order, so a SingleItem id doubles as an index into this list.
     */
    private List<String> posters = new ArrayList<>();
    private LoadingDialog dialog;
    private String showSid;
    private boolean isFromOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_show_detail);
        initView();
        setListener();
        initActivity();
    }

    @Override
    protected void initActivity() {
        doGetDetail();
    }

    @Override
    protected void initView() {
        super.initView();
        initTitle(TitleStyle.BOTH, R.string.title_show_detail, null, R.drawable.selector_common_share);
        // The share button is hidden until the detail loads, since initShare needs show.name.
        titleRightLayout.setVisibility(View.GONE);
        seatLocationIv = (ImageView) findViewById(R.id.iv_seat_location);
        coverIv = (ImageView) findViewById(R.id.iv_cover);
        eventTitleTv = (TextView) findViewById(R.id.tv_show_name);
        eventTimeTv = (TextView) findViewById(R.id.tv_event_time);
        eventPlaceTv = (TextView) findViewById(R.id.tv_event_place);
        eventAddressTv = (TextView) findViewById(R.id.tv_address);
        remarkWebView = (WebView) findViewById(R.id.webview_remark);
        photoContainerLayout = (ViewGroup) findViewById(R.id.layout_photo);
    }


    private void insertShow2View() {
        new ImageLoaderUtil<>(this).display("http://user.showtickets.example/user-api/" + show.cover, coverIv, ImageLoaderUtil.LoadType.nortedexType);
        eventTitleTv.setText(show.name);

        TextView bottomStatementText = (TextView) findViewById(R.id.tv_bottom_statement);
        bottomStatementText.setText(StringUtil.getSpannableStringOfDiscovery(show));

        eventTimeTv.setText(show.showScheduleDesp);
        eventPlaceTv.setText(show.venueName);
        // When the venue address is empty, a fallback "no address" message is shown instead.
        eventAddressTv.setText((StringUtil.isNull(show.venueAddress)) ? "暂无场馆的地址信息" : show.venueAddress);
        // Together with the charset in the MIME type, this makes the HTML remark render as UTF-8.
        remarkWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        remarkWebView.loadData(show.remark, "text/html; charset=UTF-8", null);

        // The sold-out badge and the seat-map icon are only ever switched to visible here.
        if (show.isSoldOut()) {
            findViewById(R.id.iv_sold_out).setVisibility(View.VISIBLE);
        }
        if (show.hasSeatLocationPic()) {
            seatLocationIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        seatLocationIv.setOnClickListener(this);
        findViewById(R.id.layout_time).setOnClickListener(this);
        findViewById(R.id.layout_place).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_time:
                if (timeDialog == null) {
                    // Commas in the schedule become line breaks, so "A,B" displays as two lines;
                    // the dialog is built once from the first text it sees.
                    String timeStr = show.showScheduleDesp.replaceAll(",", "\n").trim();
                    timeDialog = new PFDialog(this, "演出时间", timeStr, "确定", View.GONE);
                }
                timeDialog.show();
                break;
            case R.id.layout_place:
                // The map screen opens only when an address exists, and it receives the whole
                // Show.
                if (StringUtil.isNull(show.venueAddress)) {
                    ToastUtil.showToast(getApplicationContext(), "没有场馆地址，无法查看地图");
                } else {
                    Intent intent = new Intent(this, OrderDetailofMapActivity.class);
                    intent.putExtra("show", show);
                    startActivity(intent);
                }
                break;
            case R.id.iv_seat_location:
                showPicture(show.seatLocation);
                break;
            case R.id.layout_title_right:
                initShare();
                // The popup appears only if initShare produced content to share.
                if (shareContent != null) {
                    sharePopupWindow.showAtLocation((View) findViewById(R.id.layout_show_detail_all), Gravity.BOTTOM, 0, 0);
                }
                break;
        }
        // Every click, whether matched above or not, is then also passed to the base class.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, or ones for other request codes, only reach the base
        // class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ORDER:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void initData(Bundle savedBundle) {
        discovery = (Show) savedBundle.getSerializable("show");
        isFromOrder = savedBundle.getBoolean("data", false);
        // showSid is set only when a Show was passed; it is later used for sharing.
        if (discovery != null) {
            showSid = discovery.sid;
        }
    }

    private void doGetDetail() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
        // Each non-success outcome dismisses the dialog and swaps the screen for an error view of
        // the matching kind, passing the server message where there is one.
        new HttpRequest(this, "http://user.showtickets.example/user-api/show/viewForPostTicket") {

            @Override
            protected void onSuccess(String res) {
                dialog.dismiss();
                LogUtil.log("discovery show detail res = " + res);
                DiscoveryShowResponse result = JSON.parseObject(res, DiscoveryShowResponse.class);
                show = result.data.show;
                insertShow2View();
                addPosters();
                // The share button is revealed only now that show is set.
                titleRightLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailed(BaseResponse response) {
                dialog.dismiss();
                setErrorContentView(ErrorType.failed, response.message);
            }

            @Override
            protected void onError(HttpException e) {
                dialog.dismiss();
                setErrorContentView(ErrorType.service);
            }

            @Override
            protected void onNetworkDown() {
                dialog.dismiss();
                setErrorContentView(ErrorType.network);
            }

            @Override
            protected void onFrozen(BaseResponse response) {
                dialog.dismiss();
                setErrorContentView(ErrorType.frozen, response.message);
            }

        }.addParameter("showSid", discovery.sid)
                .post();

    }

    private void addPosters() {
        // With no pictures, the whole poster section is hidden.
        if (show.showPictures.size() == 0) {
            photoContainerLayout.setVisibility(View.GONE);
        } else {
            photoContainerLayout.setVisibility(View.VISIBLE);
            List<SingleItem> items = new ArrayList<>();
            // For example, two pictures give items with ids 0 and 1 and add two matching URLs to
            // posters, so tapping the second opens the viewer at position 1.
            for (int i = 0; i < show.showPictures.size(); i++) {
                Show.Poster poster = show.showPictures.get(i);
                SingleItem item = new SingleItem();
                item.setText("");
                item.setImgUrl("http://user.showtickets.example/user-api/" + poster.poster);
                item.setId(i);
                items.add(item);
                posters.add("http://user.showtickets.example/user-api/" + poster.poster);
            }
            // Old children are cleared before the single grid view is added.
            photoContainerLayout.removeAllViews();
            photoContainerLayout.addView(new ScrollGridLayout(this, items, 3, 1, R.layout.item_show_poster));
        }
    }

    @Override
    public void setItem(View convertView, SingleItem item) {
        ImageView itemImage = ViewHolder.get(convertView, R.id.iv_item);
        new ImageLoaderUtil<>(this).display(item.getImgUrl(), itemImage, ImageLoaderUtil.LoadType.nortedexType);
        convertView.setTag(R.id.iv_item, item.getId());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(R.id.iv_item);
                Intent intent = new Intent(mContext, PhotoActivity.class);
                // The cast holds because posters is created as an ArrayList.
                intent.putStringArrayListExtra("data", (ArrayList<String>) posters);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initShare() {
        // Building the drawing cache first lets getDrawingCache return a bitmap of the cover as
        // currently shown, which becomes the share image.
        coverIv.buildDrawingCache();
        shareContent = new ShareContent();
        shareContent.showSid = showSid;
        shareContent.title = show.name;
        // The share link is derived from showSid, which stays null if no Show was passed in.
        shareContent.url = "http://www.showtickets.example/app/show/" + showSid + ".html";
        shareContent.bitmap = coverIv.getDrawingCache();
    }

}
