/*
 * Checks, under Robolectric, that tapping a poster on a show's detail screen starts a full-screen
 * viewer holding two pictures. The viewer's title shows the current page over the page count and
 * follows the pager. The title bar's left control finishes the viewer. The poster is found by its
 * view tag, and the intent the tap starts is passed to the viewer by hand.
 */
package cn.nortedex.user.modules.photo;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.discovery.activity.DiscoveryShowDetailActivity;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A show's posters, full screen, opened from its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search from parent for the first view whose tag under key R.id.iv_item equals
     * position, or null if none has it.
     */
    private static View poster(View parent, int position) {
        // Boxing position lets equals match an Integer tag; a view without that tag gives null,
        // which never matches.
        if (Integer.valueOf(position).equals(parent.getTag(R.id.iv_item))) {
            return parent;
        }
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = poster(((ViewGroup) parent).getChildAt(i), position);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTappedPosterOpensFullScreenAndSwipingCountsThePages() throws Exception {
        Show show = new Show();
        show.sid = "s1";
        final DiscoveryShowDetailActivity detail = Robolectric.buildActivity(DiscoveryShowDetailActivity.class,
                new Intent(app, DiscoveryShowDetailActivity.class).putExtra("show", show)).setup().get();
        await(() -> poster(detail.findViewById(R.id.layout_photo), 1) != null);
        poster(detail.findViewById(R.id.layout_photo), 1).performClick();
        // Robolectric only records the started intent and launches nothing, so the viewer is built
        // from it below.
        Intent open = shadowOf(detail).getNextStartedActivity();
        List<String> pictures = open.getStringArrayListExtra("data");
        assertEquals(2, pictures.size());

        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        TextView title = (TextView) photo.findViewById(R.id.tv_title);
        // The tapped poster at position 1 is counted from one, so the title reads as the second of
        // two.
        assertEquals("2/2", title.getText().toString());
        ((ViewPager) photo.findViewById(R.id.gallery_photo)).setCurrentItem(0);
        // Runs whatever is queued on the main looper before the title is read again.
        ShadowLooper.idleMainLooper();
        assertEquals("1/2", title.getText().toString());

        photo.findViewById(R.id.layout_title_left).performClick();
        assertTrue(photo.isFinishing());
    }
}
