/*
 * Drives the show-detail, ticket-ordering, quote-choosing, payment and cancel screens end to end,
 * checking both what they show and what the server has recorded. Helpers log in a new phone number
 * per test, create orders straight through the API and move the server's clock, so each screen
 * opens on a known order state. Screens are built with Robolectric and awaited until a view shows
 * that loading is done, because answers arrive off the main thread. AsyncTasks run inline, delays
 * are passed through the main looper, and the slider is driven with raw touch events followed by
 * draws.
 */
package cn.nortedex.user.modules.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.appointment.activity.ChooseBrokerActivity;
import cn.nortedex.user.modules.appointment.activity.CloseOrderActivity;
import cn.nortedex.user.modules.appointment.activity.OrderTicketActivity;
import cn.nortedex.user.modules.appointment.activity.PayActivity;
import cn.nortedex.user.modules.appointment.activity.SetRemarkActivity;
import cn.nortedex.user.modules.appointment.activity.ShowDetailActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.map.OrderDetailofMapActivity;
import cn.nortedex.user.modules.photo.PhotoActivity;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.ui.choose.view.SlideModeView;

import com.alipay.sdk.app.PayTask;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Booking a show (own price or sellers' quotes), choosing a quote, paying and cancelling, against the
 * replacement server. Phones 1350000xxxx.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

	/**
	 * The start point comes from the clock so separate runs against the same server use different
	 * numbers; the value is 0 to 4999 here and goes up by one for each new user.
	 */
	private static int phone = (int) (System.nanoTime() % 5000);

	@Before
	public void runTasksAtOnce() {
		// With the executor replaced by Runnable::run, an AsyncTask's background work runs at once
		// on the calling thread, so its result is ready when execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Logs a new user in: each test has its own orders and addresses on the shared server. */
	public static void logInNewUser() throws Exception {
		// For example, phone 41 becomes 42 and logs in as "13500000042"; %04d pads to four digits
		// so the number always has eleven.
		logIn(String.format("1350000%04d", ++phone));
	}

	/** The user's order as the order list gives it (stamped on receipt, as OrderFragment does). */
	public static Order order(String sid) throws Exception {
		// Scans every order of the logged-in user and returns null when none matches, so callers
		// read fields of an order that must exist.
		for (Object o : api("order/listAll", "").getJSONArray("data")) {
			Order order = JSON.parseObject(o.toString(), Order.class);
			order.startCountTime = System.currentTimeMillis();
			if (order.sid.equals(sid)) {
				return order;
			}
		}
		return null;
	}

	public static void saveAddress(String tradeType) throws Exception {
		// Saves a complete address of the given trade type for the logged-in user; the pay tests
		// read its name and title back on screen.
		api("deliveryAddress/save", "tradeType=" + tradeType + "&username=张三&userCellphone=13512345678&title=先生"
				+ "&province=上海市&city=上海市&area=黄浦区&userAddress=人民大道1号");
	}

	/** A quote-request order on tier t1 with the sellers' quotes of the first 7 s (two sellers). */
	private static String quotedOrder() throws Exception {
		String sid = api("order/enquiry", "ticketSid=t1&ticketQuantity=2&orderType=0&userLeaveMessage=")
				.getJSONObject("data").getString("orderSid");
		// The 7 s passed on the server's clock are what let the two sellers' quotes arrive before
		// the test goes on.
		serverTest("clock?advance=7000");
		return sid;
	}

	private static Intent showIntent(Class<? extends Activity> screen, String sid) {
		Show show = new Show();
		show.sid = sid;
		// Only the sid is filled in; the screen has to load the rest of the show from the server.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("show", show);
	}

	private static Intent orderIntent(Class<? extends Activity> screen, Order order) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order", order);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void wait(int ms) {
		// Runs what the main looper has queued for the given span of looper time, so delayed posts
		// and timers fire without real waiting.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static Intent next(Activity a) {
		// Taking the intent removes it, so a second call returns the next one or null.
		return shadowOf(a).getNextStartedActivity();
	}

	private static OrderTicketActivity openOrderTicket() throws Exception {
		final OrderTicketActivity a = Robolectric.buildActivity(OrderTicketActivity.class,
				showIntent(OrderTicketActivity.class, "s1")).setup().get();
		// The detail layout becomes visible only once the show has loaded, so nothing is tapped
		// before there is data.
		await(() -> a.findViewById(R.id.layout_detail).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Drags the slider's knob to one end, as a finger does, and lets it settle there (its own 250 ms). */
	private static void slide(Activity a, boolean left) throws Exception {
		// The slider is the first child of its container and is found fresh on each call.
		SlideModeView slider = (SlideModeView) ((ViewGroup) a.findViewById(R.id.layout_slide_container)).getChildAt(0);
		float density = a.getResources().getDisplayMetrics().density;
		// Touches land 40 dp in from the chosen end and 42 dp down, scaled by density, so the
		// point matches across screen sizes; left selects naming one's own price, right asking
		// sellers for quotes, as the tests show.
		float x = left ? 40 * density : slider.getWidth() - 40 * density, y = 42 * density;
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up follows the down at the same point 10 ms later, which reads as a tap on that end.
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		// Drawing into an off-screen bitmap makes the view run its draw code, which a test with no
		// window otherwise never calls.
		Canvas canvas = new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888));
		slider.draw(canvas);
		// Thread.sleep passes real time, not looper time, so the second draw sees the 300 ms that
		// cover the knob's 250 ms.
		Thread.sleep(300);
		slider.draw(canvas);
	}

	@Test
	public void showDetailShowsTheShowItsTimesMapAndPosters() throws Exception {
		final ShowDetailActivity a = Robolectric.buildActivity(ShowDetailActivity.class,
				showIntent(ShowDetailActivity.class, "s1").putExtra("data", true)).setup().get();
		await(() -> a.findViewById(R.id.layout_title_right).getVisibility() == View.VISIBLE);
		assertEquals("话剧《雷雨》 ￥180起 上海大剧院 黄浦区人民大道300号", text(a, R.id.tv_event_title) + " " + text(a, R.id.tv_start_price)
				+ text(a, R.id.tv_start_price_tail) + " " + text(a, R.id.tv_show_place) + " " + text(a, R.id.tv_address));

		a.findViewById(R.id.layout_time).performClick();
		String[] times = text(a, R.id.tv_show_time).split(",");
		// The show-time text is comma separated, and the time dialog lists the first two times one
		// per line, so the show needs at least two times.
		assertEquals(times[0] + "\n" + times[1], text(ShadowDialog.getLatestDialog(), R.id.tv_bottom_str));

		a.findViewById(R.id.layout_title_right).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()); // share

		a.findViewById(R.id.layout_place).performClick();
		assertEquals(OrderDetailofMapActivity.class.getName(), next(a).getComponent().getClassName());

		// Builds poster row 1 from the adapter and taps it, which needs no layout pass; the photo
		// screen must open at index 1 with that poster's address second in its list.
		AdapterView<?> posters = find(a.findViewById(R.id.layout_photo), AdapterView.class);
		posters.getAdapter().getView(1, null, posters).performClick();
		Intent photo = next(a);
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(1, photo.getIntExtra("position", 0));
		assertTrue(photo.getStringArrayListExtra("data").get(1).endsWith("/user-api/img/poster/s1b.png"));
	}

	@Test
	public void unknownShowShowsTheServersMessage() throws Exception {
		final ShowDetailActivity a = Robolectric.buildActivity(ShowDetailActivity.class,
				showIntent(ShowDetailActivity.class, "nope")).setup().get();
		// The error view is looked up until it exists, since it appears only after the failed
		// load.
		await(() -> a.findViewById(R.id.tv_error_tip) != null);
		assertEquals("演出不存在", text(a, R.id.tv_error_tip));
	}

	@Test
	public void namingOwnPriceWarnsOnceWhenLowThenSendsTheOffer() throws Exception {
		logInNewUser();
		OrderTicketActivity a = openOrderTicket();
		assertEquals("话剧《雷雨》 上海大剧院 ￥180起", text(a, R.id.tv_event_title) + " " + text(a, R.id.tv_event_place) + " "
				+ text(a, R.id.tv_start_price) + text(a, R.id.tv_start_price_tail));
		slide(a, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The suggested price of ￥160 is lower than the face value of ￥180 and starts with a
		// quantity of one.
		assertEquals("￥160 票面价：￥180 数量：×1", text(dialog, R.id.tv_suggest_price) + " " + text(dialog, R.id.tv_ticket_price)
				+ " " + text(dialog, R.id.tv_ticket_quantity));
		EditText price = ((UserEditText) dialog.findViewById(R.id.edit_price)).getEditText();
		// The empty field is used to check that the done key sends nothing while no price is
		// typed.
		price.onEditorAction(EditorInfo.IME_ACTION_DONE); // nothing typed yet: nothing happens
		// 80% of 160 is 128, so 128 is just at the limit and counts as low.
		price.setText("128"); // not above 80% of the suggested 160
		dialog.findViewById(R.id.btn_sure).performClick();
		assertEquals("您的出价过低，约票成功的概率不高", ShadowToast.getTextOfLatestToast());
		// The first tap on a low price only warns and leaves the dialog open; the repeated tap
		// below sends the same price.
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.btn_sure).performClick();
		assertFalse(dialog.isShowing());
		// Looper time passes first so delayed steps can run before the screen closing is polled.
		wait(600);
		await(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		JSONObject order = api("order/listAll", "").getJSONArray("data").getJSONObject(0);
		// The offer is stored in cents: 128 yuan becomes 12800, and the status shows the order
		// waiting to be taken.
		assertEquals("t1 12800 TAKING", order.getString("ticketSid") + " " + order.getLongValue("bidding") + " " + order.getString("orderStatus"));
	}

	@Test
	public void anOfferTheServerRefusesShowsItsMessage() throws Exception {
		logInNewUser();
		OrderTicketActivity a = openOrderTicket();
		slide(a, true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((UserEditText) dialog.findViewById(R.id.edit_price)).getEditText().setText("90");
		dialog.findViewById(R.id.btn_sure).performClick();
		dialog.findViewById(R.id.btn_sure).performClick();
		wait(600);
		await(() -> "出价过低，请重新出价".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps no order after a refused offer.
		assertTrue(api("order/listAll", "").getJSONArray("data").isEmpty());
	}

	@Test
	public void askingSellersForQuotesSendsTheQuantityAndRemark() throws Exception {
		logInNewUser();
		OrderTicketActivity a = openOrderTicket();
		ViewGroup container = (ViewGroup) a.findViewById(R.id.layout_container);
		// The third ImageView inside the third row is the count's plus, raising the quantity from
		// one to two.
		find(container.getChildAt(2), ImageView.class, 2).performClick(); // the count's plus
		((UserEditText) a.findViewById(R.id.edit_remark)).getEditText().setText("要连座");
		slide(a, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("票面价：￥180 数量：×2 备注：要连座", text(dialog, R.id.tv_ticket_price) + " " + text(dialog, R.id.tv_ticket_quantity)
				+ " " + text(dialog, R.id.tv_remark));
		dialog.findViewById(R.id.btn_sure).performClick();
		// Each poll passes 100 ms of looper time, since the screen closes only after queued work
		// runs.
		await(() -> {
			wait(100);
			return a.isFinishing();
		});
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
		JSONObject order = api("order/listAll", "").getJSONArray("data").getJSONObject(0);
		// An order asking for quotes is flagged as bidding and keeps the quantity and the remark
		// as typed.
		assertEquals("true 2 要连座", order.getBooleanValue("isBidding") + " " + order.getIntValue("ticketQuantity") + " "
				+ order.getString("userLeaveMessage"));
	}

	@Test
	public void threeCancelsInADayFreezeNewRequests() throws Exception {
		logInNewUser();
		// Each request has a seller take it after 4 s of server time and is then closed by the
		// user, making three cancels on the same day.
		for (int i = 0; i < 3; i++) {
			String sid = api("order/requestTicket", "ticketSid=t1&ticketQuantity=1&markup=0").getJSONObject("data").getString("orderSid");
			serverTest("clock?advance=4000"); // a seller takes it
			api("order/closeOrder", "orderSid=" + sid + "&remark=价格不合适");
		}
		OrderTicketActivity a = openOrderTicket();
		slide(a, false);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		final Dialog sending = ShadowDialog.getLatestDialog();
		wait(600);
		// The dialog shown after the tap is awaited closing, since the refusal only arrives after
		// the request returns.
		await(() -> !sending.isShowing());
		assertEquals("一天中取消订单3次，您的账户已被冻结24小时，暂不可发起约票", ShadowToast.getTextOfLatestToast());
		// No screen opens after a refusal, so the user stays on the order screen.
		assertEquals(null, next(a));
	}

	@Test
	public void orderScreenOpensTheShowDetailsAndTheSeatMap() throws Exception {
		OrderTicketActivity a = openOrderTicket();
		a.findViewById(R.id.layout_show_head).performClick();
		Intent detail = next(a);
		assertEquals(ShowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("s1", ((Show) detail.getSerializableExtra("show")).sid);

		// The second row of the container holds the price tiers; the second ImageView of its first
		// tier opens the seat map.
		ViewGroup prices = (ViewGroup) ((ViewGroup) a.findViewById(R.id.layout_container)).getChildAt(1);
		find(prices.getChildAt(0), ImageView.class, 1).performClick();
		Intent photo = next(a);
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("http://user.ticketapp.example/user-api/img/seat/s1.png", photo.getStringArrayListExtra("data").get(0));
	}

	@Test
	public void aLaterScheduleWithTicketsCanBeOrderedWhenTheFirstHasNone() throws Exception {
		logInNewUser();
		final OrderTicketActivity a = Robolectric.buildActivity(OrderTicketActivity.class,
				showIntent(OrderTicketActivity.class, "s2")).setup().get();
		await(() -> a.findViewById(R.id.layout_detail).getVisibility() == View.VISIBLE);
		ViewGroup container = (ViewGroup) a.findViewById(R.id.layout_container);
		// Show s2's first schedule has no tickets, so the second row of the schedule list is
		// tapped and 100 ms of looper time lets the price update.
		find(container.getChildAt(0), AdapterView.class).getChildAt(1).performClick(); // the second schedule
		wait(100);
		slide(a, true);
		// ￥280 is the second schedule's price, which shows that the chosen schedule is the one
		// used.
		assertEquals("票面价：￥280", text(ShadowDialog.getLatestDialog(), R.id.tv_ticket_price));
	}

	@Test
	public void choosingASellersQuoteMakesTheOrderPayable() throws Exception {
		logInNewUser();
		String sid = quotedOrder();
		final ChooseBrokerActivity a = Robolectric.buildActivity(ChooseBrokerActivity.class,
				orderIntent(ChooseBrokerActivity.class, order(sid))).setup().get();
		final ListView brokers = (ListView) a.findViewById(R.id.lv_broker);
		// The list fills once the server's two quotes load.
		await(() -> brokers.getAdapter().getCount() == 2);
		assertEquals("已有 2 位卖家报价，可选择交易 票面价：￥180", text(a, R.id.tv_brokers_title) + " " + text(a, R.id.tv_ticket_price));
		View row = brokers.getAdapter().getView(0, null, brokers);
		// The first row has seller 王 at ￥162 for seat 5排12座, the price being shown in yuan.
		assertEquals("王 ￥162 座位号：5排12座", ((TextView) row.findViewById(R.id.tv_broker_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_price)).getText() + " " + ((TextView) row.findViewById(R.id.tv_seat)).getText());

		row.findViewById(R.id.iv_choose_him).performClick();
		await(() -> a.isFinishing());
		Intent pay = next(a);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(sid, ((Order) pay.getSerializableExtra("order")).sid);
		// The chooser closes with RESULT_OK and opens payment for the same order.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Order order = order(sid);
		// The chosen quote sets the price per ticket in cents, and the total is that price times
		// the quantity: 16200 × 2 = 32400.
		assertEquals("PAYING 16200 32400", order.orderStatus + " " + order.bidding + " " + order.totalPrice);
	}

	@Test
	public void quoteWindowsOverCancelTheOrder() throws Exception {
		logInNewUser();
		String sid = quotedOrder();
		// Three more minutes on the server's clock take the order past its quote window before the
		// screen opens.
		serverTest("clock?advance=180000");
		final ChooseBrokerActivity a = Robolectric.buildActivity(ChooseBrokerActivity.class,
				orderIntent(ChooseBrokerActivity.class, order(sid))).setup().get();
		// One second of looper time lets the screen load the order and show its timeout dialog.
		wait(1000);
		Dialog timeout = ShadowDialog.getLatestDialog();
		assertEquals("订单超时， 已自动取消", text(timeout, R.id.tv_top_str));
		timeout.findViewById(R.id.btn_sure).performClick();
		await(() -> a.isFinishing());
		// Confirming the dialog closes the screen, and the server records the order as cancelled.
		assertEquals("CANCELED", order(sid).orderStatus);
	}

	/** A payable order with the chosen quote of seller b1, and an express address on file. */
	private static String payableOrder() throws Exception {
		// Accepting seller b1's quote of 16200 cents for two tickets makes the order payable, and
		// the express address saved after it is what the pay screen shows.
		String sid = quotedOrder();
		api("order/createEnquiryOrder", "orderSid=" + sid + "&ticketSid=t1&brokerSid=b1&quotePrice=16200&ticketQuantity=2");
		saveAddress("EXPRESS");
		return sid;
	}

	private static PayActivity openPay(String sid) throws Exception {
		Order order = new Order();
		order.sid = sid;
		// Only the sid is passed in, so the screen loads the order itself; the trade-type row
		// becoming visible marks that loading is done.
		final PayActivity a = Robolectric.buildActivity(PayActivity.class, orderIntent(PayActivity.class, order)).setup().get();
		await(() -> a.findViewById(R.id.layout_trade_type).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void payingSendsTheDeliveryAndGoesToOrdersOncePaid() throws Exception {
		logInNewUser();
		String sid = payableOrder();
		PayActivity a = openPay(sid);
		View payButton = a.findViewById(R.id.layout_bottom_right);
		// The total of 32400 cents shows as ￥324, and with an express address on file the pay
		// button starts enabled.
		assertEquals("张三  先生 ￥324 true", text(a, R.id.tv_receiver_name) + " " + text(a, R.id.tv_price) + " " + payButton.isEnabled());

		a.findViewById(R.id.radioButtonTwo).performClick(); // face to face: no contact on file yet
		// Face to face needs a contact that is not yet saved, so the button stays disabled until
		// express is chosen again.
		assertEquals("请准确填写联系方式 false", text(a, R.id.tv_receiver_no_data) + " " + payButton.isEnabled());
		a.findViewById(R.id.radioButtonOne).performClick();
		assertTrue(payButton.isEnabled());

		payButton.performClick();
		// Without a payment marked as made, paying ends in a toast and the screen stays open.
		await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The delivery choice reaches the server even though that payment did not complete.
		assertEquals("EXPRESS", order(sid).tradeType);

		// Marks the next payment as made, so the second tap completes and the screen goes to the
		// main screen.
		PayTask.setNextPaymentMadeForTest();
		payButton.performClick();
		await(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void payTimeRunningOutClosesTheOrder() throws Exception {
		logInNewUser();
		String sid = payableOrder();
		PayActivity a = openPay(sid);
		// Fifteen minutes of looper time run the pay screen's countdown to its end; the server is
		// then polled until it reports the order closed.
		wait(15 * 60 * 1000);
		await(() -> "CLOSED".equals(order(sid).orderStatus));
		// After the timeout, the pay button shows the timeout text and is disabled.
		assertEquals("支付超时 false", text(a, R.id.tv_bottom_right_normal) + " " + a.findViewById(R.id.layout_bottom_right).isEnabled());
	}

	@Test
	public void cancellingFromThePayScreenClosesTheOrderWithTheReason() throws Exception {
		logInNewUser();
		String sid = payableOrder();
		PayActivity pay = openPay(sid);
		assertTrue(pay.findViewById(R.id.layout_title_right).isShown());
		pay.findViewById(R.id.layout_title_right).performClick();
		// The cancel button of the confirmation dialog is the one that confirms, and it opens the
		// reason screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // 确认取消
		Intent intent = next(pay);
		assertEquals(CloseOrderActivity.class.getName(), intent.getComponent().getClassName());

		final CloseOrderActivity a = Robolectric.buildActivity(CloseOrderActivity.class, intent).setup().get();
		a.findViewById(R.id.radioButtonFive).performClick();
		// Choosing the fifth reason, which needs its own text, disables the submit until text is
		// typed.
		assertFalse(a.findViewById(R.id.tv_title_right).isEnabled());
		((EditText) a.findViewById(R.id.edit_other_reason)).setText("买到别家的了");
		assertTrue(a.findViewById(R.id.tv_title_right).isEnabled());
		a.findViewById(R.id.layout_title_right).performClick();
		await(() -> a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Order order = order(sid);
		// The typed reason is stored as the first entry of the order's status history.
		assertEquals("CLOSED 买到别家的了", order.orderStatus + " " + order.orderStatusArray.get(0).stateDesp);

		// Handing RESULT_OK back from the reason screen makes the pay screen close.
		shadowOf(pay).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void remarkIsReturnedToTheCaller() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRemarkActivity.class).putExtra("data", "填写其他需求 ");
		SetRemarkActivity a = Robolectric.buildActivity(SetRemarkActivity.class, intent).setup().get();
		EditText remark = (EditText) a.findViewById(R.id.edit_remark);
		// The text passed in is not put in the box, which starts empty.
		assertEquals("", remark.getText().toString());
		remark.setText(" 靠过道 ");
		a.findViewById(R.id.layout_title_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The remark comes back with its spaces trimmed, under the same "data" key.
		assertEquals("靠过道", shadowOf(a).getResultIntent().getStringExtra("data"));
	}

	private static <T> T find(View root, Class<T> type) {
		return find(root, type, 0);
	}

	/** The index-th view of the type under root, depth first. */
	private static <T> T find(View root, Class<T> type, int index) {
		List<View> found = new ArrayList<>();
		collect(root, type, found);
		// found.get throws IndexOutOfBoundsException when fewer than index + 1 views match, which
		// fails the test at that point.
		return type.cast(found.get(index));
	}

	private static void collect(View v, Class<?> type, List<View> found) {
		// A view is counted before its children, so order is depth first, pre-order, and the root
		// itself can be the match.
		if (type.isInstance(v)) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
	}
}
