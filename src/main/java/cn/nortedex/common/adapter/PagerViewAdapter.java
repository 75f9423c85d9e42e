/*
 * Feeds a ViewPager ready-made views from a list. instantiateItem adds the view for a position to
 * the pager and returns the view as the page key. isViewFromObject matches by identity, and
 * destroyItem removes the view again.
 */
package cn.nortedex.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的 View 适配器
 */
public class PagerViewAdapter extends PagerAdapter {

	private List<View> list;

	public PagerViewAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A view can have only one parent, so destroyItem must remove it before the same position
		// is instantiated again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
