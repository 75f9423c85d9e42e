/*
 * Data comes from the hosting BaseAddressActivity by name: the province wheel lists its provinces,
 * and each change rebuilds the lower wheels' adapters from the current upper selections. A tap on
 * any wheel selects the tapped item, which fires the same change chain as a drag. Either button
 * closes the window.
 */
package cn.nortedex.user.modules.mine.ui;

import android.view.LayoutInflater;
import android.view.View;

import cn.nortedex.common.base.BasePopupWindow;
import cn.nortedex.user.R;
import cn.nortedex.user.thirdparty.address.activity.BaseAddressActivity;
import cn.nortedex.user.thirdparty.address.picker.OnWheelChangedListener;
import cn.nortedex.user.thirdparty.address.picker.OnWheelClickedListener;
import cn.nortedex.user.thirdparty.address.picker.WheelView;
import cn.nortedex.user.thirdparty.address.picker.adapters.ArrayWheelAdapter;

/**
 * 省、市、区选择弹窗：三个滚轮联动，换省份后城市回到该省第一个，换城市后区回到第一个；
 * 点“确定”把三者交给 AreaSelectListener 并关闭
 */
public class AddressPopupWindow extends BasePopupWindow implements OnWheelChangedListener, OnWheelClickedListener {

    /**
     * Called only from the sure button, with the three names selected at that moment.
     */
    public interface AreaSelectListener {
        void onAreaSelected(String province, String city, String area);
    }

    private BaseAddressActivity activity;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private AreaSelectListener areaSelectListener;

    public AddressPopupWindow(BaseAddressActivity activity) {
        super(activity);
        this.activity = activity;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.layout_popupwindow_address, null));
        provinceWheel = (WheelView) findViewById(R.id.wheel_province);
        cityWheel = (WheelView) findViewById(R.id.wheel_city);
        districtWheel = (WheelView) findViewById(R.id.wheel_district);
        for (WheelView wheel : new WheelView[]{provinceWheel, cityWheel, districtWheel}) {
            wheel.addChangingListener(this);
            wheel.addClickingListener(this);
        }
        provinceWheel.setViewAdapter(new ArrayWheelAdapter(activity, activity.getProvinces()));
        // Fills the city and district wheels for province 0; nothing else would, since setting an
        // adapter fires no change.
        updateCities();
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        initView();
    }

    public void setAreaSelectListener(AreaSelectListener areaSelectListener) {
        this.areaSelectListener = areaSelectListener;
    }

    private String getProvince() {
        return activity.getProvinces()[provinceWheel.getCurrentItem()];
    }

    private String getCity() {
        return activity.getCities(getProvince())[cityWheel.getCurrentItem()];
    }

    private void updateCities() {
        // The new adapter resets the city wheel to 0 silently, so districts must be rebuilt here
        // rather than through onChanged.
        cityWheel.setViewAdapter(new ArrayWheelAdapter(activity, activity.getCities(getProvince())));
        updateDistricts();
    }

    private void updateDistricts() {
        districtWheel.setViewAdapter(new ArrayWheelAdapter(activity, activity.getDistricts(getProvince(), getCity())));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        }
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        // setCurrentItem fires onChanged when the index differs, so a tap on the province wheel
        // cascades to cities and districts.
        wheel.setCurrentItem(itemIndex);
    }

    @Override
    public void onClick(View v) {
        // Cancel, or sure with no listener set, just closes.
        if (v.getId() == R.id.btn_sure && areaSelectListener != null) {
            // The district array is looked up again from the current province and city, the same
            // array the district wheel was built from.
            areaSelectListener.onAreaSelected(getProvince(), getCity(),
                    activity.getDistricts(getProvince(), getCity())[districtWheel.getCurrentItem()]);
        }
        dismiss();
        super.onClick(v);
    }
}
