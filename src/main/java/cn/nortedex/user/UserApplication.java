package cn.nortedex.user;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.nortedex.common.PFApplication;
import cn.nortedex.common.http.Cookie;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.model.City;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.modules.main.model.CommentTag;
import cn.nortedex.user.util.LocationUtil;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

import java.util.List;

/**
 * The app's Application: chosen city and city list, the last located position, and the caches
 * (banners, comment tags) kept in the shared preferences file.
 */
public class UserApplication extends PFApplication {
    /**
     * These keys name entries in the shared preferences file; renaming one loses the value already
     * saved under it.
     */
    private static final String KEY_CITY_LIST = "cityList";
    private static final String KEY_CHOSEN_CITY = "chosenCity";
    private static final String KEY_BANNERS = "banners";
    private static final String KEY_BANNER_SAVE_TIME = "bannerSaveTime";
    private static final String KEY_COMMENT_TAGS = "commentTags";

    /**
     * JPush registration id; "" until the push service reports one, and no bind is sent while "".
     */
    public String REGISTER_ID = "";
    /**
     * Whether the push alias may be bound; logging out turns it off.
     */
    public boolean isBind = true;

    /**
     * The last located city; a null code means location failed or has not run yet, "" that the
     * located city is not in the city list.
     */
    public String currentCityName;
    public String currentCityCode;
    public double currentLatitude;
    public double currentLongitude;

    /**
     * Options the location screen gives the Baidu location client.
     */
    public LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    public String tempcoor = "bd09ll";

    private City chosenCity;

    /**
     * Loads the comment tags once at start; the comment screen reads them from getCommentTags().
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The raw "data" array is saved under KEY_COMMENT_TAGS and read back by getCommentTags.
        new HttpRequest(this, "http://user.ticketapp.example/user-api/commentTag/list") {
            @Override
            protected void onSuccess(String res) {
                saveObject(KEY_COMMENT_TAGS, JSON.parseObject(res).getJSONArray("data"));
            }
        }.post();
    }

    public static UserApplication getInstance() {
        // The cast holds only while this class is the application's Application.
        return (UserApplication) mContext;
    }

    /**
     * The city shows are filtered by. Always the same object until another city is chosen: the
     * stored choice, else the first opened city of the saved list, else an empty city.
     */
    public City getChosenCity() {
        // Resolved once and then cached; setChosenCity and saveCity are the only places that reset
        // it.
        if (chosenCity == null) {
            // A stored choice wins even if that city is no longer in the list or no longer opened.
            String json = getSharePreferences().getString(KEY_CHOSEN_CITY, null);
            if (json != null) {
                chosenCity = JSON.parseObject(json, City.class);
            } else {
                for (City city : getCityList()) {
                    if (city.opened) {
                        chosenCity = city;
                        break;
                    }
                }
            }
            if (chosenCity == null) {
                // Callers never get null here, even with no saved list.
                chosenCity = new City();
            }
        }
        return chosenCity;
    }

    public void setChosenCity(City city) {
        chosenCity = city;
        // commit writes synchronously, so the choice is on disk when this returns.
        getSharePreferences().edit().putString(KEY_CHOSEN_CITY, JSON.toJSONString(city)).commit();
    }

    @Override
    public String getChosenCityCode() {
        return getChosenCity().cityCode;
    }

    public List<City> getCityList() {
        return loadObject(KEY_CITY_LIST, City.class);
    }

    /**
     * Saves the city list; while no city has been chosen, the default is taken from the new list.
     */
    public void saveCity(List<City> cities) {
        saveObject(KEY_CITY_LIST, cities);
        // Only the cached default is dropped; an explicit choice survives a new list.
        if (!getSharePreferences().contains(KEY_CHOSEN_CITY)) {
            chosenCity = null;
        }
    }

    /**
     * Code of the saved city with this name, or null; "上海市" (as location reports it) matches
     * "上海".
     */
    public String findCityCodeByName(String name) {
        City city = findCityByName(name);
        return city == null ? null : city.cityCode;
    }

    public boolean isCityOpenedByName(String name) {
        City city = findCityByName(name);
        return city != null && city.opened;
    }

    private City findCityByName(String name) {
        if (name != null) {
            // Only one trailing 市 is dropped. Each city is compared with both the full and the
            // short name.
            String shortName = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
            for (City city : getCityList()) {
                if (name.equals(city.name) || shortName.equals(city.name)) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * Keeps a location fix; a fix without coordinates or city marks location as failed.
     */
    public void setCurrentLocation(BDLocation location) {
        // A fix with coordinates but no city also counts as failed.
        if (LocationUtil.isLocationValid(location) && location.getCity() != null) {
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();
            currentCityName = location.getCity();
            String code = findCityCodeByName(currentCityName);
            currentCityCode = code == null ? "" : code;
        } else {
            // On failure, the name and coordinates keep their previous values; only the code marks
            // the failure.
            currentCityCode = null;
        }
    }

    public boolean isGpsEnable() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // True when either GPS or network location is on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The device id, or the Android id where the phone state may not be read; never null.
     */
    public String getIMEI() {
        String imei = null;
        try {
            imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // no READ_PHONE_STATE: fall back below
        }
        if (imei == null) {
            imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // ANDROID_ID can be null as well, so "" is the last fallback.
        return imei == null ? "" : imei;
    }

    public List<Banner> getBanners() {
        return loadObject(KEY_BANNERS, Banner.class);
    }

    public void saveBanner(List<Banner> banners) {
        saveObject(KEY_BANNERS, banners);
        // The time is stamped on every save, even of an empty list.
        getSharePreferences().edit().putLong(KEY_BANNER_SAVE_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * When the banners were last saved, in ms; 0 if never.
     */
    public long getBannerSaveTime() {
        return getSharePreferences().getLong(KEY_BANNER_SAVE_TIME, 0);
    }

    /**
     * Comment tags kept under "commentTags"; empty until the load at start has saved them.
     */
    public List<CommentTag> getCommentTags() {
        return loadObject(KEY_COMMENT_TAGS, CommentTag.class);
    }

    /**
     * The server no longer accepts the session ("5001"): the stored user is logged out and the
     * log-in screen opens.
     */
    @Override
    public void onInvalid() {
        // The user and cookie are cleared first, so the log-in screen starts without a session.
        new UserInfo(this).clear();
        new Cookie(this).clear();
        ToastUtil.showToast(this, "登录已失效，请重新登录");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required to start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
