/*
 * Drives the detail screen of a bought posted ticket under Robolectric against the test server.
 * Each test logs in with a phone number of its own and creates the order through OrderTestUtil's
 * api calls. It then opens the screen, either from the order tab's row or directly with
 * openDetail. Because the screen's loads are asynchronous, each test waits with
 * ServerTestUtil.await before asserting on the views and on the server's copy of the order.
 */
package cn.nortedex.user.modules.order;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.nortedex.user.R;
import cn.nortedex.user.ServerTestUtil;
import cn.nortedex.user.modules.discovery.activity.DiscoveryPayActivity;
import cn.nortedex.user.modules.discovery.response.PayInfoResponse;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.order.activity.OrderDetailOfDiscoveryActivity;

import zrc.widget.ZrcListView;

import static cn.nortedex.user.modules.order.OrderTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen of a bought posted ticket: its own price label, pay screen and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryOrderDetailTest {

	@Test
	public void rowOpensTheTicketsDetailWhichPaysOrCancels() throws Exception {
		ServerTestUtil.logIn("13300000301");
		String sid = discoveryOrder("13300000301");
		// openOrders(1) returns only once exactly one row has loaded, so row 0 is the
		// posted-ticket order just made.
		MainActivity main = openOrders(1);
		row(main, 0).performClick();
		// The click only records the started intent; the detail screen is built below from that
		// same intent, so it gets exactly the extras the row put in.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailOfDiscoveryActivity.class.getName(), intent.getComponent().getClassName());
		OrderDetailOfDiscoveryActivity detail = Robolectric.buildActivity(OrderDetailOfDiscoveryActivity.class, intent).setup().get();
		// The status text arrives from the server after setup returns, so the page is read only
		// after the wait.
		ServerTestUtil.await(() -> "待支付".equals(text(detail, R.id.tv_order_status_of_detail)));
		assertEquals("售价", text(detail, R.id.tv_offer_price_pre));
		assertTrue(shown(detail, R.id.layout_delivery_fee));

		// The pay button starts DiscoveryPayActivity with a PayInfo carrying the order sid and a
		// long "price" extra, not the Order object the appointment pay screen gets.
		detail.findViewById(R.id.layout_bottom_right).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(DiscoveryPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(sid, ((PayInfoResponse.PayInfo) pay.getSerializableExtra("data")).orderSid);
		assertEquals(15000, pay.getLongExtra("price", 0));

		detail.findViewById(R.id.layout_title_right).performClick();
		assertEquals("是否取消订单？", dialogText());
		tapDialog(R.id.btn_cancel);
		// Confirming the dialog closes the order straight from this screen, with no reason screen
		// in between; the closed state also hides the bottom bar.
		ServerTestUtil.await(() -> "已关闭".equals(text(detail, R.id.tv_order_status_of_detail)));
		assertFalse(shown(detail, R.id.bottom_tool_view));
		assertEquals("CLOSED", serverOrder(sid).getString("orderStatus"));
	}

	@Test
	public void reloadOfTheStatusPageRedrawsTheDetailPage() throws Exception {
		ServerTestUtil.logIn("13300000302");
		String sid = discoveryOrder("13300000302");
		OrderDetailOfDiscoveryActivity detail = openDetail(OrderDetailOfDiscoveryActivity.class, sid);
		assertEquals("待支付", text(detail, R.id.tv_order_status_of_detail));

		// closed meanwhile (as the order list does when the pay time runs out), then the status page is pulled
		api("order/closeOrder", "orderSid=" + sid + "&remark=");
		// pull() scrolls to the top, refreshes and waits for the reload, so the later status
		// change proves the status list's reload redraws the detail page too.
		pull((ZrcListView) detail.findViewById(R.id.zrclistview_of_order_status));
		ServerTestUtil.await(() -> "已关闭".equals(text(detail, R.id.tv_order_status_of_detail)));
		assertFalse(shown(detail, R.id.bottom_tool_view));
	}
}
