/*
 * Exercises OrderDetailActivity and the screens its buttons start, each test first making an order
 * in the state it needs through OrderTestUtil (waiting, payable, paid or shipped). openDetail
 * returns only once both the status list and the status text have loaded. Robolectric does not run
 * started screens: the test takes the next started intent, builds that activity itself with open,
 * drives it and waits for it to finish. Where the detail expects a result, the test feeds the
 * child's result code and intent back through receiveResult. Assertions check both the drawn views
 * and the server's order from serverOrder.
 */
package cn.nortedex.user.modules.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import cn.nortedex.user.R;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.ServerTestUtil;
import cn.nortedex.user.modules.appointment.activity.CloseOrderActivity;
import cn.nortedex.user.modules.appointment.activity.PayActivity;
import cn.nortedex.user.modules.appointment.activity.ShowDetailActivity;
import cn.nortedex.user.modules.discovery.activity.AuctionActivity;
import cn.nortedex.user.modules.gallery.activity.GalerryActivity;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.activity.SearchExpressActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.modules.order.activity.AppealActivity;
import cn.nortedex.user.modules.order.activity.CommentActivity;
import cn.nortedex.user.modules.order.activity.EntryRefundActivity;
import cn.nortedex.user.modules.order.activity.ModifyRemarkActivity;
import cn.nortedex.user.modules.order.activity.OrderDetailActivity;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.ui.dialog.PromiseDialog;

import static cn.nortedex.user.ServerTestUtil.all;
import static cn.nortedex.user.modules.order.OrderTestUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order detail screen (status and detail pages) and the screens its buttons open: paying,
 * cancelling, receiving, rating, appealing, refunding and editing the remark.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/**
	 * Checks the intent's target before building it, so a wrong button fails here rather than
	 * later as a bad cast or missing view; setup() takes the screen through create, start and
	 * resume.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Status text of the detail page, read inside await lambdas until the server's reply redraws
	 * it.
	 */
	private static String status(OrderDetailActivity detail) {
		return text(detail, R.id.tv_order_status_of_detail);
	}

	@Test
	public void payableOrderIsPaidOrClosedWithAReason() throws Exception {
		ServerTestUtil.logIn("13300000101");
		String sid = payableOrder("");
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PromiseDialog);
		assertEquals("￥180", text(detail, R.id.tv_price));

		detail.findViewById(R.id.layout_bottom_right).performClick();
		// The pay screen is started for a result, so it sits in the for-result queue, not the one
		// getNextStartedActivity reads.
		ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(sid, ((Order) pay.intent.getSerializableExtra("order")).sid);

		detail.findViewById(R.id.layout_title_right).performClick();
		assertEquals("是否取消订单？", dialogText());
		// For a payable order, confirming cancel opens CloseOrderActivity to give a reason instead
		// of cancelling at once.
		tapDialog(R.id.btn_cancel);
		ShadowActivity.IntentForResult close = shadowOf(detail).getNextStartedActivityForResult();
		CloseOrderActivity closing = open(CloseOrderActivity.class, close.intent);
		closing.findViewById(R.id.layout_title_right).performClick();
		// The close request is asynchronous: the closing screen finishes only after the server
		// replies, and only then are its result code and intent ready to hand back.
		ServerTestUtil.await(closing::isFinishing);
		// Robolectric does not return the child's result by itself, so the test delivers it; the
		// detail then reloads and shows 已关闭.
		shadowOf(detail).receiveResult(close.intent, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
		ServerTestUtil.await(() -> "已关闭".equals(status(detail)));
		assertFalse(shown(detail, R.id.bottom_tool_view));
		assertEquals("CLOSED", serverOrder(sid).getString("orderStatus"));
		// each step of the timeline has the icon the server names
		ListView steps = (ListView) detail.findViewById(R.id.zrclistview_of_order_status);
		// The close leaves three steps on the timeline; each row is drawn through the adapter
		// because the list's own children may not be laid out.
		assertEquals(3, steps.getCount());
		for (int i = 0; i < steps.getCount(); i++) {
			View step = steps.getAdapter().getView(i, null, steps);
			assertNotNull(step.findViewById(R.id.iv_current_status).getBackground());
		}
	}

	@Test
	public void waitingOrderIsCancelledAndHandedBack() throws Exception {
		ServerTestUtil.logIn("13300000102");
		String sid = waitingOrder();
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		// A waiting order shows no pay bar, and its title button cancels directly after the
		// dialog, without a reason screen.
		assertFalse(shown(detail, R.id.bottom_tool_view));

		detail.findViewById(R.id.layout_title_right).performClick();
		tapDialog(R.id.btn_cancel);
		ServerTestUtil.await(() -> "已取消".equals(status(detail)));
		assertFalse(shown(detail, R.id.layout_title_right));
		assertEquals("CANCELED", serverOrder(sid).getString("orderStatus"));

		// Finishing returns RESULT_OK with the updated Order, so a caller such as the order list
		// gets the new state without asking the server.
		detail.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("已取消", ((Order) shadowOf(detail).getResultIntent().getSerializableExtra("order")).stateDesp);
	}

	@Test
	public void payTimeRunningOutCancelsTheOrder() throws Exception {
		ServerTestUtil.logIn("13300000103");
		String sid = payableOrder("");
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);

		// Pay time is 15 minutes (see the 7 left after 8 in OrderListTest), so 16 idled minutes
		// pass its end; the label changes on the looper at once, while the bar hides only after
		// the server answers, hence the await.
		ShadowLooper.idleMainLooper(16, TimeUnit.MINUTES);
		assertEquals("支付超时", text(detail, R.id.tv_bottom_right_normal));
		ServerTestUtil.await(() -> !shown(detail, R.id.bottom_tool_view));
		// After the timeout the server no longer allows payment for the order.
		assertFalse(serverOrder(sid).getBooleanValue("enableOfPay"));
	}

	@Test
	public void shippedOrderShowsItsParcelAndSeller() throws Exception {
		ServerTestUtil.logIn("13300000104");
		String sid = paidOrder("13300000104", "", true);
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		// The parcel number is whatever the server's deliver path assigned, so it is read back
		// rather than hard-coded.
		String parcel = serverOrder(sid).getString("expressNumber");

		detail.findViewById(R.id.odv_material_info).performClick();
		Intent track = shadowOf(detail).getNextStartedActivity();
		assertEquals(SearchExpressActivity.class.getName(), track.getComponent().getClassName());
		// The tracking screen gets a query URL whose last parameter is the parcel number.
		assertTrue(track.getStringExtra("url").endsWith("&postid=" + parcel));

		detail.findViewById(R.id.iv_call).performClick();
		// The call button shows a popup window rather than a dialog, so it is found through the
		// application's shadow; it shows the seller's phone as the test server returns it.
		PopupWindow call = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("13900000001", ((TextView) call.getContentView().findViewById(R.id.tv_show_ticket_friend_phone)).getText().toString());
	}

	@Test
	public void receivedOrderIsRated() throws Exception {
		ServerTestUtil.logIn("13300000105");
		String sid = paidOrder("13300000105", "", true);
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		// Before receipt is confirmed the rating button stays hidden; the two buttons swap once
		// the receive call succeeds.
		assertFalse(shown(detail, R.id.btn_comment));

		detail.findViewById(R.id.btn_receive).performClick();
		assertEquals("您的订单(话剧《雷雨》)已发货，请确认收货。", dialogText());
		tapDialog(R.id.btn_sure);
		// Confirming receipt is a server call, and the page redraws only when its reply arrives.
		ServerTestUtil.await(() -> shown(detail, R.id.btn_comment));
		assertFalse(shown(detail, R.id.btn_receive));

		// the tags the app loaded at its start, shown for the stars given
		ServerTestUtil.await(() -> !((UserApplication) RuntimeEnvironment.getApplication()).getCommentTags().isEmpty());
		// The rating screen offers tags from the application's list, loaded once at app start, so
		// the wait above makes sure that list is filled before the screen opens.
		detail.findViewById(R.id.btn_comment).performClick();
		Intent rate = shadowOf(detail).getNextStartedActivityForResult().intent;
		CommentActivity comment = open(CommentActivity.class, rate);
		// The seller name fills in only when the rating screen's own load returns.
		ServerTestUtil.await(() -> text(comment, R.id.tv_name).length() > 0);
		assertEquals("卖家：王师傅", text(comment, R.id.tv_name));
		RatingBar rating = (RatingBar) comment.findViewById(R.id.rating_bar);
		assertFalse(shown(comment, R.id.tv_comment_tip));
		// Zero stars disables submit; at 3.5 stars the tip appears along with the single tag
		// offered for that rating.
		rating.setRating(0f);
		assertFalse(comment.findViewById(R.id.tv_title_right).isEnabled());
		rating.setRating(3.5f);
		assertEquals("请把您的不满告诉我们", text(comment, R.id.tv_comment_tip));
		ViewGroup tags = (ViewGroup) comment.findViewById(R.id.container_flow);
		assertEquals(1, tags.getChildCount());
		TextView tag = (TextView) tags.getChildAt(0).findViewById(R.id.tv_tag);
		assertEquals("态度好", tag.getText().toString());
		// Tapping selects the tag; the server stores the chosen tags as a JSON array string,
		// checked below as ["态度好"].
		tag.performClick();
		((TextView) comment.findViewById(R.id.edit_comment)).setText("出票有点慢");
		comment.findViewById(R.id.layout_title_right).performClick();
		ServerTestUtil.await(comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		JSONObject order = serverOrder(sid);
		assertEquals("COMPLETE", order.getString("orderStatus"));
		// Stars come back from the server as exactly 3.5, so the delta is 0.
		assertEquals(3.5f, order.getJSONObject("evaluation").getFloatValue("stars"), 0f);
		assertEquals("出票有点慢", order.getJSONObject("evaluation").getString("content"));
		assertEquals("[\"态度好\"]", order.getJSONObject("evaluation").getString("tags"));

		// rated already, as a page not yet reloaded may still offer: the refusal is told and the screen not blocked
		open(CommentActivity.class, rate);
		// Reopening with the same intent meets the server's state check; after the refusal toast
		// the latest dialog must be gone.
		ServerTestUtil.await(() -> "订单当前状态不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void appealWithAPhotoIsSentAndThenClosed() throws Exception {
		// Cropped photos are saved as files, checked below with File.exists, so external storage
		// is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServerTestUtil.logIn("13300000106");
		String sid = paidOrder("13300000106", "", true);
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		detail.findViewById(R.id.btn_appeal).performClick();
		assertEquals("确定申诉", dialogText());
		tapDialog(R.id.btn_sure);
		// Confirming the appeal dialog starts AppealActivity with the logged-in phone prefilled.
		AppealActivity appeal = open(AppealActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("13300000106", ((UserEditText) appeal.findViewById(R.id.edit_phone)).getText().toString());

		// on a fresh device, the add cell and a photo from the album, cropped as the crop screen would
		GridView photos = (GridView) appeal.findViewById(R.id.grid_photo);
		// On an empty grid the only child is the add cell, and tapping it offers album or camera
		// in a popup.
		photos.getChildAt(0).performClick();
		PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		choice.getContentView().findViewById(R.id.layout_pick_photo).performClick();
		Intent album = shadowOf(appeal).getNextStartedActivity();
		assertEquals(GalerryActivity.class.getName(), album.getComponent().getClassName());
		ImageItem picked = new ImageItem();
		picked.imagePath = "/sdcard/DCIM/ticket.jpg";
		picked.isSelected = true;
		ImageBucket bucket = new ImageBucket();
		bucket.imageList = new ArrayList<>(Arrays.asList(picked));
		// The gallery returns its buckets under "result", each listing ImageItems with isSelected
		// set; the picked path is then sent to the system crop action as a file URI.
		shadowOf(appeal).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("result", new ArrayList<>(Arrays.asList(bucket))));
		Intent cropPicked = shadowOf(appeal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", cropPicked.getAction());
		assertEquals("file:///sdcard/DCIM/ticket.jpg", cropPicked.getData().toString());
		// The crop returns a Bitmap under "data"; the screen saves it to a file and lists that
		// path ahead of the add cell, giving 2 entries.
		shadowOf(appeal).receiveResult(cropPicked, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertEquals(2, photos.getAdapter().getCount());
		assertTrue(new java.io.File((String) photos.getAdapter().getItem(0)).exists());

		// a second one from the camera, then taken away again with its delete mark
		photos.getAdapter().getView(1, null, photos).performClick();
		choice.getContentView().findViewById(R.id.layout_take_photo).performClick();
		Intent camera = shadowOf(appeal).getNextStartedActivity();
		// The camera result carries no intent, and the screen still goes on to start a crop.
		shadowOf(appeal).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(appeal).getNextStartedActivity();
		shadowOf(appeal).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		// Two photos plus the add cell make 3; the delete mark on position 1 removes the second
		// photo, leaving 2.
		assertEquals(3, photos.getAdapter().getCount());
		photos.getAdapter().getView(1, null, photos).findViewById(R.id.iv_grid_delete).performClick();
		assertEquals(2, photos.getAdapter().getCount());

		((TextView) appeal.findViewById(R.id.edit_reason)).setText("票是假的");
		appeal.findViewById(R.id.layout_title_right).performClick();
		// The reason needs at least 5 characters: 票是假的 has 4, so only a toast results; the longer
		// text has 9 and is sent.
		assertEquals("申诉理由过短，不能少于5个字", ShadowToast.getTextOfLatestToast());
		((TextView) appeal.findViewById(R.id.edit_reason)).setText("票是假的，无法入场");
		appeal.findViewById(R.id.layout_title_right).performClick();
		ServerTestUtil.await(appeal::isFinishing);
		// After sending, the appeal screen starts MainActivity rather than returning to the
		// detail.
		assertEquals(MainActivity.class.getName(), shadowOf(appeal).getNextStartedActivity().getComponent().getClassName());
		JSONObject sent = serverOrder(sid).getJSONObject("appeal");
		// Reason, phone and pictures are joined into one string so that a single assert checks all
		// three stored fields.
		assertEquals("票是假的，无法入场 13300000106 1", sent.getString("reason") + " " + sent.getString("telephone") + " " + sent.getString("pictures"));

		// A new detail screen loads the order as it now stands, in appeal.
		OrderDetailActivity again = openDetail(OrderDetailActivity.class, sid);
		assertEquals("申诉中", status(again));
		assertFalse(shown(again, R.id.btn_appeal));
		again.findViewById(R.id.btn_close_appeal).performClick();
		tapDialog(R.id.btn_sure);
		// Closing the appeal returns the order to EXPRESS_RECEIVING, so receipt can be confirmed
		// again while the appeal button stays hidden.
		ServerTestUtil.await(() -> shown(again, R.id.btn_receive));
		assertFalse(shown(again, R.id.btn_appeal));
		assertEquals("EXPRESS_RECEIVING", serverOrder(sid).getString("orderStatus"));
	}

	@Test
	public void refundIsAskedForWithAReasonOfOnesOwn() throws Exception {
		ServerTestUtil.logIn("13300000107");
		// A paid but unshipped order offers the refund button.
		String sid = paidOrder("13300000107", "", false);
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		detail.findViewById(R.id.btn_draw_back).performClick();
		assertEquals("确定申请退款？", dialogText());
		tapDialog(R.id.btn_sure);
		EntryRefundActivity refund = open(EntryRefundActivity.class, shadowOf(detail).getNextStartedActivity());
		// The refund screen shows the order total, the same ￥180 the detail shows.
		assertEquals("￥180", text(refund, R.id.tv_refund_count));

		// radioButtonFive is the free-text reason: it reveals the text field, and submit stays
		// disabled until something is typed there.
		refund.findViewById(R.id.radioButtonFive).performClick();
		assertTrue(shown(refund, R.id.edit_other_reason));
		assertFalse(refund.findViewById(R.id.tv_title_right).isEnabled());
		((TextView) refund.findViewById(R.id.edit_other_reason)).setText("临时出差去不了");
		assertTrue(refund.findViewById(R.id.tv_title_right).isEnabled());
		refund.findViewById(R.id.layout_title_right).performClick();
		ServerTestUtil.await(refund::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(refund).getNextStartedActivity().getComponent().getClassName());
		JSONObject order = serverOrder(sid);
		assertEquals("DRAWBACK_APPLYING", order.getString("orderStatus"));
		// The typed reason is stored as the stateDesp of the first entry of the order's status
		// array.
		assertEquals("临时出差去不了", order.getJSONArray("orderStatusArray").getJSONObject(0).getString("stateDesp"));
	}

	@Test
	public void remarkIsEditedWhileTheOrderAwaitsShipping() throws Exception {
		ServerTestUtil.logIn("13300000108");
		// The order is made with a remark, which the edit screen then shows prefilled.
		String sid = paidOrder("13300000108", "靠走廊", false);
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, sid);
		detail.findViewById(R.id.odv_buyer_msg).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		ModifyRemarkActivity remark = open(ModifyRemarkActivity.class, edit);
		TextView remarkEt = (TextView) remark.findViewById(R.id.edit_remark);
		assertEquals("靠走廊", remarkEt.getText().toString());
		remarkEt.setText("放门卫室");
		remark.findViewById(R.id.layout_title_right).performClick();
		ServerTestUtil.await(remark::isFinishing);
		// Hands the edit screen's result back; after idling, the buyer message row is searched
		// across all its descendants for the new text.
		shadowOf(detail).receiveResult(edit, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertTrue(all(detail.findViewById(R.id.odv_buyer_msg)).stream()
				.anyMatch(v -> v instanceof TextView && "放门卫室".equals(((TextView) v).getText().toString())));
		assertEquals("放门卫室", serverOrder(sid).getString("userLeaveMessage"));

		// once the seller has shipped, the remark no longer changes
		detail.findViewById(R.id.odv_buyer_msg).performClick();
		// The edit screen is opened before the order ships and the save happens after, so it meets
		// the server's state check: a toast, the screen stays open and the remark is unchanged.
		ModifyRemarkActivity late = open(ModifyRemarkActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
		ServerTestUtil.serverTest("deliver?orderSid=" + sid);
		((TextView) late.findViewById(R.id.edit_remark)).setText("请打电话");
		late.findViewById(R.id.layout_title_right).performClick();
		ServerTestUtil.await(() -> "订单当前状态不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(late.isFinishing());
		assertEquals("放门卫室", serverOrder(sid).getString("userLeaveMessage"));
	}

	@Test
	public void showLinkOpensTheShowOrTheAuction() throws Exception {
		ServerTestUtil.logIn("13300000109");
		OrderDetailActivity detail = openDetail(OrderDetailActivity.class, waitingOrder());
		detail.findViewById(R.id.layout_order_to_show).performClick();
		Intent show = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowDetailActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("s1", ((Show) show.getSerializableExtra("show")).sid);
		// The show link passes the Show plus a true "data" flag.
		assertTrue(show.getBooleanExtra("data", false));

		JSONObject auction = api("activity/preAuction", "activitySid=a2");
		// The bid is placed as the auction screen would place it: the current maximum plus the
		// bidding step, paying the part above lastPrice.
		long price = auction.getLongValue("currentMaxPrice") + auction.getLongValue("bidding");
		String sid = api("activity/auction", "activitySid=a2&totalPrice=" + price + "&payPrice=" + (price - auction.getLongValue("lastPrice")))
				.getString("orderSid");
		OrderDetailActivity bid = openDetail(OrderDetailActivity.class, sid);
		// For an auction order the price label reads 出价, where a posted ticket's reads 售价, and the
		// link opens AuctionActivity with the auction as a Banner.
		assertEquals("出价", text(bid, R.id.tv_offer_price_pre));
		bid.findViewById(R.id.layout_order_to_show).performClick();
		Intent activity = shadowOf(bid).getNextStartedActivity();
		assertEquals(AuctionActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals("a2", ((Banner) activity.getSerializableExtra("data")).sid);
	}
}
