/*
 * Drives the discovery tab of the main screen and compares it with what api returns for the same
 * queries. The list test matches the first page's show names, then the names after the chosen city
 * changes and the list refreshes, and opens a sold-out row. The banner test matches the banner
 * count with the activity list and checks that the banner turns by itself. It then maps each
 * banner type to the screen a tap starts, first logged out and then logged in. The two names
 * helpers turn the list adapter and a JSON array into ordered name lists so they can be compared
 * directly.
 */
package cn.nortedex.user.modules.main.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.model.City;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.discovery.activity.AuctionActivity;
import cn.nortedex.user.modules.discovery.activity.DiscoveryOrderTicketActivity;
import cn.nortedex.user.modules.discovery.activity.LotteryActivity;
import cn.nortedex.user.modules.live.activity.LiveOrderTicketActivity;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.modules.main.model.Show;
import zrc.widget.ZrcListView;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 淘票 tab: posted-ticket shows of the chosen city and the banner of events.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    private final UserApplication app = (UserApplication) RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View discovery;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 1 of the main pager's adapter is the discovery tab; both tests search its
        // fragment's view.
        discovery = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView();
    }

    private static JSONArray post(String path, String body) throws Exception {
        // Only the data array of the api answer is used.
        return api(path, body).getJSONArray("data");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts after the header rows, because a ListView adapter counts headers among its items;
        // every item after them is cast to Show.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((Show) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static List<String> names(JSONArray shows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shows.size(); i++) {
            // Names are taken in array order, so the two lists are equal only if the list and the
            // server agree on both the content and the order.
            names.add(shows.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static City city(String code) {
        City city = new City();
        city.cityCode = code;
        return city;
    }

    @Test
    public void listShowsTheChosenCitysPostedTicketsAgainWhenPulledAndARowOpensItsShow() throws Exception {
        final ListView list = (ListView) discovery.findViewById(R.id.listview);
        // The first page counts as loaded once at least one row beyond the headers exists.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The list's first load matches an empty keyword with no city code, starting at 0 with a
        // page size of 20.
        assertEquals(names(post("show/listByKeywordForPostTicket", "keyword=&start=0&pageSize=20")), names(list));

        app.setChosenCity(city("beijing"));
        ((ZrcListView) list).refresh();
        // Idling the main looper for 300 ms runs the work the refresh scheduled; the test then
        // waits for the list to match the query that includes the city code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final List<String> beijing = names(post("show/listByKeywordForPostTicket", "keyword=&cityCode=beijing&start=0&pageSize=20"));
        await(() -> names(list).equals(beijing));

        // a show whose posted tickets are all gone is marked sold out
        int soldOut = beijing.indexOf("德云社相声专场") + list.getHeaderViewsCount();
        // The adapter position is the show's index in the server list shifted by the header count;
        // getView builds that row afresh so its sold-out mark and click can be checked.
        View row = list.getAdapter().getView(soldOut, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_sold_out).getVisibility());
        row.performClick();
        // The row click starts the posted-ticket order screen and carries the tapped Show as a
        // serializable extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoveryOrderTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("德云社相声专场", ((Show) next.getSerializableExtra("show")).name);
    }

    @Test
    public void bannersTurnByThemselvesAndOpenTheirEventsAskingToLogInForLotteryAndAuction() throws Exception {
        // The banner widget's first child is the ViewPager that holds the banner pages.
        final ViewPager banner = (ViewPager) ((ViewGroup) discovery.findViewById(R.id.banner_discovery)).getChildAt(0);
        await(() -> banner.getAdapter() != null);
        JSONArray banners = post("activity/load", "");
        assertEquals(banners.size(), banner.getAdapter().getCount());
        // After five seconds of main-looper time with no touch, the current page must be 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());

        // Lottery and auction banners need a logged-in user, so before logging in both lead to the
        // log-in screen; the other types open their screens directly.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("REQUEST_TICKET", OrderTicketActivity.class);
        screens.put("POST_TICKET", DiscoveryOrderTicketActivity.class);
        screens.put("LIVE", LiveOrderTicketActivity.class);
        screens.put("LOTTERY", LoginActivity.class);
        screens.put("AUCTION", LoginActivity.class);
        for (int i = 0; i < banners.size(); i++) {
            JSONObject b = banners.getJSONObject(i);
            Intent next = tapBanner(banner, i);
            // The banner type is the assertion message, so a failure names the type whose screen
            // was wrong.
            assertEquals(b.getString("type"), screens.get(b.getString("type")).getName(), next.getComponent().getClassName());
            // The show sid is compared only when the banner has one and the started intent carries
            // a show extra.
            if (b.getString("showSid") != null && next.hasExtra("show")) {
                assertEquals(b.getString("showSid"), ((Show) next.getSerializableExtra("show")).sid);
            }
        }

        // After logging in, only lottery and auction banners are tapped again; they now open their
        // own screens and carry the banner itself as the data extra, matched by sid.
        logIn("13700000401");
        screens.put("LOTTERY", LotteryActivity.class);
        screens.put("AUCTION", AuctionActivity.class);
        for (int i = 0; i < banners.size(); i++) {
            JSONObject b = banners.getJSONObject(i);
            if (b.getString("type").equals("LOTTERY") || b.getString("type").equals("AUCTION")) {
                Intent next = tapBanner(banner, i);
                assertEquals(screens.get(b.getString("type")).getName(), next.getComponent().getClassName());
                assertEquals(b.getString("sid"), ((Banner) next.getSerializableExtra("data")).sid);
            }
        }
    }

    private Intent tapBanner(ViewPager banner, int position) {
        PagerAdapter adapter = banner.getAdapter();
        ((View) adapter.instantiateItem(banner, position)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
