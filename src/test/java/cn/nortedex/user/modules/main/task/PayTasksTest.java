/*
 * Pays for a lottery entry on its pay screen and checks that the paid dialog appears only when the
 * payment library reports a payment made. Setup runs AsyncTask work inline and builds the screen
 * from a lottery with its order fields and money set. pay clicks the pay button and idles the main
 * looper. For WeChat, wechatAnswers builds the answer screen from the intent the payment started,
 * so its outcome reaches the pay screen. PayTask and WXAPIFactory each offer
 * setNextPaymentMadeForTest, which makes the next payment succeed.
 */
package cn.nortedex.user.modules.main.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.activity.LotteryPayActivity;
import cn.nortedex.user.modules.discovery.model.Lottery;
import cn.nortedex.user.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a lottery entry: the screen tells of success only for a payment made, by Alipay or WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTasksTest {

    private LotteryPayActivity activity;

    @Before
    public void openPayScreen() {
        // Running AsyncTask work on the calling thread lets the background part of a pay click
        // finish before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Lottery lottery = new Lottery();
        lottery.name = "新年音乐会抽奖";
        lottery.orderSid = "o1";
        lottery.orderCode = "C1";
        lottery.money = 100;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryPayActivity.class).putExtra("data", lottery);
        activity = Robolectric.buildActivity(LotteryPayActivity.class, intent).setup().get();
    }

    private void pay() {
        activity.findViewById(R.id.layout_bottom_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * WeChat opens its answer screen in the app, as it would after the user pays or cancels.
     */
    private void wechatAnswers() {
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create() is run on the answer screen; idling the main looper then runs whatever it
        // posted for the pay screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean paidTipShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is null when none has been shown, and a dismissed one is not showing,
        // so both cases count as no paid tip.
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void alipayTellsOfSuccessOnlyForAPaymentMade() {
        pay();
        // Without setNextPaymentMadeForTest the payment is not made: no dialog appears, only the
        // incomplete-payment toast.
        assertFalse(paidTipShown());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        PayTask.setNextPaymentMadeForTest();
        pay();
        assertTrue(paidTipShown());
    }

    @Test
    public void wechatTellsOfSuccessOnlyForAPaymentMade() {
        // Choosing the WeChat row before paying sends the payment through WeChat instead of
        // Alipay.
        activity.findViewById(R.id.layout_wechat).performClick();
        pay();
        wechatAnswers();
        assertFalse(paidTipShown());

        WXAPIFactory.setNextPaymentMadeForTest();
        pay();
        wechatAnswers();
        assertTrue(paidTipShown());
    }
}
