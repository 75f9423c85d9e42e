/*
 * Tests lottery and auction screens reached from the main screen's banner, and sharing from the
 * title bar. fromBanner taps each banner page until one opens the wanted screen and returns its
 * controller, so a test can restart or resume the screen to make it reload. Payments are made
 * through the pay screens, then confirmed through the server's test endpoint, and the server's
 * clock is moved to end the lottery. Each test logs in with its own phone number, and the auction
 * overtaking test switches user midway to place a competing bid.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.model.Auction;
import cn.nortedex.user.modules.discovery.model.Lottery;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Banner;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.modules.discovery.activity.PostTicketTest.dialogWith;
import static cn.nortedex.user.modules.discovery.activity.PostTicketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lottery and auction opened from the 淘票 banner: enter or bid, pay, and what the screen tells afterwards;
 * sharing an event or a show.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void payTasksRunAtOnce() {
		// AsyncTasks run at once on the calling thread, so the work the pay button starts is done
		// when the click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void lotteryEntryPaidWaitsForTheDrawThenTellsTheResult() throws Exception {
		logIn("13400000101");
		ActivityController<LotteryActivity> controller = fromBanner(LotteryActivity.class);
		LotteryActivity lottery = controller.get();
		Button button = (Button) lottery.findViewById(R.id.btn_bottom);
		// The button text changes to the entry label only after the event loads.
		await(() -> "立即抽奖".equals(button.getText().toString()));
		assertEquals("1元抽《雷雨》门票", text(lottery, R.id.tv_lottery_statement));

		button.performClick();
		// peek waits without consuming, and the get that follows takes the intent.
		await(() -> shadowOf(lottery).peekNextStartedActivity() != null);
		Intent payIntent = shadowOf(lottery).getNextStartedActivity();
		LotteryPayActivity pay = Robolectric.buildActivity(LotteryPayActivity.class, payIntent).setup().get();
		assertEquals("￥1", text(pay, R.id.tv_price));
		assertFalse(pay.findViewById(R.id.layout_delivery_fee).isShown());
		PayTask.setNextPaymentMadeForTest();
		pay.findViewById(R.id.layout_bottom_right).performClick();
		paidTip("您已获得抽奖资格，请在订单中关注中奖结果");
		assertTrue(pay.isFinishing());
		// The paid order is also confirmed to the server, so the screen later finds the entry in
		// place.
		serverTest("pay?orderSid=" + ((Lottery) payIntent.getSerializableExtra("data")).orderSid);

		// A full stop and restart makes the screen load the event again and show the entry state.
		controller.pause().stop().restart().start().resume();
		await(() -> "已抽奖".equals(button.getText().toString()));
		assertFalse(button.isEnabled());
		assertEquals("等待开奖", text(lottery, R.id.tv_lottery_status));

		// The banner's remaining time is in seconds; 5 more are added and the sum is turned into
		// milliseconds so the server's clock passes the draw.
		serverTest("clock?advance=" + (lottery.banner.durationToEnd + 5) * 1000);
		controller.pause().resume();
		await(() -> "活动已结束".equals(button.getText().toString()));
		// The draw's outcome is read back from the server, so the test accepts either a win or a
		// loss.
		boolean won = api("activity/viewLottery", "activitySid=a1").getJSONObject("data").getJSONObject("player").getBooleanValue("isWin");
		assertEquals(won ? "恭喜你，中奖辣" : "很遗憾，未中奖", text(lottery, R.id.tv_lottery_status));
	}

	@Test
	public void auctionBidPaidLeadsTheAuction() throws Exception {
		logIn("13400000201");
		ActivityController<AuctionActivity> controller = fromBanner(AuctionActivity.class);
		AuctionActivity auction = controller.get();
		Button button = (Button) auction.findViewById(R.id.btn_bottom);
		await(() -> "立即出价".equals(button.getText().toString()));
		// Prices are in cents; the current top price is read straight from the server for the
		// expected texts.
		long current = api("activity/preAuction", "activitySid=a2").getJSONObject("data").getLongValue("currentMaxPrice");

		Dialog dialog = bidDialog(auction);
		assertEquals("当前价：￥" + current / 100, dialogText(dialog, R.id.tv_title));
		// The lowest allowed bid is 10 yuan above the current price: for example 50000 cents shows
		// ￥500 with a minimum of 510.
		assertEquals("" + (current + 1000) / 100, dialogText(dialog, R.id.tv_show_min_auction_price));
		dialog.findViewById(R.id.iv_plus).performClick();
		// One tap of plus adds another 10 yuan, so the bid to pay becomes current + 2000 cents,
		// for example ￥520.
		String bid = "￥" + (current + 2000) / 100;
		assertEquals(bid, dialogText(dialog, R.id.tv_need_pay));
		dialog.findViewById(R.id.btn_right_away_auction).performClick();
		await(() -> shadowOf(auction).peekNextStartedActivity() != null);
		Intent payIntent = shadowOf(auction).getNextStartedActivity();
		AuctionPayActivity pay = Robolectric.buildActivity(AuctionPayActivity.class, payIntent).setup().get();
		assertEquals(bid, text(pay, R.id.tv_offer_price));
		// No extra charge is expected, so the total equals the bid.
		assertEquals("￥0", text(pay, R.id.tv_show_superior_whorl_price));
		assertEquals(bid, text(pay, R.id.tv_total_price));
		PayTask.setNextPaymentMadeForTest();
		pay.findViewById(R.id.layout_bottom_right).performClick();
		paidTip("请等待竞拍结果，这期间您可以继续加价");
		serverTest("pay?orderSid=" + ((Auction) payIntent.getSerializableExtra("data")).sid);

		controller.pause().stop().restart().start().resume();
		await(() -> "继续加价".equals(button.getText().toString()));
		// After reloading, the screen shows the bid without its ￥ sign and marks it as leading.
		assertEquals(bid.substring(1), text(auction, R.id.tv_lottery_price));
		assertEquals("出价已领先", text(auction, R.id.tv_current_price_status));
	}

	@Test
	public void bidOvertakenMeanwhileStartsAgainAboveTheNewPrice() throws Exception {
		logIn("13400000202");
		AuctionActivity auction = fromBanner(AuctionActivity.class).get();
		await(() -> "立即出价".equals(((Button) auction.findViewById(R.id.btn_bottom)).getText().toString()));
		Dialog dialog = bidDialog(auction);
		// Nine taps reach the raise limit, so a toast gives that limit and plus is disabled.
		for (int i = 0; i < 9; i++) {
			dialog.findViewById(R.id.iv_plus).performClick();
		}
		assertEquals("每次最高加价100元", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.findViewById(R.id.iv_plus).isEnabled());

		// another bidder offers the same highest raise and pays first
		logIn("13400000203");
		JSONObject pre = api("activity/preAuction", "activitySid=a2").getJSONObject("data");
		// The competitor bids the current top plus the most allowed in one raise, then pays,
		// before the first user sends.
		long top = pre.getLongValue("currentMaxPrice") + pre.getLongValue("maxPrice");
		serverTest("pay?orderSid=" + api("activity/auction", "activitySid=a2&payPrice=" + top + "&totalPrice=" + top)
				.getJSONObject("data").getString("orderSid"));
		logIn("13400000202");

		// The earlier user's bid is now below the top, so sending it is refused and the dialog
		// resets above the new price.
		dialog.findViewById(R.id.btn_right_away_auction).performClick();
		await(() -> "已有更高出价，请重新出价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前价：￥" + top / 100, dialogText(dialog, R.id.tv_title));
		assertEquals("" + (top + 1000) / 100, dialogText(dialog, R.id.tv_show_min_auction_price));
		assertTrue(dialog.findViewById(R.id.iv_plus).isEnabled());
		// At the new minimum, minus is disabled and plus enabled again.
		assertFalse(dialog.findViewById(R.id.iv_minus).isEnabled());
	}

	@Test
	public void eventAndShowAreSharedFromTheirTitleButton() throws Exception {
		logIn("13400000301");
		Banner banner = new Banner();
		banner.sid = "a1";
		// The banner carries only the event sid, and the screen loads the rest.
		LotteryActivity lottery = Robolectric.buildActivity(LotteryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class).putExtra("data", banner)).setup().get();
		await(() -> lottery.findViewById(R.id.layout_title_right).getVisibility() == View.VISIBLE);
		// Sharing to a friend from the lottery screen and to Weibo from the show screen both close
		// the share panel.
		sharedThrough(lottery, R.id.layout_freind);

		Show show = new Show();
		show.sid = "s4";
		DiscoveryShowDetailActivity detail = Robolectric.buildActivity(DiscoveryShowDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscoveryShowDetailActivity.class).putExtra("show", show).putExtra("data", true)).setup().get();
		await(() -> detail.findViewById(R.id.layout_title_right).getVisibility() == View.VISIBLE);
		sharedThrough(detail, R.id.layout_weibo);
	}

	private static void sharedThrough(Activity activity, int target) {
		activity.findViewById(R.id.layout_title_right).performClick();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		// Tapping a target closes the panel; opening the target itself is not checked.
		panel.getContentView().findViewById(target).performClick();
		assertFalse(panel.isShowing());
	}

	/** Taps the 淘票 banner page that opens the given screen. */
	static <T extends Activity> ActivityController<T> fromBanner(Class<T> screen) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first ViewPager under the banner view is the carousel; its adapter is set only once
		// banners load, hence the wait below.
		ViewPager pager = find(main.findViewById(R.id.banner_discovery));
		await(() -> pager.getAdapter() != null);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			// Starts are read off the application, and reading removes them, so a page that opens
			// some other screen does not linger for the next one checked.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
				return Robolectric.buildActivity(screen, next).setup();
			}
		}
		throw new AssertionError("no banner opens " + screen.getSimpleName());
	}

	private static ViewPager find(View v) {
		if (v instanceof ViewPager) return (ViewPager) v;
		// The loop runs only for view groups, searching children depth first; null means no
		// ViewPager is found anywhere below.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ViewPager found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	private static Dialog bidDialog(AuctionActivity auction) throws Exception {
		auction.findViewById(R.id.btn_bottom).performClick();
		// The wait is for a dialog that holds the plus button, not just any dialog, so an earlier
		// dialog is not taken for the bid dialog.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_plus) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The tip a pay screen shows after a payment made; its button closes the screen. */
	private static void paidTip(String tip) throws Exception {
		dialogWith(tip).findViewById(R.id.btn_sure).performClick();
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
