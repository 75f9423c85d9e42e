/*
 * Starts the tracking screen with a title and a page address in its intent, then checks the title
 * bar and the page the web view loaded. It then fills the web view's history and presses back,
 * checking that back closes the screen even though the history would allow going back.
 */
package cn.nortedex.user.modules.main.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.nortedex.user.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The courier's tracking page, as an order's detail opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchExpressActivityTest {

    @Test
    public void showsTheTrackingPageAndBackLeavesAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://m.kuaidi100.com/index_all.html?type=shunfeng&postid=SF100";
        // setup() runs create, start and resume, so the screen has read both extras and loaded the
        // page before any assertion runs.
        SearchExpressActivity express = Robolectric.buildActivity(SearchExpressActivity.class,
                new Intent(app, SearchExpressActivity.class).putExtra("title", "物流信息").putExtra("url", url)).setup().get();
        assertEquals("物流信息", ((TextView) express.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) express.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // a page followed inside it does not hold back the back button
        shadowOf(web).pushEntryToHistory(url);
        // Two history entries make canGoBack true, so the checks below show that back finishes the
        // screen instead of going back; zero goBack calls proves the history was passed over.
        shadowOf(web).pushEntryToHistory("http://m.kuaidi100.com/result.html");
        assertTrue(web.canGoBack());
        express.onBackPressed();
        assertTrue(express.isFinishing());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }
}
