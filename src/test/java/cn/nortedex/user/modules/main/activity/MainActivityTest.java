/*
 * Tests the main screen's ViewPager tabs, moved by radio buttons, by a "position" extra on the
 * launching or a new intent, and by a MOVE_TO_ORDER broadcast. JPush broadcasts drive an unread
 * badge on the order tab and a pop-up dialog shown once per message, and an opened notification
 * starts a screen chosen from its extras. Other tests check the order tab before and after log-in,
 * and the appointment tab's lists for a chosen city against what the test server returns through
 * api. Clicks and broadcasts are handled on the main looper, so most steps idle it before
 * asserting.
 */
package cn.nortedex.user.modules.main.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.City;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.live.activity.LiveActivity;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.fragment.AppointmentFragment;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs, the unread push badge on the 订单 tab, and what that tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context for building intents, sending broadcasts and reading activities started
     * outside the main screen.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a tab's fragment straight from the pager's adapter; the tests call getView on it,
     * which needs the fragment the pager has already attached.
     */
    private static Fragment tab(MainActivity main, int position) {
        return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    @Test
    public void tabsFollowTheTappedButtonThePositionExtraAndMoveToOrder() {
        // The launching intent's position extra of 3 chooses the first tab shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("position", 3)).setup();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());

        main.findViewById(R.id.radioButtonOne).performClick();
        // The button switches the page through the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        // a screen that sends the user back with a position, while the main screen lives (singleTask)
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("position", 3));
        assertEquals(3, pager.getCurrentItem());

        // "前往约票" of the posted-ticket screens: position 0 is the 约票 tab
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("position", 0));
        // The check is on the fragment's type at the current page, tying position 0 to
        // AppointmentFragment.
        assertTrue(tab(main, pager.getCurrentItem()) instanceof AppointmentFragment);

        // after an order: the order tab, which asks a logged-out user to log in
        app.sendBroadcast(new Intent(BroadCast.MOVE_TO_ORDER));
        ShadowLooper.idleMainLooper();
        assertEquals(UserBaseActivity.ORDER_TAB_POSITION, pager.getCurrentItem());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushCountsOnTheOrderTabUntilTheOrdersAreRefreshedAndOpeningItOpensItsScreen() {
        // Opening on the order tab; no push has arrived yet, so the badge is hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, orderTab()).setup().get();
        TextView tip = (TextView) main.findViewById(R.id.tv_tip);
        assertEquals(View.GONE, tip.getVisibility());

        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_ALERT, "您的订单已发货").putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        // A received notification with empty extras counts one unread item.
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("1", tip.getText().toString());

        // opening the same notification neither counts it again nor needs more than the main screen
        app.sendBroadcast(push.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED));
        ShadowLooper.idleMainLooper();
        assertEquals("1", tip.getText().toString());
        // The opened notification's screen is started from the application context, so it is read
        // from the application's shadow, not the activity's.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a push about a show opens that show's ticket screen and is not counted
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, "新票上架")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"extras\":{\"showSid\":\"s1\",\"showName\":\"话剧《雷雨》\"}}"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderTicketActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("s1", ((Show) opened.getSerializableExtra("show")).sid);
        assertEquals("1", tip.getText().toString());

        // pulling the order list clears the badge
        ((zrc.widget.ZrcListView) tab(main, UserBaseActivity.ORDER_TAB_POSITION).getView().findViewById(R.id.listview)).refresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void aPopUpPushShowsItsTextInADialogOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "演出改期通知")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"extras\":{\"msgId\":\"m1\",\"isPop\":\"true\"}}");
        // isPop "true" in the extras turns the alert text into a dialog instead of only a
        // notification.
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("演出改期通知", ((TextView) dialog.findViewById(R.id.tv_bottom_str)).getText().toString());
        // Confirming closes the dialog before the same message is sent again.
        dialog.findViewById(R.id.btn_sure).performClick();

        // the same message again, and the main screen opened anew: no second pop-up
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The same msgId sent again and a fresh main screen show no second dialog, so exactly one
        // was shown in this test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void orderTabAsksToLogInThenListsTheUsersOrders() throws Exception {
        // The controller is kept so the activity can be cycled after logging in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, orderTab()).setup();
        MainActivity main = controller.get();
        // Logged out, the order tab shows its no-login layout, whose button starts LoginActivity.
        View orders = tab(main, UserBaseActivity.ORDER_TAB_POSITION).getView();
        assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_no_login).getVisibility());
        orders.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logged in on the log-in screen, with one order placed; back on the main screen
        logIn("13700000101");
        String orderSid = placeOrder();
        controller.pause().stop().restart().start().resume();
        final ListView list = (ListView) orders.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals(View.GONE, orders.findViewById(R.id.layout_no_login).getVisibility());
        // The first data row after the headers must be the order just placed.
        assertEquals(orderSid, ((Order) list.getAdapter().getItem(list.getHeaderViewsCount())).sid);
    }

    @Test
    public void appointmentTabListsTheChosenCitysShowsAndItsTitleChoosesTheCitySearchesAndOpensLiveRequests() throws Exception {
        // The server's city list is fetched and its first entry chosen before the activity starts,
        // so the title reads 上海 and both lists load for "shanghai".
        List<City> cities = com.alibaba.fastjson.JSON.parseArray(api("city/list", "").getString("data"), City.class);
        ((UserApplication) app).setChosenCity(cities.get(0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, 0).getView();
        assertEquals("上海", ((TextView) home.findViewById(R.id.tv_title_left)).getText().toString());
        ListView list = (ListView) home.findViewById(R.id.listview);
        // Tab 1's list is the 淘票 list, filled from the post-ticket search for the same city.
        ListView discovery = (ListView) tab(main, 1).getView().findViewById(R.id.listview);
        // Both lists must match the server's names for the city, in the same order.
        await(() -> names(list).equals(serverNames("show/listByKeyword", "shanghai"))
                && names(discovery).equals(serverNames("show/listByKeywordForPostTicket", "shanghai")));
        // Tapping the first show row starts OrderTicketActivity with that Show as the "show"
        // extra.
        list.getAdapter().getView(0, null, list).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderTicketActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(names(list).get(0), ((Show) show.getSerializableExtra("show")).name);

        // the city chooser answers 北京: this tab and the 淘票 list reload for it
        home.findViewById(R.id.layout_title_left).performClick();
        // The chooser is started for a result; receiveResult hands back the second city, which
        // retitles the tab and reloads both lists.
        Intent choose = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), choose.getComponent().getClassName());
        shadowOf(main).receiveResult(choose, android.app.Activity.RESULT_OK, new Intent().putExtra("city", cities.get(1)));
        assertEquals("北京", ((TextView) home.findViewById(R.id.tv_title_left)).getText().toString());
        await(() -> names(list).equals(serverNames("show/listByKeyword", "beijing"))
                && names(discovery).equals(serverNames("show/listByKeywordForPostTicket", "beijing")));

        // The title's centre opens search and its right side opens the live screen.
        home.findViewById(R.id.layout_title_center).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.layout_title_right).performClick();
        assertEquals(LiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Intent that opens the main screen on the order tab.
     */
    private Intent orderTab() {
        return new Intent(app, MainActivity.class).putExtra("position", UserBaseActivity.ORDER_TAB_POSITION);
    }

    /**
     * Adapter positions include header and footer rows, so only those between are read: one
     * header, three shows and one footer give a count of five and positions one to three.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((Show) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Show names in the order the server's "data" array lists them for a city code, to compare
     * with the screen's lists.
     */
    private static List<String> serverNames(String path, String cityCode) throws Exception {
        List<String> names = new ArrayList<>();
        for (Object show : api(path, "cityCode=" + cityCode).getJSONArray("data")) {
            names.add(((com.alibaba.fastjson.JSONObject) show).getString("name"));
        }
        return names;
    }

    /** The logged-in user asks for a ticket of show s1 (as the request-ticket screen would). */
    private String placeOrder() throws Exception {
        // Answers the new order's sid, read from data.orderSid.
        return api("order/requestTicket", "ticketSid=t1&markup=0&ticketQuantity=1").getJSONObject("data").getString("orderSid");
    }
}
