/*
 * Robolectric tests for the mine tab's feedback form and its About and Help pages. The feedback
 * test logs in, then checks that the send button is enabled only for a long enough message, and
 * that sending finishes the screen with a success toast. The page tests open MainActivity on the
 * mine tab, follow each entry to its activity, and fetch the URL that the activity's WebView last
 * loaded over plain HTTP. Each page body must then carry the expected title.
 */
package cn.nortedex.user.modules.mine;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.nortedex.user.R;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.mine.activity.AboutMeActivity;
import cn.nortedex.user.modules.mine.activity.AdviceActivity;
import cn.nortedex.user.modules.mine.activity.HelpCenterActivity;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.modules.mine.Screens.click;
import static cn.nortedex.user.modules.mine.Screens.next;
import static cn.nortedex.user.modules.mine.Screens.text;
import static cn.nortedex.user.modules.mine.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab's feedback form and its two web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MineMenuTest {

    @Test
    public void feedbackIsSentOnlyWithFiveCharactersOrMore() throws Exception {
        logIn("13600003001");
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        // Five characters with the spaces but three without, so the send button stays disabled;
        // the length rule is applied to the trimmed text.
        type(advice, R.id.et_advice, " 太慢了 ");
        assertFalse(advice.findViewById(R.id.tv_title_right).isEnabled());
        click(advice, R.id.layout_title_right);
        assertFalse(advice.isFinishing());
        // The click sent nothing: no loading dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());

        type(advice, R.id.et_advice, "出票太慢了，希望改进");
        assertTrue(advice.findViewById(R.id.tv_title_right).isEnabled());
        click(advice, R.id.layout_title_right);
        await(advice::isFinishing);
        // The success toast uses a custom view, so its text is read from that view's tv_msg.
        assertEquals("提交成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText());
    }

    @Test
    public void aboutUsAndHelpCentreShowTheServersPages() throws Exception {
        // Position 3 opens MainActivity on the mine tab; no login is needed for these two entries.
        Intent mineTab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(IntentKey.KEY_POSITION, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mineTab).setup().get();

        click(main, R.id.ll_about_me);
        AboutMeActivity about = next(main, AboutMeActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertPageShown(about.findViewById(R.id.webview), "关于我们");

        // The main screen is still the one clicked; next() takes the activity this second click
        // started.
        click(main, R.id.ll_help_center);
        HelpCenterActivity help = next(main, HelpCenterActivity.class);
        assertEquals("帮助中心", text(help, R.id.tv_title));
        assertPageShown(help.findViewById(R.id.webview), "帮助中心");
    }

    /**
     * Robolectric's WebView renders nothing, so the page is checked by fetching the last loaded
     * URL directly.
     */
    private static void assertPageShown(android.view.View view, String title) throws Exception {
        WebView webView = (WebView) view;
        // The screen must have JavaScript turned on for the page.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The page counts as the right one when its HTML holds a title element with exactly
            // the screen's title.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + title + "</title>"));
        }
    }
}
