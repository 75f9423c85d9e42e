package cn.nortedex.user.modules.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.nortedex.user.R;
import cn.nortedex.user.ServerTestUtil;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.order.activity.OrderDetailActivity;
import cn.nortedex.user.modules.order.adapter.OrderAdapter;

import zrc.widget.ZrcListView;

import static cn.nortedex.user.ServerTestUtil.all;
import static org.junit.Assert.assertEquals;

/**
 * Orders made as the other areas' screens make them (plain calls to the server's order paths with the
 * logged-in cookie), paid and shipped only through the server's test paths; and small view lookups.
 */
class OrderTestUtil {

	/** A call to the server as the app makes it, with the stored session cookie; returns data. */
	static JSONObject api(String path, String body) throws Exception {
		JSONObject reply = ServerTestUtil.api(path, body);
		// Any code but "2000" fails the test, with the server's message as the failure text.
		assertEquals(reply.getString("message"), "2000", reply.getString("code"));
		return reply.getJSONObject("data");
	}

	/** An appointment request under what any seller takes (below 90% of face value): it waits to be taken. */
	static String waitingOrder() throws Exception {
		return api("order/requestTicket", "ticketSid=t1&markup=-2000&ticketQuantity=1").getString("orderSid");
	}

	/** An appointment request at face value, which the quickest seller takes after 3 s: it waits for payment. */
	static String payableOrder(String remark) throws Exception {
		String sid = api("order/requestTicket", "ticketSid=t1&markup=0&ticketQuantity=1&userLeaveMessage=" + remark).getString("orderSid");
		// Moves the server clock 4 s, past the 3 s the quickest seller needs to take the order.
		ServerTestUtil.serverTest("clock?advance=4000");
		return sid;
	}

	/** A payable order sent by express to a new address of the phone, paid; shipped too if asked. */
	static String paidOrder(String phone, String remark, boolean shipped) throws Exception {
		String sid = payableOrder(remark);
		String address = api("deliveryAddress/save", "username=张三&userCellphone=" + phone
				+ "&title=先生&tradeType=EXPRESS&province=北京市&city=北京市&area=东城区&userAddress=长安街1号").getString("sid");
		api("order/pay", "orderSid=" + sid + "&tradeType=EXPRESS&deliveryAddressSid=" + address);
		// Payment is marked through the server's test path, so no payment provider is involved.
		ServerTestUtil.serverTest("pay?orderSid=" + sid);
		if (shipped) {
			ServerTestUtil.serverTest("deliver?orderSid=" + sid);
		}
		return sid;
	}

	/** A posted ticket of 话剧《雷雨》 bought to be sent by express: it waits for payment. */
	static String discoveryOrder(String phone) throws Exception {
		String address = api("deliveryAddress/save", "username=李四&userCellphone=" + phone
				+ "&title=女士&tradeType=EXPRESS&province=上海市&city=上海市&area=黄浦区&userAddress=人民大道1号").getString("sid");
		return api("postTicket/createOrder", "postTicketSid=p1&quantity=1&isSequential=false&tradeType=EXPRESS&deliveryAddressSid=" + address)
				.getString("orderSid");
	}

	static JSONObject serverOrder(String sid) throws Exception {
		// Always reads the server's current state, not what a screen holds.
		return api("order/viewInfo", "orderSid=" + sid).getJSONObject("order");
	}

	static Order order(String sid) throws Exception {
		// Round-trips through JSON into the app's Order model, as the list would pass it to a
		// screen.
		return JSON.parseObject(serverOrder(sid).toJSONString(), Order.class);
	}

	/** The detail screen as the order list opens it, once its pages have loaded. */
	static <T extends OrderDetailActivity> T openDetail(Class<T> screen, String sid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("order", order(sid));
		final T detail = Robolectric.buildActivity(screen, intent).setup().get();
		// Waits for both the status timeline and the status text, which arrive separately.
		ServerTestUtil.await(() -> ((ListView) detail.findViewById(R.id.zrclistview_of_order_status)).getCount() > 0
				&& text(detail, R.id.tv_order_status_of_detail).length() > 0);
		return detail;
	}

	/** The main screen opened on its order tab, once the first page of rows has arrived. */
	static MainActivity openOrders(int rows) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(IntentKey.KEY_POSITION, UserBaseActivity.ORDER_TAB_POSITION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The row count must match exactly, so each test's own number keeps other orders out.
		ServerTestUtil.await(() -> orderList(main).getCount() == rows);
		return main;
	}

	static ZrcListView orderList(MainActivity main) {
		// Picked by its adapter type, because the main screen may hold other ZrcListViews.
		for (View view : all(main.getWindow().getDecorView())) {
			if (view instanceof ZrcListView && ((ZrcListView) view).getAdapter() instanceof OrderAdapter) {
				return (ZrcListView) view;
			}
		}
		throw new AssertionError("no order list");
	}

	/** A row as the list draws it, with its button listeners. */
	static View row(MainActivity main, int position) {
		ZrcListView list = orderList(main);
		// A null convertView gives a fresh row bound to the current item. Rows taken earlier keep
		// their old texts.
		return list.getAdapter().getView(position, null, list);
	}

	static Order rowOrder(MainActivity main, int position) {
		return (Order) orderList(main).getAdapter().getItem(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Pulls a list down from its top as a finger would, and waits for the reload it starts. */
	static void pull(ZrcListView list) throws Exception {
		// Scrolls to the top and lets the list settle first, since the refresh is meant to start
		// from the top.
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.refresh();
		// Gives the refresh 400 ms to start before waiting for it to end.
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		ServerTestUtil.await(() -> !list.isRefreshing());
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is not in this layout. isShown is false if any parent is hidden.
		return view != null && view.isShown();
	}

	/** Taps a button of the dialog on top, e.g. R.id.btn_sure or R.id.btn_cancel. */
	static void tapDialog(int button) {
		// The first idle lets a dialog posted by the last click appear. The second lets the tapped
		// button's work run.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String dialogText() {
		// The latest dialog, even if it has already been dismissed.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_top_str)).getText().toString();
	}

}
