/*
 * Tests the city chooser, which loads cities from the server into the application and hands the
 * chosen city back as a serializable "city" extra with RESULT_OK. The first test picks a row from
 * the list; the second exercises the header row, which offers a retry when no location is known
 * and shows the located city once the application's current-location fields are set. Those fields
 * live on the shared UserApplication, so a second activity built afterwards reads what the test
 * wrote into them.
 */
package cn.nortedex.user.modules.main.activity;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.model.City;

import static cn.nortedex.user.ServerTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the city shows are filtered by.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * The cast needs the test application to be UserApplication, which holds the city list and the
     * current location used below.
     */
    private final UserApplication app = (UserApplication) RuntimeEnvironment.getApplication();

    /**
     * Checks that the chooser closed with RESULT_OK and unwraps the City from its result intent;
     * call it only after the tap that picks a city.
     */
    private static City returnedCity(LocationActivity location) {
        assertTrue(location.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        return (City) shadowOf(location).getResultIntent().getSerializableExtra("city");
    }

    @Test
    public void theCityListComesFromTheServerOnFirstOpenAndATapReturnsTheCity() throws Exception {
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final ListView list = (ListView) location.findViewById(R.id.list);
        // The header row counts in the adapter, so it is subtracted; the test server lists three
        // cities, which must also be stored on the application.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
        assertEquals(3, app.getCityList().size());

        // Adapter position header count plus one is the second city row, which the server lists as
        // 北京.
        View beijing = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("北京", ((TextView) beijing.findViewById(R.id.tv_city)).getText().toString());
        beijing.performClick();
        assertEquals("beijing", returnedCity(location).cityCode);
    }

    @Test
    public void theHeaderRetriesAFailedLocationAndReturnsTheLocatedCity() throws Exception {
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        final ListView list = (ListView) location.findViewById(R.id.list);
        // Any data row means the first load ended; with no location set, the header then shows the
        // failure prompt with its retry icon.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("定位失败，请点击重试", ((TextView) location.findViewById(R.id.tv_location_city)).getText().toString());
        assertEquals(View.VISIBLE, location.findViewById(R.id.iv_location).getVisibility());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, tapping the header opens a dialog saying the
        // location service is off.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        location.findViewById(R.id.layout_location_city).performClick();
        assertEquals("定位服务未开启", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_top_str)).getText().toString());

        // located in Shanghai, as the location client reports it
        app.currentCityName = "上海市";
        // The code is looked up by name in the city list the first activity stored on the
        // application.
        app.currentCityCode = app.findCityCodeByName("上海市");
        app.currentLatitude = 31.23;
        app.currentLongitude = 121.47;
        // A new activity is built because the header shows what the application holds when the
        // screen is set up; with a location known, the retry icon is gone.
        location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertEquals("上海市", ((TextView) location.findViewById(R.id.tv_location_city)).getText().toString());
        assertEquals(View.GONE, location.findViewById(R.id.iv_location).getVisibility());
        location.findViewById(R.id.layout_location_city).performClick();
        City city = returnedCity(location);
        // One joined string checks name, code, the server's opened flag and latitude of the City
        // built from the application's location.
        assertEquals("上海市 shanghai true 31.23", city.name + " " + city.cityCode + " " + city.opened + " " + city.latitude);
    }
}
