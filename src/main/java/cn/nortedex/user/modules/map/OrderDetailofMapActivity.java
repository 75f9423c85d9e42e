/*
 * Shows one show's venue on a Baidu map, with a live my-location layer, a city picker, a search
 * entry and a popup list of shows. onCreate sets up the views and listeners, configures the map
 * and the location client, and builds the popup. It then places one marker from the show field,
 * which initData fills from a saved bundle, and sets zoom 18. Marker data travels as a serialized
 * MapModel.DataEntity in each marker's extra bundle, which LiOverlayManager reads back on tap to
 * draw an info window with the venue name and address. Location fixes update the location layer,
 * and the map recenters only after the current-location button arms isFirstLoc.
 */
package cn.nortedex.user.modules.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.City;
import cn.nortedex.user.modules.appointment.activity.ShowDetailActivity;
import cn.nortedex.user.modules.main.activity.LocationActivity;
import cn.nortedex.user.modules.main.activity.SearchActivity;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.map.model.MapModel;
import cn.nortedex.user.util.ImageLoaderUtil;
import cn.nortedex.user.util.StringUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

import zrc.widget.ZrcListView;

public class OrderDetailofMapActivity extends UserBaseActivity {
    /**
     * Request code for the city picker. onActivityResult matches it only when the result is
     * RESULT_OK.
     */
    public final static int REQUEST_LOCATION = 101;

    /**
     * Result codes handled only when the result is not RESULT_OK: YES takes the city from the
     * returned intent, and NO does nothing.
     */
    public final int YES = 10001;
    public final int NO = 10002;

    private MapView mMapView;

    private BaiduMap mBaiduMap;
    private BitmapDescriptor mCurrentMarker;

    private LocationClient mLocClient;
    private MyLocationListenner myListener;

    /**
     * Starts false, so fixes do not move the map until the current-location button sets it. The
     * next fix then recenters once and clears it.
     */
    private boolean isFirstLoc = false;// 是否是第一次定位

    private LiOverlayManager mOverlayManager;
    /**
     * Marker icon for every point added by addOverlayPoints. initView replaces this resource icon
     * with a bitmap of the address layout before any marker is built.
     */
    private BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_marker);// 图标

    private View layoutCity;
    private TextView cityText;
    private LoadingDialog mlDialog;
    private SDKReceiver mReceiver;
    private View rlAllTitle;
    private TextView showNumber;
    private PopupWindow mpopupWindow;
    private ListAdapter adapter;
    private List<Show> list = new ArrayList<Show>();
    private TextView currentName;
    private Show show;
    //需要显示的物品String
    private ImageLoaderUtil<String> pfImageLoader = new ImageLoaderUtil<String>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_map, null);
        setContentView(rootView);
        // initView must run before initBaiduMap, because it creates mBaiduMap and mOverlayManager,
        // which the map setup uses.
        initView();
        setListener();
        initBaiduMap();
        initPopupWindow();
        cityText.setText(getUserApplication().getChosenCity().name);
        // The marker comes from the show's venue coordinates, its name and its venue address.
        addOneMarkerTOMap(show);

        // Runs after the marker batch has been fitted with zoomToSpan and then sets a fixed
        // street-level zoom.
        setMapZoom(18);

        // The show count and full title bar are hidden on this screen; showNumber still serves as
        // the popup's anchor.
        showNumber.setVisibility(View.GONE);
        rlAllTitle.setVisibility(View.GONE);
        titleLeftLayout.setOnClickListener(this);
    }

    private void addOneMarkerTOMap(Show show) {
        ArrayList<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
        // Packs the show into the same entity type used for map points, so addOverlayPoints and
        // the tap handler treat it like any venue. sid carries the venue address that the info
        // window prints under the name.
        MapModel.DataEntity mdata = new MapModel.DataEntity();
        mdata.latitude = show.venue.latitude;
        mdata.longitude = show.venue.longitude;
        mdata.name = show.name;
        mdata.sid = show.venueAddress;
        addOverlayPoints(mOverlayOptions, mdata);
        addDataToOverlay(mOverlayOptions);
    }

    private void setMapZoom(float i) {
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(i));
    }

    private void initPopupWindow() {
        View convertView = LayoutInflater.from(this).inflate(R.layout.layout_show_list_popupwindow_view, null);
        View viewTrans = convertView.findViewById(R.id.view_trans);
        currentName = (TextView) convertView.findViewById(R.id.tv_current_name);
        viewTrans.setOnClickListener(this);
        // Full-screen and focusable, since the last argument is true. Setting a background
        // drawable lets outside touches and the back key dismiss it, and the transparent
        // view_trans area also closes it through onClick.
        mpopupWindow = new PopupWindow(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        mpopupWindow.setTouchable(true);
        mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mpopupWindow.setAnimationStyle(R.style.AnimBottom);
        ZrcListView zrcListview = (ZrcListView) convertView.findViewById(R.id.zrclist_of_show_list_popupwindow);
        adapter = new ListAdapter<Show>(this, list, R.layout.item_homepage) {
            @Override
            protected void setItem(View convertView, Show data, int position) {
                ImageView coverImage = (ImageView) ViewHolder.get(convertView, R.id.iv_cover);
                TextView titleText = (TextView) ViewHolder.get(convertView, R.id.tv_event_title);
                TextView timeText = (TextView) ViewHolder.get(convertView, R.id.tv_event_time);
                TextView placeText = (TextView) ViewHolder.get(convertView, R.id.tv_event_place);
                TextView priceText = (TextView) ViewHolder.get(convertView, R.id.tv_start_price);
                // Cover paths are relative and are joined to the API base URL before loading.
                pfImageLoader.display("http://user.app.example/user-api/" + data.cover, coverImage,
                        ImageLoaderUtil.LoadType.nortedexType);
                titleText.setText(data.name);
                timeText.setText("时间：" + data.showScheduleDesp);
                placeText.setText("场馆：" + data.venueName);
                priceText.setText("￥" + StringUtil.getPriceString(data.minPrice) + "起");
                // The whole Show is kept on the row so the click handler below can pass it to the
                // detail screen without an index lookup.
                convertView.setTag(R.layout.item_homepage, data);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShowDetailActivity.class);
                        intent.putExtra("show", (Show) v.getTag(R.layout.item_homepage));
                        startActivity(intent);
                    }
                });
            }
        };
        zrcListview.setAdapter(adapter);
    }

    /**
     * Sets the header text, drops the popup below showNumber, then tells the adapter to redraw
     * from the current list.
     */
    public void showPopupWindow(String crrentName) {
        currentName.setText(crrentName);
        mpopupWindow.showAsDropDown(showNumber, 0, 0);
        adapter.notifyDataSetChanged();
    }

    private void initBaiduMap() {
        // Listens for the SDK's key-check and network-error broadcasts; onDestroy unregisters this
        // receiver.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        registerReceiver(mReceiver, iFilter);

        // Rotation and tilt gestures are turned off, so the user cannot rotate or tilt the map.
        mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);

        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_marker);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setTrafficEnabled(false);
        // Marker taps go to the overlay manager. addDataToOverlay sets this again after each
        // marker batch.
        mBaiduMap.setOnMarkerClickListener(mOverlayManager);

        MyLocationConfiguration.LocationMode mCurrentMode;

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // NORMAL mode with no direction arrow and the default icon: the location dot is drawn, but
        // the map does not follow it.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, false, null));


        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        // 定位初始化
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll yields coordinates in Baidu's own system, matching the map, so fixes plot without
        // conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms; each one goes to MyLocationListenner.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "");
        insertTextView((TextView) findViewById(R.id.layout_title).findViewById(R.id.tv_title), "场馆地图");
        rlAllTitle = findViewById(R.id.rl_all_title);
        mMapView = (MapView) findViewById(R.id.bmapView);
        BaiduMapOptions mMapOptions = new BaiduMapOptions();
        mMapOptions.zoomControlsEnabled(false);
        mBaiduMap = mMapView.getMap();
        // The overlay manager must exist before initBaiduMap registers it as the marker click
        // listener.
        mOverlayManager = new LiOverlayManager(mBaiduMap);
        showNumber = (TextView) findViewById(R.id.tv_show_number);
        View showAddressView = LayoutInflater.from(this).inflate(R.layout.layout_show_address_view, null);
        showAddressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every marker icon is rendered from this inflated address layout, sized to wrap its
        // content.
        bdA = BitmapDescriptorFactory.fromView(showAddressView);

        layoutCity = findViewById(R.id.layout_city);
        cityText = (TextView) findViewById(R.id.tv_city);

        mlDialog = new LoadingDialog(this);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        layoutCity.setOnClickListener(this);
        findViewById(R.id.layout_search).setOnClickListener(this);
        findViewById(R.id.btn_current_location).setOnClickListener(this);
    }

    //显示场次
    public int SumCount(List<MapModel.DataEntity> objects) {
        int total = 0;
        for (MapModel.DataEntity dataEntity : objects) {
            total += dataEntity.showNum;
        }
        return total;
    }

    //绘制mark
    private void addMarkToMap(List<MapModel.DataEntity> mListData) {
        ArrayList<OverlayOptions> mOverlayOptions = new ArrayList<OverlayOptions>();
        for (MapModel.DataEntity mdata : mListData) {
            addOverlayPoints(mOverlayOptions, mdata);
        }
        addDataToOverlay(mOverlayOptions);
    }

    private void addDataToOverlay(ArrayList<OverlayOptions> mOverlayOptions) {
        // setData replaces the manager's list, addToMap draws it, and zoomToSpan fits the view
        // around every marker in it.
        mOverlayManager.setData(mOverlayOptions);
        mOverlayManager.addToMap();
        mOverlayManager.zoomToSpan();
        // A marker tap shows its info window.
        mBaiduMap.setOnMarkerClickListener(mOverlayManager);
    }

    private void addOverlayPoints(ArrayList<OverlayOptions> mOverlayOptions,
                                  final MapModel.DataEntity mdata) {
        // 经纬度
        LatLng llD = new LatLng(Double.parseDouble("".equals(mdata.latitude) ? "0" : mdata.latitude),
                Double.parseDouble("".equals(mdata.longitude) ? "0" : mdata.longitude));
        Bundle mbundle = new Bundle();
        // The entity travels in the marker's extra info so the tap handler can rebuild the label
        // from it.
        mbundle.putSerializable("data", mdata);
        OverlayOptions ooA = new MarkerOptions().position(llD).icon(bdA)
                .zIndex(9).draggable(true).extraInfo(mbundle);
        mOverlayOptions.add(ooA);
    }

    @Override
    protected void initData(Bundle savedBundle) {
        // Only a non-null bundle changes show, reading the Show stored under the key "show".
        if (savedBundle != null) {
            show = (Show) savedBundle.getSerializable("show");
        }
    }

    @Override
    protected void onResume() {
        // The MapView needs the activity's resume, pause and destroy calls forwarded to it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop and the listener is removed before the map view is destroyed and
        // cleared. A late fix is still dropped by the listener's null check.
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(myListener);
        unregisterReceiver(mReceiver);
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores fixes that arrive after onDestroy has set mMapView to null.
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            // Every fix moves the location dot, whether or not the map recenters.
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix after the current-location button is pressed recenters the map;
            // clearing the flag stops later fixes from pulling the view back.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }

        }
    }

    /**
     * 构造广播监听类，监听 SDK key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_current_location:
                // Does not move the map itself. It arms the flag, and the next location fix,
                // within about a second at the 1000 ms scan span, animates the map there.
                isFirstLoc = true;
                break;
            case R.id.layout_city:
                startActivityForResult(new Intent(mContext, LocationActivity.class), REQUEST_LOCATION);
                break;
            case R.id.layout_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.view_trans:
                if (mpopupWindow != null) {
                    mpopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed city pick is saved app-wide, shown in the header, and returned as this
        // activity's own result so the caller can update too.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOCATION:
                    City choosedCity = (City) data.getSerializableExtra("city");
                    getUserApplication().setChosenCity(choosedCity);
                    cityText.setText(choosedCity.name);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("city", choosedCity);
                    setResult(RESULT_OK, resultIntent);
                    break;
            }
        } else {
            // Any other result code is read as YES or NO. YES saves and shows the city but does
            // not set this activity's result.
            switch (resultCode) {
                case YES:
                    City lcity = (City) data
                            .getSerializableExtra("city");
                    getUserApplication().setChosenCity(lcity);
                    cityText.setText(lcity.name);
                    break;
                case NO:
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // 覆盖物管理者
    public class LiOverlayManager extends OverlayManager {

        /**
         * Starts empty. setData swaps in each batch, and getOverlayOptions hands that list to the
         * base manager for addToMap and zoomToSpan.
         */
        private List<OverlayOptions> list = null;

        public LiOverlayManager(BaiduMap baiduMap) {
            super(baiduMap);
            list = new ArrayList<OverlayOptions>();
        }

        @Override
        public List<OverlayOptions> getOverlayOptions() {
            return list;
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Reads back the entity that addOverlayPoints stored under "data".
            final MapModel.DataEntity mdata = (MapModel.DataEntity) marker.getExtraInfo().getSerializable("data");

            // With no show loaded, only the loading dialog appears. Otherwise the tapped venue's
            // name and address are drawn above its marker.
            if (show == null) {
                if (mlDialog != null) {
                    mlDialog.show();
                }
            } else {
                LatLng ll = marker.getPosition();
                // The button serves only as a styled label, converted to a bitmap for the info
                // window. It is never added to the layout, so it takes no clicks.
                Button tv = new Button(getApplicationContext());
                tv.setGravity(Gravity.CENTER);
                tv.setText(mdata.name + "\n" + mdata.sid);
                tv.setTextSize(11f);
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundResource(R.mipmap.icon_about_map);
                // 将marker所在的经纬度的信息转化成屏幕上的坐标
                InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), ll,
                        -56, null);
                // 显示InfoWindow
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
            // Returning true consumes the tap, so no further marker handling runs for it.
            return true;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            // Returning false leaves polyline taps unhandled.
            return false;
        }

        public void setData(List<OverlayOptions> mOptionsList) {
            // Replaces the list reference instead of copying it, so the caller's list becomes the
            // one the base manager draws.
            list = mOptionsList;
        }
    }

    private class myOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(final Marker marker) {
            return false;
        }
    }


}
