/*
 * Finds the launcher activity through the package manager, pages its pager to the end, clicks the
 * shown enter button and follows the started intent into MainActivity. Each check compares what a
 * list or banner holds with what the server returns for the same path. The test waits on the main
 * looper until the app's own requests have filled the adapters.
 */
package cn.nortedex.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.main.model.Show;

import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.ServerTestUtil.all;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the launcher screen from the manifest, then its enter button to the
 * main screen, whose list comes from the replacement server. Prints each screen's texts and writes a
 * PNG of it to target/. Run: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match, so the manifest must declare a launcher activity or this
		// throws.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity guide = Robolectric.buildActivity(launcher, launch).setup().get();
		show(guide, "start-guide");

		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Idling lets the page change settle, so the last page's views are attached and shown.
		ShadowLooper.idleMainLooper();
		View enter = null;
		for (View v : all(guide.getWindow().getDecorView())) {
			// Several views may carry btn_sure; only a shown one counts, and the last shown one
			// wins.
			if (v.getId() == R.id.btn_sure && v.isShown()) {
				enter = v;
			}
		}
		// If no shown button was found, enter is still null here and the click fails the test with
		// a NullPointerException.
		enter.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView home = (ListView) main.findViewById(R.id.listview);
		// The list is filled from a server answer that arrives on the main looper, so the test
		// waits before counting rows.
		ServerTestUtil.await(() -> home.getAdapter().getCount() > 0);
		show(main, "start-main");
		assertEquals(api("show/listByKeyword", "").getJSONArray("data").size(), home.getAdapter().getCount());

		// the 淘票 tab: posted tickets and the banners
		main.findViewById(R.id.radioButtonTwo).performClick();
		// getItem(1) is the second tab's fragment, and its view holds the list.
		final ListView list = (ListView) ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager))
				.getAdapter()).getItem(1).getView().findViewById(R.id.listview);
		final ViewPager banner = (ViewPager) all(main.findViewById(R.id.banner_discovery)).stream()
				.filter(v -> v instanceof ViewPager).findFirst().get();
		// More than one entry is awaited because the adapter count includes header views ahead of
		// the shows.
		ServerTestUtil.await(() -> list.getAdapter().getCount() > 1 && banner.getAdapter() != null);
		show(main, "start-discovery");

		JSONArray shows = api("show/listByKeywordForPostTicket", "").getJSONArray("data");
		// Header views come first in the adapter, so the first show sits at index
		// getHeaderViewsCount().
		Show first = (Show) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(shows.getJSONObject(0).getString("name"), first.name);
		assertEquals(shows.size(), list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals(api("activity/load", "").getJSONArray("data").size(), banner.getAdapter().getCount());
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 measure and layout gives every screenshot the same size as the bitmap
		// drawn below.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("== " + activity.getClass().getSimpleName());
		for (View v : all(root)) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				System.out.println("  " + ((TextView) v).getText());
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, where target/ must already exist.
		File file = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  -> " + file);
	}

}
