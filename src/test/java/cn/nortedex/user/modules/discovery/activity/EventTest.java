package cn.nortedex.user.modules.discovery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.model.Lottery;
import cn.nortedex.user.modules.main.activity.MainActivity;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static cn.nortedex.user.modules.discovery.activity.PostTicketTest.api;
import static cn.nortedex.user.modules.discovery.activity.PostTicketTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lottery and auction, opened from the 淘票 banner: enter or bid, pay, and what the screen tells afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void payTasksRunAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Taps the 淘票 banner page that opens the given screen, as a logged-in user. */
	static <T extends Activity> ActivityController<T> fromBanner(Class<T> screen) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = find(main.findViewById(R.id.banner_discovery), ViewPager.class);
		await(() -> pager.getAdapter() != null);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			((View) pager.getAdapter().instantiateItem(pager, i)).performClick();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
				return Robolectric.buildActivity(screen, next).setup();
			}
		}
		throw new AssertionError("no banner opens " + screen.getSimpleName());
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}

	@Test
	public void lotteryEntryPaidWaitsForTheDrawThenTellsTheResult() throws Exception {
		logIn("13400000101");
		ActivityController<LotteryActivity> controller = fromBanner(LotteryActivity.class);
		LotteryActivity lottery = controller.get();
		Button button = (Button) lottery.findViewById(R.id.btn_bottom);
		await(() -> "立即抽奖".equals(button.getText().toString()));
		System.out.println(texts(lottery.getWindow().getDecorView()));
		button.performClick();
		Intent payIntent = null;
		await(() -> shadowOf(lottery).peekNextStartedActivity() != null);
		payIntent = shadowOf(lottery).getNextStartedActivity();
		Lottery entry = (Lottery) payIntent.getSerializableExtra("data");
		LotteryPayActivity pay = Robolectric.buildActivity(LotteryPayActivity.class, payIntent).setup().get();
		System.out.println(texts(pay.getWindow().getDecorView()));
		PayTask.setNextPaymentMadeForTest();
		pay.findViewById(R.id.layout_bottom_right).performClick();
		ShadowLooper.idleMainLooper();
		Dialog tip = ShadowDialog.getLatestDialog();
		System.out.println(texts(tip.getWindow().getDecorView()));
		tip.findViewById(R.id.btn_sure).performClick();
		serverTest("pay?orderSid=" + entry.orderSid);

		controller.pause().stop().restart().start().resume();
		await(() -> "已抽奖".equals(button.getText().toString()));
		System.out.println(texts(lottery.getWindow().getDecorView()));

		serverTest("clock?advance=" + (lottery.banner.durationToEnd + 5) * 1000);
		controller.pause().resume();
		await(() -> "活动已结束".equals(button.getText().toString()));
		ShadowLooper.idleMainLooper();
		System.out.println(texts(lottery.getWindow().getDecorView()));
	}

	@Test
	public void auctionBidPaidLeadsTheAuction() throws Exception {
		logIn("13400000201");
		ActivityController<AuctionActivity> controller = fromBanner(AuctionActivity.class);
		AuctionActivity auction = controller.get();
		Button button = (Button) auction.findViewById(R.id.btn_bottom);
		await(() -> "立即出价".equals(button.getText().toString()));
		System.out.println(texts(auction.getWindow().getDecorView()));
		button.performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println(texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.iv_plus).performClick();
		System.out.println(texts(dialog.getWindow().getDecorView()));
		dialog.findViewById(R.id.btn_right_away_auction).performClick();
		await(() -> shadowOf(auction).peekNextStartedActivity() != null);
		Intent payIntent = shadowOf(auction).getNextStartedActivity();
		AuctionPayActivity pay = Robolectric.buildActivity(AuctionPayActivity.class, payIntent).setup().get();
		System.out.println(texts(pay.getWindow().getDecorView()));
		PayTask.setNextPaymentMadeForTest();
		pay.findViewById(R.id.layout_bottom_right).performClick();
		ShadowLooper.idleMainLooper();
		Dialog tip = ShadowDialog.getLatestDialog();
		System.out.println(texts(tip.getWindow().getDecorView()));
		tip.findViewById(R.id.btn_sure).performClick();
		serverTest("pay?orderSid=" + ((cn.nortedex.user.modules.discovery.model.Auction) payIntent.getSerializableExtra("data")).sid);
		controller.pause().stop().restart().start().resume();
		await(() -> "继续加价".equals(button.getText().toString()));
		System.out.println(texts(auction.getWindow().getDecorView()));
		auction.findViewById(R.id.layout_title_right).performClick();
		System.out.println(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
