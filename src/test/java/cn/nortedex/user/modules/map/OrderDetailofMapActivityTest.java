/*
 * Opens the venue map from a show's detail screen with a last-known GPS location set. It checks
 * the map's single marker, the info window a tap on that marker opens, centring on the user, and
 * that the marker survives lifecycle changes. mapState reads private fields of the map object by
 * reflection, so the names markers, infoWindow and target must match fields declared on BaiduMap.
 * The decor view is measured and laid out at 480 by 800 by hand, so the map view has a real size
 * for taps.
 */
package cn.nortedex.user.modules.map;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.activity.DiscoveryShowDetailActivity;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The venue map opened from a show's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailofMapActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** What the map keeps and draws (the map SDK offers no getters for it). */
    private static Object mapState(MapView view, String name) throws Exception {
        // getDeclaredField finds only fields declared on BaiduMap itself; if a name is missing it
        // throws NoSuchFieldException and the test fails.
        Field field = BaiduMap.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view.getMap());
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theVenueMarkerShowsItsAddressAndTheButtonCentresOnTheUser() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.4);
        here.setTime(System.currentTimeMillis());
        // The location is registered with the location manager's shadow before the map screen
        // opens; it is the point the current-location button must centre on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Show show = new Show();
        show.sid = "s1";
        final DiscoveryShowDetailActivity detail = Robolectric.buildActivity(DiscoveryShowDetailActivity.class,
                new Intent(app, DiscoveryShowDetailActivity.class).putExtra("show", show)).setup().get();
        await(() -> detail.findViewById(R.id.layout_title_right).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.layout_place).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        // The map screen is built from the intent the place row started, so it receives the venue
        // data that intent carries.
        ActivityController<OrderDetailofMapActivity> controller = Robolectric.buildActivity(OrderDetailofMapActivity.class, open).setup();
        OrderDetailofMapActivity map = controller.get();
        assertEquals("场馆地图", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
        View root = map.getWindow().getDecorView();
        // Without measure and layout, the map view's width and height stay 0 and the tap below
        // would land at the origin.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        // the venue's marker stands at the centre; a tap on it shows its name and address
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        assertEquals(1, ((List<?>) mapState(mapView, "markers")).size());
        assertNull(mapState(mapView, "infoWindow"));
        // The tap is at the map view's horizontal centre and 4 pixels above its vertical centre,
        // where the centred marker is drawn.
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 4);
        assertNotNull(mapState(mapView, "infoWindow"));

        map.findViewById(R.id.btn_current_location).performClick();
        // One second of main-looper time lets the map move; target must then hold exactly the
        // latitude and longitude set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LatLng centre = (LatLng) mapState(mapView, "target");
        assertEquals(31.2 + " " + 121.4, centre.latitude + " " + centre.longitude);

        // leaving and coming back twice, and being recreated, keep the screen and its marker
        controller.pause().stop().restart().start().resume().pause().resume();
        // recreate replaces the activity, so the marker list is read from a map view found through
        // controller.get() again rather than from the old one.
        controller.recreate();
        assertEquals(1, ((List<?>) mapState((MapView) controller.get().findViewById(R.id.bmapView), "markers")).size());
    }
}
