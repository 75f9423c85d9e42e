/*
 * Drives the order tab inside MainActivity, finding the list with orderList and drawing rows
 * through the adapter's getView, so each row has its button listeners. Each test logs in, creates
 * orders on the server and opens the tab with openOrders, which waits for an exact first-page
 * count. It then clicks row buttons, answers dialogs and checks both the row's Order and the
 * server's copy. Countdowns advance by idling the main looper and server deadlines through its
 * clock test path. Paging is driven by scrolling to the end or pulling to refresh, and child
 * screens' results are handed back through receiveResult.
 */
package cn.nortedex.user.modules.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import cn.nortedex.user.R;
import cn.nortedex.user.ServerTestUtil;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.modules.appointment.activity.ChooseBrokerActivity;
import cn.nortedex.user.modules.appointment.activity.PayActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.activity.CommentActivity;
import cn.nortedex.user.modules.order.activity.OrderDetailActivity;

import zrc.widget.ZrcListView;

import static cn.nortedex.user.modules.order.OrderTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 订单 tab: its rows, their buttons (cancel, pay, confirm receipt, rate, choose a quote), the
 * countdowns, pull to refresh and load more.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	/**
	 * Pops the next plainly started intent and checks its target; for-result starts are not in
	 * this queue.
	 */
	private static Intent nextScreen(MainActivity main, Class<?> screen) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void rowsShowTheirOrderAndCancelOrOpenTheDetail() throws Exception {
		ServerTestUtil.logIn("13300000201");
		String waiting = waitingOrder();
		String paid = paidOrder("13300000201", "", false);
		// The order made last comes first, so the paid order is row 0 and the waiting one row 1.
		MainActivity main = openOrders(2);
		View paidRow = row(main, 0);
		assertEquals("待发货 话剧《雷雨》 ￥180", text(paidRow, R.id.tv_status) + " " + text(paidRow, R.id.tv_show_name)
				+ " " + text(paidRow, R.id.tv_total_price));
		// A paid, unshipped row has no action area; a waiting row offers cancel.
		assertEquals(View.GONE, paidRow.findViewById(R.id.layout_action).getVisibility());
		View waitingRow = row(main, 1);
		assertEquals("等待接单 ￥180 ￥160 ×1", text(waitingRow, R.id.tv_status) + " " + text(waitingRow, R.id.tv_right_top)
				+ " " + text(waitingRow, R.id.tv_right_center) + " " + text(waitingRow, R.id.tv_right_bottom));
		assertEquals("取消订单", text(waitingRow, R.id.btn_order_action));

		waitingRow.findViewById(R.id.btn_order_action).performClick();
		assertEquals("是否取消订单？", dialogText());
		tapDialog(R.id.btn_cancel);
		// After the server replies, the cancel updates the row's Order in place; the row is drawn
		// again to see its action area gone.
		ServerTestUtil.await(() -> "已取消".equals(rowOrder(main, 1).stateDesp));
		assertEquals(View.GONE, row(main, 1).findViewById(R.id.layout_action).getVisibility());
		assertEquals("CANCELED", serverOrder(waiting).getString("orderStatus"));

		// The paid row drawn earlier keeps its click listener, which opens the detail with that
		// row's Order.
		paidRow.performClick();
		assertEquals(paid, ((Order) nextScreen(main, OrderDetailActivity.class).getSerializableExtra("order")).sid);
	}

	@Test
	public void rowIsReceivedAndRatedAndTheLongListPagesWithoutRepeats() throws Exception {
		ServerTestUtil.logIn("13300000202");
		// 24 waiting orders plus one shipped make 25 rows: the first page holds 20, scrolling to
		// the end loads the other 5, and a pull reloads back to the first 20.
		for (int i = 0; i < 24; i++) {
			waitingOrder();
		}
		String sid = paidOrder("13300000202", "", true);
		MainActivity main = openOrders(20);
		ZrcListView list = orderList(main);
		scrollToEnd(list);
		assertEquals(25, list.getCount());
		pull(list);
		assertEquals(20, list.getCount());

		View row = row(main, 0);
		// The shipped order is the newest, so it is row 0 and offers confirm receipt.
		assertEquals("确认收货", text(row, R.id.btn_order_action));
		row.findViewById(R.id.btn_order_action).performClick();
		assertEquals("您的订单(话剧《雷雨》)已发货，请确认收货。", dialogText());
		tapDialog(R.id.btn_sure);
		// After receipt the row's Order is in the rating state, and the same button then starts
		// the rating screen for a result.
		ServerTestUtil.await(() -> rowOrder(main, 0).isCommenting());
		row(main, 0).findViewById(R.id.btn_order_action).performClick();
		ShadowActivity.IntentForResult rate = shadowOf(main).getNextStartedActivityForResult();
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, rate.intent).setup().get();
		ServerTestUtil.await(() -> text(comment, R.id.tv_name).length() > 0);
		// Submitting without touching the form still completes the order on the server.
		comment.findViewById(R.id.layout_title_right).performClick();
		ServerTestUtil.await(comment::isFinishing);
		assertEquals("COMPLETE", serverOrder(sid).getString("orderStatus"));

		// the rated order comes back: the list reloads all its rows, and the end of the list adds none twice
		shadowOf(main).receiveResult(rate.intent, shadowOf(comment).getResultCode(), null);
		// Both the row count and row 0's state are awaited, since the reload is asynchronous and
		// may redraw one before the other.
		ServerTestUtil.await(() -> list.getCount() == 25 && "已完成".equals(rowOrder(main, 0).stateDesp));
		scrollToEnd(list);
		assertEquals(25, list.getCount());
	}

	@Test
	public void listReloadedAfterItsLastPageKeepsEveryRow() throws Exception {
		ServerTestUtil.logIn("13300000206");
		// 41 orders take three pages of 20 (20, 40, then 41), hence two scrolls to the end.
		for (int i = 0; i < 41; i++) {
			waitingOrder();
		}
		MainActivity main = openOrders(20);
		ZrcListView list = orderList(main);
		scrollToEnd(list);
		scrollToEnd(list);
		assertEquals(41, list.getCount());

		// a detail screen hands back no order, the first one having been cancelled there: all rows reload
		row(main, 0).performClick();
		Intent detail = nextScreen(main, OrderDetailActivity.class);
		// The first order is cancelled straight on the server while its detail counts as open;
		// RESULT_OK with a null intent then makes the list reload all 41 rows, not just a first
		// page of 20.
		api("order/cancelOrder", "orderSid=" + rowOrder(main, 0).sid);
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
		ServerTestUtil.await(() -> "已取消".equals(rowOrder(main, 0).stateDesp));
		assertEquals(41, list.getCount());
	}

	/** Shows the last row, as a fling to the end would, and waits for any load-more it starts. */
	private static void scrollToEnd(ZrcListView list) throws Exception {
		// Selecting the last row lets the list see its end; a second of looper time lets it start
		// loading more, and the await covers the server round trip.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ServerTestUtil.await(() -> !list.isLoadingMore());
	}

	@Test
	public void payRowOpensThePayScreenAndIsClosedWhenItsTimeRunsOut() throws Exception {
		ServerTestUtil.logIn("13300000203");
		String sid = payableOrder("");
		MainActivity main = openOrders(1);
		View row = row(main, 0);
		// A payable row shows the pay button together with a remaining-time countdown.
		assertEquals("立即支付", text(row, R.id.btn_order_action));
		assertEquals("支付剩余时间", text(row, R.id.tv_remaining_time_statement));
		row.findViewById(R.id.btn_order_action).performClick();
		assertEquals(sid, ((Order) nextScreen(main, PayActivity.class).getSerializableExtra("order")).sid);

		// The countdown runs on the main looper; each pass idles one minute until the row's own
		// timeout closes the order and the row reads 已关闭.
		ServerTestUtil.await(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
			return "已关闭".equals(rowOrder(main, 0).stateDesp);
		});
		assertEquals("CLOSED", serverOrder(sid).getString("orderStatus"));
	}

	@Test
	public void rowHandedBackByTheDetailCountsDownWhatTheDetailHadLeft() throws Exception {
		ServerTestUtil.logIn("13300000204");
		String sid = payableOrder("");
		MainActivity main = openOrders(1);
		row(main, 0).performClick();
		Intent detail = nextScreen(main, OrderDetailActivity.class);

		// the detail hands back the order it loaded 8 minutes after the seller took it: 7 minutes left
		Order back = order(sid);
		back.startCountTime = System.currentTimeMillis();
		back.payRemainingTime = 7 * 60_000;
		// receiveDatetime is written as a date string, 8 minutes before startCountTime, as the
		// detail would have loaded it.
		back.receiveDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(back.startCountTime - 8 * 60_000));
		shadowOf(main).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("order", back));
		View row = row(main, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(text(row, R.id.tv_remaining_time).startsWith("06:5"));
		assertEquals("立即支付", text(row, R.id.btn_order_action));
	}

	@Test
	public void rowCountdownStopsWithTheClosedScreen() throws Exception {
		ServerTestUtil.logIn("13300000207");
		payableOrder("");
		// An ActivityController is kept so the test can take the screen through pause, stop and
		// destroy itself.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra(IntentKey.KEY_POSITION, UserBaseActivity.ORDER_TAB_POSITION)).setup();
		ServerTestUtil.await(() -> orderList(screen.get()).getCount() == 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The TextView is kept across destruction; 3 more idle seconds must leave its text
		// unchanged, so no tick runs after destroy.
		TextView time = (TextView) orderList(screen.get()).findViewById(R.id.tv_remaining_time);
		screen.pause().stop().destroy();
		String left = time.getText().toString();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(left, time.getText().toString());
	}

	@Test
	public void biddingRowOpensTheQuotesAndIsCancelledOnceTheyHaveEnded() throws Exception {
		ServerTestUtil.logIn("13300000205");
		// An enquiry order waits for quotes and shows the choose-quote button.
		String sid = api("order/enquiry", "ticketSid=t1&ticketQuantity=1&orderType=0").getString("orderSid");
		MainActivity main = openOrders(1);
		View row = row(main, 0);
		assertEquals("等待报价 选择报价", text(row, R.id.tv_status) + " " + text(row, R.id.btn_order_action));
		row.findViewById(R.id.btn_order_action).performClick();
		assertEquals(sid, ((Order) nextScreen(main, ChooseBrokerActivity.class).getSerializableExtra("order")).sid);

		// the time to quote and to choose a quote (60 s + 120 s) is over
		ServerTestUtil.serverTest("clock?advance=181000");
		// The server clock was moved 181000 ms, one second past the 180 s total; the list sees the
		// cancel only on the pull's reload.
		pull(orderList(main));
		ServerTestUtil.await(() -> "已取消".equals(rowOrder(main, 0).stateDesp));
		assertEquals("CANCELED", serverOrder(sid).getString("orderStatus"));
	}
}
