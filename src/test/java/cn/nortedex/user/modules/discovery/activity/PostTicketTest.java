/*
 * Robolectric tests walk the purchase of a posted ticket through its screens against the server
 * that ServerTestUtil reaches. Each screen is built from the intent the previous screen started,
 * and await polls until asynchronous loads have filled the views. Results are checked in three
 * places: texts on screen, the intents that were started, and order records read back with api
 * calls. Login is global state set by logIn, so a test that acts as two users must log back in
 * before touching the first user's screens. The static helpers at the end build the buy and
 * confirm screens, save addresses, find dialogs and gather visible texts.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.discovery.response.PayInfoResponse;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.map.OrderDetailofMapActivity;
import cn.nortedex.user.modules.mine.activity.ModifyReceiverActivity;
import cn.nortedex.user.modules.order.adapter.OrderAdapter;
import cn.nortedex.user.modules.photo.PhotoActivity;
import cn.nortedex.user.ui.UserEditText;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a posted ticket (淘票): choose it, see the show, confirm delivery and receiver, pay or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class PostTicketTest {

	@Before
	public void payTasksRunAtOnce() {
		// Each AsyncTask's background work runs on the thread that calls execute, so no real
		// worker thread is involved; results that are posted to the main looper still need await.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void ticketChosenFromTheListGoesToTheConfirmScreen() throws Exception {
		// Each test logs in with its own number, so the orders and addresses it makes belong to a
		// different user from those of the other tests.
		logIn("13400000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The list sits in the pager's second page (index 1), reached through the
		// FragmentPagerAdapter's fragment; the casts fail if the pager uses a different adapter
		// type.
		ListView list = (ListView) ((android.support.v4.app.FragmentPagerAdapter) ((android.support.v4.view.ViewPager) main
				.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView().findViewById(R.id.listview);
		// The list has loaded once the adapter holds more rows than header views, that is, at
		// least one show.
		await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The loop starts past the header rows because those are not Show items; every row with
		// the matching name is clicked, and if none matches, open finds no started intent and
		// fails.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if ("新年演唱会".equals(((Show) list.getAdapter().getItem(i)).name)) {
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
		// open consumes the started intent and checks its target; loaded then waits until the
		// confirm button becomes visible, which marks the prices as loaded.
		DiscoveryOrderTicketActivity buy = loaded(open(main, DiscoveryOrderTicketActivity.class));
		assertEquals("工人体育馆", text(buy, R.id.tv_show_venue));
		// texts joins every shown TextView with " | ", so this substring requires three adjacent
		// visible texts in exactly this order.
		assertTrue(texts(buy.findViewById(R.id.layout_container)).contains("500 | 480 | 内场"));

		// findViewWithTag matches the Integer tag 1 by equals, so this finds the first view in the
		// container tagged with that value.
		buy.findViewById(R.id.layout_container).findViewWithTag(1).performClick();
		assertTrue(((CustomRadioButton) buy.findViewById(R.id.rb_seat_connect)).isChecked());
		buy.findViewById(R.id.btn_sure).performClick();
		// The next screen starts asynchronously; peek waits for it without consuming it, leaving
		// it for open.
		await(() -> shadowOf(buy).peekNextStartedActivity() != null);
		DiscoveryOrderActivity confirm = open(buy, DiscoveryOrderActivity.class);
		assertTrue(texts(confirm.findViewById(R.id.layout_order_detail)).contains("是否连座： | 连座"));
		assertEquals("￥1010", text(confirm, R.id.tv_price));
		assertFalse(confirm.findViewById(R.id.layout_bottom_right).isEnabled());
	}

	@Test
	public void tooFewTicketsOfferTheRequestTicketScreen() throws Exception {
		logIn("13400000002");
		DiscoveryOrderTicketActivity buy = loaded(EventTest.fromBanner(DiscoveryOrderTicketActivity.class).get());
		assertEquals("话剧《雷雨》", text(buy, R.id.tv_show_name));
		assertTrue(text(buy, R.id.tv_bottom_statement).endsWith("起  票面￥180"));
		// Four presses of the tag-1 control come before confirm, which must then bring up the
		// dialog checked below.
		for (int i = 0; i < 4; i++) {
			buy.findViewById(R.id.layout_container).findViewWithTag(1).performClick();
		}
		buy.findViewById(R.id.btn_sure).performClick();
		Dialog dialog = dialogWith("您选择的商品暂无库存");
		dialog.findViewById(R.id.btn_cancel).performClick();
		// The dialog's cancel button starts MainActivity with a position extra of 0 and finishes
		// the buy screen; the default of -1 makes a missing extra fail the check.
		Intent next = shadowOf(buy).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("position", -1));
		assertTrue(buy.isFinishing());
	}

	@Test
	public void showDetailTellsTimesPlaceAndSeatMap() throws Exception {
		// buyScreen needs no login, so this test runs as whatever user is current.
		DiscoveryOrderTicketActivity buy = loaded(buyScreen("s1", "话剧《雷雨》"));
		buy.findViewById(R.id.layout_show_detail).performClick();
		DiscoveryShowDetailActivity detail = open(buy, DiscoveryShowDetailActivity.class);
		// The title's right-hand view becomes visible only after the detail has loaded, so it is
		// used as the ready signal.
		await(() -> detail.findViewById(R.id.layout_title_right).getVisibility() == View.VISIBLE);
		assertEquals("话剧《雷雨》", text(detail, R.id.tv_show_name));
		assertEquals("上海大剧院", text(detail, R.id.tv_event_place));

		detail.findViewById(R.id.layout_time).performClick();
		// The expected dialog text is the time row's text with each comma turned into a line
		// break, after the title and separator; for example "a,b" must appear as "a\nb".
		dialogWith("演出时间 | " + text(detail, R.id.tv_event_time).replace(",", "\n"));
		detail.findViewById(R.id.layout_place).performClick();
		// getNextStartedActivity consumes the map intent here, so the next read sees only the seat
		// map intent.
		assertEquals(OrderDetailofMapActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(detail.findViewById(R.id.iv_seat_location).isShown());
		detail.findViewById(R.id.iv_seat_location).performClick();
		Intent seatMap = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), seatMap.getComponent().getClassName());
		// The seat map's image URL ends with a path built from the show's sid, s1.
		assertTrue(seatMap.getStringArrayListExtra("data").get(0).endsWith("/user-api/img/seat/s1.png"));
	}

	@Test
	public void aPriceCellReusedForAPriceWithoutTailShowsNoTail() throws Exception {
		DiscoveryOrderTicketActivity buy = loaded(buyScreen("s1", "话剧《雷雨》"));
		// The price list is found by position: the second child of the container's second child. A
		// change in layout order breaks this lookup.
		AdapterView<?> prices = (AdapterView<?>) ((ViewGroup) ((ViewGroup) buy.findViewById(R.id.layout_container)).getChildAt(1)).getChildAt(1);
		View vip = prices.getAdapter().getView(1, null, prices);
		assertEquals("VIP", ((TextView) vip.findViewById(R.id.tv_tail)).getText().toString());
		// Passing the VIP cell as convertView makes the adapter rebind it for position 0; the tail
		// must be cleared to an empty string rather than keep "VIP".
		View reused = prices.getAdapter().getView(0, vip, prices);
		assertEquals("", ((TextView) reused.findViewById(R.id.tv_tail)).getText().toString());
	}

	@Test
	public void orderConfirmedFaceToFaceWithAContactWrittenForItWaitsForPayment() throws Exception {
		logIn("13400000003");
		// An express address is saved before the confirm screen opens, so the screen fills the
		// receiver from it.
		address(EXPRESS);
		DiscoveryOrderActivity confirm = confirmScreen("s4", "新年演唱会");
		assertEquals("张三  先生", text(confirm, R.id.tv_receiver_name));
		assertEquals("北京市 北京市 朝阳区 建国路1号", text(confirm, R.id.tv_receiver_address));
		assertEquals("￥510", text(confirm, R.id.tv_price));

		// Choosing face to face drops the price from ￥510 to ￥500; the saved express address gives
		// no face-to-face contact, so the bottom button stays disabled.
		confirm.findViewById(R.id.radioButtonTwo).performClick();
		assertEquals("￥500", text(confirm, R.id.tv_price));
		assertEquals("请准确填写联系方式", text(confirm, R.id.tv_receiver_no_data));
		assertFalse(confirm.findViewById(R.id.layout_bottom_right).isEnabled());
		confirm.findViewById(R.id.layout_receiver_info).performClick();
		// Peeking keeps the intent so it can be passed to receiveResult later; open then consumes
		// it.
		Intent toReceiver = shadowOf(confirm).peekNextStartedActivity();
		ModifyReceiverActivity receiver = open(confirm, ModifyReceiverActivity.class);
		((UserEditText) receiver.findViewById(R.id.edit_receiver_name)).getEditText().setText("王五");
		((UserEditText) receiver.findViewById(R.id.edit_receiver_phone)).getEditText().setText("13400000997");
		receiver.findViewById(R.id.layout_title_right).performClick();
		await(receiver::isFinishing);
		// Robolectric does not return results between separately built activities, so the receiver
		// screen's result code and intent are handed to the confirm screen by hand as the reply to
		// toReceiver.
		shadowOf(confirm).receiveResult(toReceiver, shadowOf(receiver).getResultCode(), shadowOf(receiver).getResultIntent());
		assertEquals("王五  先生", text(confirm, R.id.tv_receiver_name));

		confirm.findViewById(R.id.layout_bottom_right).performClick();
		await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		// The confirm screen sets RESULT_OK on itself before it starts the pay screen.
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		DiscoveryPayActivity pay = open(confirm, DiscoveryPayActivity.class);
		assertEquals("￥500", text(pay, R.id.tv_price));
		PayInfoResponse.PayInfo info = (PayInfoResponse.PayInfo) pay.getIntent().getSerializableExtra("data");
		assertTrue(texts(pay.findViewById(R.id.view_order_info)).contains(info.orderCode));

		JSONObject order = api("order/viewInfo", "orderSid=" + info.orderSid).getJSONObject("data").getJSONObject("order");
		assertEquals("PAYING", order.getString("orderStatus"));
		assertEquals("FACETOFACE", order.getString("tradeType"));
		assertEquals("王五", order.getString("receiver"));
		// totalPrice is stored in hundredths: ￥500 × 100 = 50000.
		assertEquals(50000, order.getLongValue("totalPrice"));
	}

	@Test
	public void payFromTheOrderListTellsOfSuccessOnlyForAPaymentMade() throws Exception {
		logIn("13400000004");
		String express = address(EXPRESS);
		// The order is made through the API rather than the screens: first a purchase returns a
		// listing sid, then createOrder turns it into an express order.
		String postTicketSid = api("postTicket/purchase", "ticketSid=t7&quantity=1&isSequential=false").getJSONObject("data").getString("postTicketSid");
		String orderSid = api("postTicket/createOrder", "postTicketSid=" + postTicketSid + "&quantity=1&isSequential=false&tradeType=EXPRESS"
				+ "&deliveryAddressSid=" + express).getJSONObject("data").getString("orderSid");
		// The position extra opens MainActivity directly on the order tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("position", UserBaseActivity.ORDER_TAB_POSITION)).setup().get();
		ListView orders = orderList(main.getWindow().getDecorView());
		await(() -> orders.getAdapter().getCount() > orders.getHeaderViewsCount());
		for (int i = orders.getHeaderViewsCount(); i < orders.getAdapter().getCount(); i++) {
			if (orderSid.equals(((Order) orders.getAdapter().getItem(i)).sid)) {
				// Only the row whose Order sid matches the order made above has its action button
				// clicked.
				orders.getAdapter().getView(i, null, orders).findViewById(R.id.btn_order_action).performClick();
			}
		}
		DiscoveryPayActivity pay = open(main, DiscoveryPayActivity.class);
		assertEquals("￥510", text(pay, R.id.tv_price));

		pay.findViewById(R.id.layout_bottom_right).performClick();
		// The first attempt must toast the unfinished-payment message and leave the pay screen
		// open.
		await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		PayTask.setNextPaymentMadeForTest();
		// After setNextPaymentMadeForTest, the second attempt must toast success, return to the
		// order tab and finish.
		pay.findViewById(R.id.layout_bottom_right).performClick();
		await(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(UserBaseActivity.ORDER_TAB_POSITION, next.getIntExtra("position", -1));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void listingGoneMeanwhileIsReplacedAndTheOrderCanBeCancelled() throws Exception {
		logIn("13400000005");
		address(EXPRESS);
		DiscoveryOrderActivity confirm = confirmScreen("s1", "话剧《雷雨》");
		// This is the sid of the listing the first user's confirm screen holds.
		String chosen = confirm.getIntent().getStringExtra("postTicketSid");
		// another buyer holds the rest of that listing while this one confirms
		logIn("13400000006");
		String face = address(FACE);
		List<String> held = new ArrayList<>();
		String found;
		// The second user keeps buying the same ticket while the server returns the first user's
		// listing, ordering each one face to face. The loop ends when a different listing comes
		// back, so held covers that listing's whole stock; it never ends if the server keeps
		// returning the same sid.
		while ((found = api("postTicket/purchase", "ticketSid=t1&quantity=1&isSequential=false").getJSONObject("data").getString("postTicketSid")).equals(chosen)) {
			held.add(api("postTicket/createOrder", "postTicketSid=" + found + "&quantity=1&isSequential=false&tradeType=FACETOFACE&deliveryAddressSid=" + face)
					.getJSONObject("data").getString("orderSid"));
		}
		logIn("13400000005");
		// Submitting calls the server as the current user, so the first user must be logged in
		// again.
		confirm.findViewById(R.id.layout_bottom_right).performClick();
		await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
		// The second user's held orders are closed again before the first user's pay screen opens.
		logIn("13400000006");
		for (String orderSid : held) {
			api("order/closeOrder", "orderSid=" + orderSid);
		}
		logIn("13400000005");

		DiscoveryPayActivity pay = open(confirm, DiscoveryPayActivity.class);
		PayInfoResponse.PayInfo info = (PayInfoResponse.PayInfo) pay.getIntent().getSerializableExtra("data");
		// The pay screen's price extra must differ from info.postingPrice, which belongs to the
		// replacement listing.
		assertTrue(info.postingPrice != pay.getIntent().getLongExtra("price", 0));
		// The dialog names the price in yuan by integer division: a postingPrice of 18000 shows as
		// 180.
		Dialog dialog = dialogWith("已为您智能匹配到新的现票，最低票价为" + info.postingPrice / 100 + "元");
		dialog.findViewById(R.id.btn_cancel).performClick();
		await(pay::isFinishing);
		// Cancelling from the dialog finishes the pay screen and leaves the order CLOSED on the
		// server.
		assertEquals("CLOSED", api("order/viewInfo", "orderSid=" + info.orderSid).getJSONObject("data").getJSONObject("order").getString("orderStatus"));
	}

	static ListView orderList(View v) {
		// Searches the view tree depth first and returns the first ListView whose adapter is an
		// OrderAdapter.
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof OrderAdapter) {
			return (ListView) v;
		}
		// For a view that is not a ViewGroup the loop condition is false at once, so leaves end
		// the search; null means no match anywhere below.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = orderList(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The buy screen as a 淘票 banner opens it: a show known by sid and name. */
	static DiscoveryOrderTicketActivity buyScreen(String sid, String name) {
		Show show = new Show();
		show.sid = sid;
		show.name = name;
		// Only the sid and name of the Show are set; the screen must load everything else itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveryOrderTicketActivity.class).putExtra("show", show);
		return Robolectric.buildActivity(DiscoveryOrderTicketActivity.class, intent).setup().get();
	}

	static DiscoveryOrderTicketActivity loaded(DiscoveryOrderTicketActivity buy) throws Exception {
		// Waits until the confirm button becomes visible, the point at which these tests take the
		// screen as loaded.
		await(() -> buy.findViewById(R.id.btn_sure).getVisibility() == View.VISIBLE);
		return buy;
	}

	/** One ticket of the show's first price, bought on its buy screen. */
	static DiscoveryOrderActivity confirmScreen(String sid, String name) throws Exception {
		DiscoveryOrderTicketActivity buy = loaded(buyScreen(sid, name));
		// Nothing is chosen before confirm, so the order uses the screen's default choice.
		buy.findViewById(R.id.btn_sure).performClick();
		await(() -> shadowOf(buy).peekNextStartedActivity() != null);
		return open(buy, DiscoveryOrderActivity.class);
	}

	/**
	 * A form body for deliveryAddress/save: the express form carries a full address, and FACE
	 * carries a contact only.
	 */
	static final String EXPRESS = "tradeType=EXPRESS&username=张三&userCellphone=13400000999&title=先生"
			+ "&province=北京市&city=北京市&area=朝阳区&userAddress=建国路1号";
	static final String FACE = "tradeType=FACETOFACE&username=李四&userCellphone=13400000998&title=女士";

	/** Saves an address of the logged-in user; answers its sid. */
	static String address(String form) throws Exception {
		// Returns the sid from the response's data object; a response without data throws here.
		return api("deliveryAddress/save", form).getJSONObject("data").getString("sid");
	}

	/** The dialog showing the text, once it shows. */
	static Dialog dialogWith(String text) throws Exception {
		// Only the latest dialog is checked, so the text is not found if a newer dialog has
		// replaced the one showing it.
		await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Consumes the next started intent, so two calls cannot open the same screen; if nothing
		// was started, the intent is null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen loads as it would when opened.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		// Throws ClassCastException if the id belongs to a view that is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts shown inside a view, joined by " | ". */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// isShown is false if any ancestor is hidden, so hidden texts are skipped; every text gets
		// a trailing separator, so "A" and "B" give "A | B | ".
		if (v instanceof TextView && v.isShown()) b.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

}
