/*
 * Parses the bundled address JSON in onCreate into three lookups: a province array, city arrays by
 * province name, and district arrays by province name joined directly to city name. The arrays
 * keep the file's order, which AddressPopupWindow shows as wheel order; unknown names return null.
 */
package cn.nortedex.user.thirdparty.address.activity;

import android.os.Bundle;

import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择地址界面的父类：在 onCreate 中读入随应用发布的省、市、区数据（res/raw/address.json），
 * 供 AddressPopupWindow 的三个滚轮使用
 */
public abstract class BaseAddressActivity extends UserBaseActivity {

    private String[] provinces;
    private Map<String, String[]> cities = new HashMap<>();
    private Map<String, String[]> districts = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this runs, getProvinces returns null.
        initProvinceDatas();
    }

    /**
     * The file is an array of {name, cities: [{name, districts: [name...]}]}.
     */
    private void initProvinceDatas() {
        // The whole file is parsed at once on the main thread during onCreate.
        JSONArray provinceArray = JSON.parseArray(readAddressFile());
        provinces = new String[provinceArray.size()];
        for (int i = 0; i < provinceArray.size(); i++) {
            JSONObject province = provinceArray.getJSONObject(i);
            provinces[i] = province.getString("name");
            JSONArray cityArray = province.getJSONArray("cities");
            String[] cityNames = new String[cityArray.size()];
            for (int j = 0; j < cityArray.size(); j++) {
                JSONObject city = cityArray.getJSONObject(j);
                cityNames[j] = city.getString("name");
                // The key is plain concatenation, e.g. province "A" and city "B" give "AB";
                // getDistricts builds it the same way.
                districts.put(provinces[i] + cityNames[j], city.getJSONArray("districts").toArray(new String[0]));
            }
            cities.put(provinces[i], cityNames);
        }
    }

    private String readAddressFile() {
        try (InputStream in = getResources().openRawResource(R.raw.address)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Stops when read returns -1 at end of stream.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // Decoding happens after the whole file is in memory, so multi-byte characters split
            // across 4096-byte reads stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // An unreadable file fails onCreate instead of leaving the lookups empty.
            throw new IllegalStateException("address data unreadable", e);
        }
    }

    public String[] getProvinces() {
        return provinces;
    }

    public String[] getCities(String province) {
        return cities.get(province);
    }

    public String[] getDistricts(String province, String city) {
        return districts.get(province + city);
    }
}
