/*
 * Robolectric tests drive the on-site request flow against the server: the show list, the request
 * screen, the radar that waits for sellers, the seller list, and the live pay screen. The server's
 * clock is moved with serverTest calls, which decide when sellers answer. The app's own timers are
 * moved separately by idling the main looper. A test that moves the server clock backwards
 * restores it in finally, so later tests see the clock as it was. Login, order lookup and address
 * saving come from AppointmentTest's helpers.
 */
package cn.nortedex.user.modules.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.model.Schedule;
import cn.nortedex.user.modules.live.activity.LiveActivity;
import cn.nortedex.user.modules.live.activity.LiveChooseBrokerActivity;
import cn.nortedex.user.modules.live.activity.LiveOrderTicketActivity;
import cn.nortedex.user.modules.live.activity.LivePayActivity;
import cn.nortedex.user.modules.live.activity.LiveRadarActivity;
import cn.nortedex.user.modules.live.model.Broker;
import cn.nortedex.user.modules.live.ui.RadarView;
import cn.nortedex.user.modules.live.response.LiveDetailResponse;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.modules.appointment.AppointmentTest.logInNewUser;
import static cn.nortedex.user.modules.appointment.AppointmentTest.order;
import static cn.nortedex.user.modules.appointment.AppointmentTest.saveAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking for tickets on site: the shows, the request, the radar wait for nearby sellers, choosing one
 * and paying face to face, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	@Before
	public void runTasksAtOnce() {
		// Each AsyncTask's background work runs on the thread that calls execute, so requests
		// complete without a worker thread; posted results still need the looper idled or await.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void wait(int seconds) {
		// Runs the main looper's delayed tasks due within the given span, moving the app's
		// countdowns forward without real waiting.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	private static Intent next(Activity a) {
		// Consumes the started intent, so a later call sees only an intent started after it.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Tier t6 of show s3 as the on-site request screen has it from show/viewForLive. */
	private static Schedule.Ticket ticket() throws Exception {
		// Parses the data field as the request screen does and takes the first schedule's first
		// ticket; an empty list throws.
		return JSON.parseObject(api("show/viewForLive", "showSid=s3").getString("data"), LiveDetailResponse.DataEntity.class)
				.scheduleList.get(0).ticketList.get(0);
	}

	/** An on-site request for two t6 tickets, as the request screen makes it. */
	private static Intent radarIntent() throws Exception {
		// The request is created on the server here, with orderType 2 and a message, because the
		// radar screen is built directly and does not send it. Its intent carries the same ticket,
		// a position of 2 and the same message.
		api("order/enquiry", "ticketSid=t6&ticketQuantity=2&orderType=2&userLeaveMessage=东门见");
		return new Intent(RuntimeEnvironment.getApplication(), LiveRadarActivity.class).putExtra("ticket", ticket())
				.putExtra("position", 2).putExtra("message", "东门见");
	}

	@Test
	public void liveShowsListOpensTheRequestScreen() throws Exception {
		LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
		// The show list opens a promise dialog on start, showing the promise_live string.
		assertEquals(a.getString(R.string.promise_live), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_promise)).getText());
		final ListView list = (ListView) a.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		int first = list.getHeaderViewsCount();
		assertEquals(1, list.getAdapter().getCount() - first); // the on-site shows of Shanghai
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("话剧《雷雨》", ((TextView) row.findViewById(R.id.tv_event_title)).getText());
		row.performClick();
		Intent intent = next(a);
		assertEquals(LiveOrderTicketActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("s1", ((Show) intent.getSerializableExtra("show")).sid);

		// Rebuilt after setup, the screen must still have exactly one child in its container.
		a = Robolectric.buildActivity(LiveActivity.class).setup().recreate().get(); // made anew, it shows one list
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_container)).getChildCount());
	}

	@Test
	public void requestOnSiteAsksToLogInThenStartsTheRadar() throws Exception {
		Show show = new Show(); // as the live banner gives it
		show.sid = "s3";
		show.name = "德云社相声专场";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveOrderTicketActivity.class).putExtra("show", show);
		final LiveOrderTicketActivity a = Robolectric.buildActivity(LiveOrderTicketActivity.class, intent).setup().get();
		await(() -> a.findViewById(R.id.btn_sure).getVisibility() == View.VISIBLE);
		assertEquals("德云社相声专场 北京展览馆剧场 ￥280起", text(a, R.id.tv_event_title) + " " + text(a, R.id.tv_event_place) + " "
				+ text(a, R.id.tv_start_price) + text(a, R.id.tv_start_price_tail));
		a.findViewById(R.id.btn_sure).performClick();
		// Without a login, the button only starts the login screen.
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

		logInNewUser();
		a.findViewById(R.id.btn_sure).performClick();
		// Once logged in, the same button sends the request, starts the radar and finishes the
		// screen.
		await(() -> a.isFinishing());
		Intent radar = next(a);
		assertEquals(LiveRadarActivity.class.getName(), radar.getComponent().getClassName());
		Schedule.Ticket ticket = (Schedule.Ticket) radar.getSerializableExtra("ticket");
		// This path passes position 1, while radarIntent passes 2.
		assertEquals("t6 德云社相声专场 1", ticket.ticketSid + " " + ticket.showName + " " + radar.getIntExtra("position", 0));
		// Right after the request, the server counts no sellers yet.
		assertEquals(0, api("order/getTicketStatus", "ticketSid=t6&isLast=false").getJSONObject("data").getIntValue("brokerNum"));
	}

	@Test
	public void radarShowsSellersAsTheyAnswerThenOffersThem() throws Exception {
		logInNewUser();
		final LiveRadarActivity a = Robolectric.buildActivity(LiveRadarActivity.class, radarIntent()).setup().get();
		assertEquals("正在为您寻找附近的卖家，", text(a, R.id.tv_tip));

		// A 7000 ms server advance brings two answers; the app's looper then runs 20 seconds so
		// the radar polls and the countdown shows a value starting "02:".
		serverTest("clock?advance=7000"); // two sellers have answered
		wait(20);
		await(() -> text(a, R.id.tv_tip).equals("已为您筛选到2位卖家"));
		assertTrue(text(a, R.id.tv_last_time).startsWith("02:"));

		serverTest("clock?advance=4000"); // and the third
		wait(10);
		// After 4000 ms more, the third answer makes the radar finish and open the seller list
		// with three sellers, the same position and the same message.
		await(() -> a.isFinishing());
		Intent choose = next(a);
		assertEquals(LiveChooseBrokerActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(3, ((List<?>) choose.getSerializableExtra("data")).size());
		assertEquals("2 东门见", choose.getIntExtra("position", 0) + " " + choose.getStringExtra("message"));
	}

	@Test
	public void noSellerInThreeMinutesOffersToAskAgain() throws Exception {
		logInNewUser();
		Intent intent = radarIntent();
		serverTest("clock?advance=-60000"); // no seller answers while the radar runs
		try {
			final LiveRadarActivity a = Robolectric.buildActivity(LiveRadarActivity.class, intent).setup().get();
			// 181 seconds passes the three-minute window, so the reload row appears while the
			// screen stays open.
			wait(181);
			await(() -> a.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
			assertFalse(a.isFinishing());

			a.findViewById(R.id.iv_reload).performClick(); // asks again, twice before the answer
			a.findViewById(R.id.iv_reload).performClick();
			await(() -> a.findViewById(R.id.layout_reload).getVisibility() == View.GONE);
			assertEquals("正在为您寻找附近的卖家，", text(a, R.id.tv_tip));
			assertTrue(text(a, R.id.tv_last_time).startsWith("02:5"));
			Thread.sleep(500); // the second answer
			ShadowLooper.idleMainLooper();
			// The countdown shows mm:ss, so an "00:" prefix lets LocalTime parse it; for example
			// "02:57" gives 177 seconds.
			int left = LocalTime.parse("00:" + text(a, R.id.tv_last_time)).toSecondOfDay();
			wait(10);
			// One countdown: ten ticks, or nine where the animations' frames have pushed the clock past
			// the ticks' times (each tick is queued a second after the last one ran); two would give twenty.
			int gone = left - LocalTime.parse("00:" + text(a, R.id.tv_last_time)).toSecondOfDay();
			// The message carries the measured count, so a failure shows it.
			assertTrue(gone + " ticks", gone == 10 || gone == 9);
		} finally {
			serverTest("clock?advance=60000");
		}
	}

	@Test
	public void aRadarMadeInCodeTakesItsSizeFromItsLayout() {
		RadarView radar = new RadarView(RuntimeEnvironment.getApplication());
		// A 300 by 300 layout puts the centre at (150, 150), the point that distances are measured
		// from.
		radar.layout(0, 0, 300, 300);
		radar.startSearch();
		radar.addPoint();
		ViewGroup.MarginLayoutParams point = (ViewGroup.MarginLayoutParams) ((ViewGroup) radar.getChildAt(1)).getChildAt(0).getLayoutParams();
		double fromCentre = Math.hypot(point.leftMargin + 8 - 150, point.topMargin + 8 - 150); // a point is 8dp across its radius
		// The point's centre must fall within this ring around the radar's centre; the message
		// carries the distance.
		assertTrue(fromCentre + "", fromCentre >= 9 && fromCentre <= 143);

		radar.layout(0, 0, 20, 20); // smaller than a point's range
		radar.addPoint();
		// A point is still added when the view is too small, so the count reaches 2 without an
		// exception.
		assertEquals(2, radar.getCurrentPointsNumber());
	}

	@Test
	public void cancellingTheRadarEndsTheRequest() throws Exception {
		logInNewUser();
		final LiveRadarActivity a = Robolectric.buildActivity(LiveRadarActivity.class, radarIntent()).setup().get();
		// The title's right-hand button asks for confirmation; its cancel button confirms,
		// finishes the radar and ends the request on the server.
		a.findViewById(R.id.layout_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // 确认取消
		assertTrue(a.isFinishing());
		await(() -> "求票已结束，请重新求票".equals(api("order/getTicketStatus", "ticketSid=t6&isLast=false").getString("message")));
	}

	/** The request screen's way to the seller list: a request that all three nearby sellers answered. */
	private static Intent chooseIntent() throws Exception {
		Intent radar = radarIntent();
		// 7000 ms brings two answers and 4000 ms the third, so advancing 11000 ms at once gives
		// all three before the broker list is read.
		serverTest("clock?advance=11000");
		List<Broker> brokers = JSON.parseArray(api("order/getTicketStatus", "ticketSid=t6&isLast=false")
				.getJSONObject("data").getString("brokers"), Broker.class);
		// Copying the radar intent keeps its ticket, position and message; only the target class
		// and the broker list change.
		return new Intent(radar).setClass(RuntimeEnvironment.getApplication(), LiveChooseBrokerActivity.class)
				.putExtra("data", (Serializable) brokers);
	}

	@Test
	public void choosingASellerMakesAFaceToFaceOrder() throws Exception {
		logInNewUser();
		ActivityController<LiveChooseBrokerActivity> screen = Robolectric.buildActivity(LiveChooseBrokerActivity.class, chooseIntent()).setup();
		final LiveChooseBrokerActivity a = screen.get();
		assertEquals("德云社相声专场 票面价 ￥280 已有3位卖家抢单，请于3分钟内选择支付", text(a, R.id.tv_show_name) + " "
				+ text(a, R.id.tv_ticket_price) + " " + text(a, R.id.tv_tip));
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.layout_container);
		// The row at index 1 is checked for its name, price and seat, while the choice below uses
		// the row at index 0.
		assertEquals("李 ￥280 座位号：8排3座", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_broker_name)).getText() + " "
				+ ((TextView) rows.getChildAt(1).findViewById(R.id.tv_price)).getText() + " "
				+ ((TextView) rows.getChildAt(1).findViewById(R.id.tv_seat)).getText());

		// Choosing the first seller creates the order, finishes the list and starts the pay screen
		// with the order.
		rows.getChildAt(0).findViewById(R.id.iv_choose_him).performClick();
		await(() -> a.isFinishing());
		Intent pay = next(a);
		assertEquals(LivePayActivity.class.getName(), pay.getComponent().getClassName());
		Order order = order(((Order) pay.getSerializableExtra("order")).sid);
		// The order's fields are joined into one string, so a single assertion reports every field
		// that differs.
		assertEquals("2 PAYING FACETOFACE 25200 2 东门见", order.orderType + " " + order.orderStatus + " " + order.tradeType + " "
				+ order.bidding + " " + order.ticketQuantity + " " + order.userLeaveMessage);

		// the closed list's three minutes end no request asked for after the order
		screen.pause().stop().destroy();
		// A second request, sent after the list screen is destroyed, is then given the full 180
		// seconds and a short real sleep before its status code is read.
		api("order/enquiry", "ticketSid=t6&ticketQuantity=1&orderType=2");
		wait(180);
		Thread.sleep(500);
		assertEquals("2000", api("order/getTicketStatus", "ticketSid=t6&isLast=false").getString("code"));
	}

	@Test
	public void notChoosingInThreeMinutesEndsTheRequest() throws Exception {
		logInNewUser();
		final LiveChooseBrokerActivity a = Robolectric.buildActivity(LiveChooseBrokerActivity.class, chooseIntent()).setup().get();
		// Three minutes without a choice bring up the timeout dialog, and the server ends the
		// request.
		wait(180);
		Dialog timeout = ShadowDialog.getLatestDialog();
		assertEquals("选择超时，请重新求票", ((TextView) timeout.findViewById(R.id.tv_top_str)).getText());
		await(() -> "求票已结束，请重新求票".equals(api("order/getTicketStatus", "ticketSid=t6&isLast=false").getString("message")));
		// The dialog's confirm button finishes the seller list.
		timeout.findViewById(R.id.btn_sure).performClick();
		assertTrue(a.isFinishing());
	}

	/** A live order with seller b1 and a face-to-face contact on file; opened as the seller list does. */
	private static LivePayActivity openLivePay() throws Exception {
		// A face-to-face contact is saved first. chooseIntent is called only for its effect on the
		// server, the three answers, and its intent is discarded.
		saveAddress("FACETOFACE");
		chooseIntent();
		Order order = new Order();
		// The order is created directly with seller b1, a quote of 25200 and two tickets.
		order.sid = api("order/createEnquiryOrder", "ticketSid=t6&brokerSid=b1&quotePrice=25200&ticketQuantity=2")
				.getJSONObject("data").getString("orderSid");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePayActivity.class).putExtra("order", order);
		final LivePayActivity a = Robolectric.buildActivity(LivePayActivity.class, intent).setup().get();
		// The trade-type row becomes visible once the order has loaded, so it marks the screen as
		// ready.
		await(() -> a.findViewById(R.id.layout_trade_type).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void payingFaceToFaceByWeChatGoesToOrders() throws Exception {
		logInNewUser();
		LivePayActivity a = openLivePay();
		CustomRadioButton express = (CustomRadioButton) a.findViewById(R.id.radioButtonOne);
		// Clicking the express option still leaves face to face checked, with the saved contact
		// and a price of ￥504.
		express.performClick();
		assertTrue(((CustomRadioButton) a.findViewById(R.id.radioButtonTwo)).isChecked());
		assertEquals("张三  先生 13512345678 ￥504", text(a, R.id.tv_receiver_name) + " " + text(a, R.id.tv_receiver_phone) + " "
				+ text(a, R.id.tv_price));

		a.findViewById(R.id.layout_wechat).performClick();
		// The WeChat entry screen is started through the application context, not the pay screen,
		// so that is where its intent is read.
		WXAPIFactory.setNextPaymentMadeForTest();
		a.findViewById(R.id.layout_bottom_right).performClick();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Only create is run on the entry screen; idling the looper then delivers the answer,
		// which toasts success and sends the pay screen to MainActivity.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
		ShadowLooper.idleMainLooper();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void cancellingTheLiveOrderClosesIt() throws Exception {
		logInNewUser();
		final LivePayActivity a = openLivePay();
		a.findViewById(R.id.layout_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // 确认取消
		await(() -> a.isFinishing());
		// After cancelling, the first order in listAll must be CLOSED.
		JSONObject order = api("order/listAll", "").getJSONArray("data").getJSONObject(0);
		assertEquals("CLOSED", order.getString("orderStatus"));
	}
}
