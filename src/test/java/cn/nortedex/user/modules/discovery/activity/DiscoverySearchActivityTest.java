/*
 * Opens posted-ticket search from the second tab of the main screen, runs two keyword searches,
 * opens a result and clears the box. The expected names come straight from the same server
 * endpoint with the same keyword, so the test checks that the list shows the server's answer
 * without knowing the data in advance.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Show;
import cn.nortedex.user.ui.UserEditText;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Posted-ticket search, opened from the 淘票 tab's title bar.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverySearchActivityTest {

	@Test
	public void keywordsListTheServersPostedTicketsAnEmptyBoxClearsAndARowOpensTheBuyingScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(1).getView()
				.findViewById(R.id.layout_search).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DiscoverySearchActivity.class.getName(), open.getComponent().getClassName());
		DiscoverySearchActivity search = Robolectric.buildActivity(DiscoverySearchActivity.class, open).setup().get();
		EditText box = ((UserEditText) search.findViewById(R.id.edit_search_key)).getEditText();
		ListView list = (ListView) search.findViewById(R.id.listview);

		for (String key : new String[]{"雷雨", "相声"}) {
			List<String> expected = new ArrayList<>();
			// Each keyword is sent first to the API itself, and exactly one matching show is
			// required so the list comparison is unambiguous.
			for (Object show : api("show/listByKeywordForPostTicket", "cityCode=&keyword=" + key).getJSONArray("data")) {
				expected.add(((com.alibaba.fastjson.JSONObject) show).getString("name"));
			}
			assertEquals(1, expected.size());
			// Padding the keyword with spaces checks that the search still finds the same show.
			box.setText(" " + key + " ");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// 300 ms of looper time lets any delayed search run before the list is polled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			await(() -> names(list).equals(expected));
		}

		// The first row after any headers is the last search's only result, and tapping it opens
		// the buying screen for that show.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		Intent buy = shadowOf(search).getNextStartedActivity();
		assertEquals(DiscoveryOrderTicketActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("德云社相声专场", ((Show) buy.getSerializableExtra("show")).name);

		box.setText("");
		// Emptying the box is expected to empty the list with no search key pressed.
		assertTrue(names(list).isEmpty());
		search.findViewById(R.id.layout_title_left).performClick();
		assertTrue(search.isFinishing());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Header rows are skipped, so only show rows are compared.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((Show) list.getAdapter().getItem(i)).name);
		}
		return names;
	}
}
