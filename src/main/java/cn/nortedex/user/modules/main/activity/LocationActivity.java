/*
 * City picker screen that lists cities under a header row for the located city, and hands the
 * chosen City back to its caller as the "city" extra with RESULT_OK. onCreate builds the views,
 * wires the listeners, creates the adapter and then loads cities, either from the application's
 * cached list or from a network request that also saves them. Tapping the header returns the
 * located city, or starts a location request when the application holds no city code. That
 * request's listener stores each fix in the application and redraws the header. The location
 * client is kept in a field so that a retry or recycle can stop the previous one.
 */
package cn.nortedex.user.modules.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import cn.nortedex.user.model.City;
import cn.nortedex.user.modules.launch.response.CityResponse;
import cn.nortedex.user.util.LogUtil;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.litesuits.http.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends UserBaseActivity {
    private ListAdapter cityAdapter;
    private ListView listView;
    private View headerView;
    private InputMethodManager inputMethodManager;
    private LoadingDialog loadingDialog;
    private LocationClient mLocClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // initView must come first, because setListener and initAdapter use listView and
        // headerView. doGetCity must come after initAdapter because it refreshes cityAdapter.
        initView();
        setListener();
        initAdapter();
        doGetCity();
    }

    /**
     * Description : 初始化adapter
     */
    private void initAdapter() {
        // The adapter starts with an empty list and is filled later by doGetCity. Each row shows
        // the city name and hides its divider only on the last row: with getCount() of 5, the row
        // at position 4 has no divider.
        cityAdapter = new ListAdapter<City>(this, new ArrayList<City>(), R.layout.item_select_city) {
            @Override
            protected void setItem(View convertView, City data, int position) {
                TextView cityTV = (TextView) ViewHolder.get(convertView, R.id.tv_city);
                cityTV.setText(data.name);

                ViewHolder.get(convertView, R.id.view_divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
                //点击事件
                convertView.setTag(R.layout.item_select_city, data);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultIntent = new Intent();
                        // putExtra accepts City here only because it is Serializable or
                        // Parcelable.
                        resultIntent.putExtra("city", (City) v.getTag(R.layout.item_select_city));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });
            }
        };
        listView.setAdapter(cityAdapter);
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "切换城市");
        titleLeftLayout.setOnClickListener(this);
        titleLeftImage.setImageResource(R.mipmap.home_choose_city_cancel_normal);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        listView = (ListView) findViewById(R.id.list);
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_location_head, null);
        initHearView();
        // The header is added here, before initAdapter calls setAdapter, which older ListView
        // versions require.
        listView.addHeaderView(headerView);
    }

    private void initHearView() {
        setLocationInfo();
    }

    /**
     * Description : 定位信息
     */
    private void setLocationInfo() {
        TextView locationCityText = (TextView) headerView.findViewById(R.id.tv_location_city);
        // The name is written first and is overwritten below when no city code is known.
        locationCityText.setText(getUserApplication().currentCityName); //当前定位的城市
        String cityCode = getUserApplication().currentCityCode;
        // A null city code is the only failure signal, and the header click handler tests the same
        // field. The retry icon is visible only in this state.
        if (cityCode == null) {
            //如果是null，说明定位失败
            locationCityText.setText("定位失败，请点击重试");
            headerView.findViewById(R.id.iv_location).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.iv_location).setVisibility(View.GONE);
        }
    }

    /**
     * Description : 返回当前定位的城市信息
     */
    private void toReturnLocationCity() {
        City locationCity = new City();    //初始化当前定位到的城市信息
        // Builds the result from the application's current location state. The coordinates are
        // turned into strings by concatenation, and opened is looked up by the city name.
        locationCity.name = getUserApplication().currentCityName;
        locationCity.cityCode = getUserApplication().currentCityCode;
        locationCity.latitude = "" + getUserApplication().currentLatitude;
        locationCity.longitude = "" + getUserApplication().currentLongitude;
        locationCity.opened = getUserApplication().isCityOpenedByName(locationCity.name);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("city", locationCity);    //选中城市
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Description : 定位功能开始
     * 设置百度定位的相关属性
     */
    private void toLocation() {
        // When location services are off, only a dialog appears: no loading dialog and no client
        // is started.
        if (getUserApplication().isGpsEnable()) {
            //定位服务打开
            showLoading();
            // A retry replaces the client an earlier tap started.
            if (mLocClient != null) {
                mLocClient.stop();
            }
            // A new client is built on every call, so each retry starts from fresh options.
            mLocClient = new LocationClient(getApplicationContext()); //声明LocationClient类
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(getUserApplication().tempMode);//设置定位模式
            option.setCoorType(getUserApplication().tempcoor);//设置返回的坐标类型
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            option.setOpenGps(true);//打开gps
            option.setLocationNotify(true);//可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
            option.setIgnoreKillProcess(true);//可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认精准定位的时候不杀死
            option.setEnableSimulateGps(false);//可选，设置是否需要过滤手机定位结果中含有的模拟结果，默认关闭
            option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要
            option.setIsNeedLocationPoiList(true);//可选，是否需要周边POI信息，默认为不需要
            mLocClient.setLocOption(option);
            // The listener runs on each fix; with notify enabled, fixes can keep arriving until
            // the client is stopped.
            mLocClient.registerLocationListener(new LocationListener());    //注册监听函数
            mLocClient.start();
        } else {
            //定位服务未开启
            PFDialog alertDialog = new PFDialog(this, "定位服务未开启", "请在系统设置中开启服务", "知道了", View.GONE);
            alertDialog.show();
        }
    }

    @Override
    protected void recycle() {
        // With notify on the client keeps reporting, through a listener that holds this screen,
        // until it is stopped.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every path that closes the screen, including picking a
        // city and returning the located one.
        overridePendingTransition(R.anim.stand, R.anim.bottom_out);
    }

    @Override
    protected void setListener() {

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the soft keyboard unless the window's input mode is
                // already state-hidden. Returning false leaves the touch to the list, so scrolling
                // and row clicks still work.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager
                                .HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        headerView.findViewById(R.id.layout_location_city).setOnClickListener(headClickListener
        );
    }

    /**
     * As a field initializer this runs when the activity is constructed, before onCreate, so
     * setListener never attaches a null listener.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once a fix has set the city code and redrawn the header, the next tap returns that
            // city instead of locating again.
            if (getUserApplication().currentCityCode == null) {
                toLocation();
            } else {
                toReturnLocationCity();
            }
        }
    };

    private void doGetCity() {
        // An empty cached list triggers a fetch; otherwise the cached list is shown without any
        // request.
        if (getUserApplication().getCityList().isEmpty()) {
            showLoading();
            new HttpRequest(this, "http://user.ticketshop.example/user-api/city/list") {
                @Override
                protected void onSuccess(String res) {
                    LogUtil.log("city res = " + res);
                    // The reply's data list is both cached in the application and used for the
                    // adapter.
                    CityResponse result = JSON.parseObject(res, CityResponse.class);
                    // The list is saved and shown at once.
                    getUserApplication().saveCity(result.data);
                    cityAdapter.refresh(result.data);
                    dismissLoading();
                }

                @Override
                protected void onFailed(BaseResponse response) {
                    // On failure, error or network loss, the base handling runs first and then the
                    // loading dialog is closed, which leaves the list empty.
                    super.onFailed(response);
                    dismissLoading();
                }

                @Override
                protected void onError(HttpException e) {
                    super.onError(e);
                    dismissLoading();
                }

                @Override
                protected void onNetworkDown() {
                    super.onNetworkDown();
                    dismissLoading();
                }
            }.post();
        } else {
            List<City> cityList = getUserApplication().getCityList();
            cityAdapter.refresh(cityList);
        }
    }

    private void showLoading() {
        // A single dialog is created lazily and reused by both the city request and locating.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The check lets this be called when no dialog was ever created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inner class, so it can update this screen's header and dialog from each fix.
     */
    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // The fix is stored in the application before the header is redrawn, because
            // setLocationInfo reads the city name and code from there.
            getUserApplication().setCurrentLocation(location);
            dismissLoading();
            setLocationInfo();
        }
    }

}
