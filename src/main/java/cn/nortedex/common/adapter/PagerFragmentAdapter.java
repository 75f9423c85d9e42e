/*
 * Feeds a ViewPager fixed fragments from a list: position n shows the nth fragment, and the page
 * count follows the list size.
 */
package cn.nortedex.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器
 */
public class PagerFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public PagerFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// The list entry itself is handed to the pager, so each position needs its own fragment
		// instance.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
