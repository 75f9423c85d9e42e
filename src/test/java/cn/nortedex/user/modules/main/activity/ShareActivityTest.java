/*
 * Opens a show's detail screen, waits until its title-bar share button is visible, then opens the
 * share popup three times: once for the weibo row, once for the circle row and once for cancel.
 * Each tap must close the popup. openShare clicks the button and takes the application's latest
 * popup window, so each call returns the newly shown popup that the next taps act on.
 */
package cn.nortedex.user.modules.main.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.activity.DiscoveryShowDetailActivity;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share popup of a show's detail screen (a ShareActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePopupSharesToWeiboAndWeChatAndItsCancelButtonClosesIt() throws Exception {
        Show show = new Show();
        show.sid = "s1";
        final DiscoveryShowDetailActivity detail = Robolectric.buildActivity(DiscoveryShowDetailActivity.class,
                new Intent(app, DiscoveryShowDetailActivity.class).putExtra("show", show)).setup().get();
        // openShare clicks this title-right button, so the test waits for it to become visible
        // before opening the popup.
        await(() -> detail.findViewById(R.id.layout_title_right).getVisibility() == View.VISIBLE);

        PopupWindow share = openShare(detail);
        assertEquals(View.VISIBLE, share.getContentView().findViewById(R.id.layout_freind).getVisibility());
        share.getContentView().findViewById(R.id.layout_weibo).performClick();
        assertFalse(share.isShowing());
        // Idling the main looper runs work queued by the weibo click; after that, the latest toast
        // must be the success text.
        ShadowLooper.idleMainLooper();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        share = openShare(detail);
        share.getContentView().findViewById(R.id.layout_circle).performClick();
        assertFalse(share.isShowing());

        share = openShare(detail);
        share.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertFalse(share.isShowing());
    }

    private PopupWindow openShare(DiscoveryShowDetailActivity detail) {
        detail.findViewById(R.id.layout_title_right).performClick();
        // getLatestPopupWindow returns the most recently shown popup across the whole application,
        // so it must be read right after the click that shows it.
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        return share;
    }
}
