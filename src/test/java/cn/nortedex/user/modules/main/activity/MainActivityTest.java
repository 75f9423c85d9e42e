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
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.user.R;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs, the unread push badge on the 订单 tab, and what that tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    private static Fragment tab(MainActivity main, int position) {
        return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
    }

    @Test
    public void tabsFollowTheTappedButtonThePositionExtraAndMoveToOrder() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("position", 2)).setup();
        MainActivity main = controller.get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());

        main.findViewById(R.id.radioButtonOne).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());

        // a screen that sends the user back with a position, while the main screen lives (singleTask)
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("position", 2));
        assertEquals(2, pager.getCurrentItem());

        // after an order: the order tab, which asks a logged-out user to log in
        app.sendBroadcast(new Intent(BroadCast.MOVE_TO_ORDER));
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushCountsOnTheOrderTabUntilTheOrdersAreRefreshedAndOpeningItOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tip = (TextView) main.findViewById(R.id.tv_tip);
        assertEquals(View.GONE, tip.getVisibility());

        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_ALERT, "您的订单已发货").putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("1", tip.getText().toString());

        // opening the same notification neither counts it again nor needs more than the main screen
        app.sendBroadcast(push.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED));
        ShadowLooper.idleMainLooper();
        assertEquals("1", tip.getText().toString());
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
        ((zrc.widget.ZrcListView) tab(main, 1).getView().findViewById(R.id.listview)).refresh();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void orderTabAsksToLogInThenListsTheUsersOrders() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View orders = tab(main, 1).getView();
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
        assertEquals(orderSid, ((Order) list.getAdapter().getItem(list.getHeaderViewsCount())).sid);
    }

    /** The logged-in user asks for a ticket of show s1 (as the request-ticket screen would). */
    private String placeOrder() throws Exception {
        return api("order/requestTicket", "ticketSid=t1&markup=0&ticketQuantity=1").getJSONObject("data").getString("orderSid");
    }
}
