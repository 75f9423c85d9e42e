/*
 * Checks that initTitle on an activity and on a fragment fills the title bar's sides from resource
 * ids or from strings. Empty test subclasses are used, whose view hooks do nothing.
 */
package cn.nortedex.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.nortedex.common.R;
import cn.nortedex.common.style.TitleStyle;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	public static class Screen extends BaseActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The tests call initTitle only after this layout is set, which setup() ensures for
			// the activity.
			setContentView(R.layout.activity_empty);
		}

		@Override
		protected void initView() {
		}

		@Override
		protected void setListener() {
		}
	}

	public static class Page extends BaseFragment {
		@Override
		protected void initView() {
		}

		@Override
		protected void setListener() {
		}
	}

	private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

	@Test
	public void screenTitleFromResourceIds() {
		// After the later BOTH call with two string ids, the left image is still gone while the
		// right image shows.
		screen.initTitle(TitleStyle.LEFT, -1);
		screen.initTitle(TitleStyle.BOTH, R.string.app_name, R.string.app_name);
		assertEquals(View.GONE, screen.titleLeftImage.getVisibility());
		assertEquals(View.VISIBLE, screen.titleRightImage.getVisibility());
	}

	@Test
	public void screenTitleFromStrings() {
		// A null side must come out as empty text. The (String) cast on null in the second call
		// picks the String overload over the int one.
		screen.initTitle(TitleStyle.BOTH, "备注", "返回", null);
		assertEquals("返回", screen.titleLeftText.getText().toString());
		assertEquals("", screen.titleRightText.getText().toString());
		screen.initTitle(TitleStyle.BOTH, "备注", (String) null, "确定");
		assertEquals("确定", screen.titleRightText.getText().toString());
	}

	@Test
	public void pageTitleFromStrings() {
		Page page = new Page();
		// The fragment is never attached, so its view is set directly, inflated with the
		// activity's inflater.
		page.mView = LayoutInflater.from(screen).inflate(R.layout.activity_empty, null);
		page.initTitle(TitleStyle.BOTH, "搜索", "北京", null);
		assertEquals("北京", page.titleLeftText.getText().toString());
		assertEquals("", page.titleRightText.getText().toString());
		page.initTitle(TitleStyle.BOTH, "搜索", (String) null, "现场求票");
		assertEquals("现场求票", page.titleRightText.getText().toString());
	}
}
