/*
 * Abstract activity base that hosts a PFViewPager with a thin sliding indicator bar and an
 * optional group of up to five radio buttons, and keeps all three pointing at the same page. Setup
 * runs through init or initActivity in a fixed order: find the pager and optional radio group,
 * attach an adapter over the fragment list, size the bar from the list size, then jump to
 * remindPage. A swipe reaches setCurrentItem through onPageSelected, which slides the bar and
 * checks the matching button. A button check comes back through onCheckedChanged to move the
 * pager. Subclasses must fill list before setup, because the bar width is divided by its size.
 */
package cn.nortedex.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nortedex.common.R;
import cn.nortedex.common.adapter.PagerFragmentAdapter;
import cn.nortedex.common.ui.CustomRadioButton;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.ui.PFViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * common viewpager Activity
 */
public abstract class ViewPagerActivity extends BaseActivity 
	implements CustomRadioGroup.IOnCheckChangedListener {
	
	/**
	 * Whether a page change started from a radio button scrolls the pager smoothly; set by init,
	 * and forced on by initActivity.
	 */
	private boolean smoothScroll;

	protected PFViewPager pager;

	protected ImageView	view;
	
	protected CustomRadioButton	radioButtonOne;
	protected CustomRadioButton	radioButtonTwo;
	protected CustomRadioButton	radioButtonThree;
	protected CustomRadioButton radioButtonFour;
	protected CustomRadioButton radioButtonFive;
	
	protected CustomRadioGroup	radioGroup;

	/**
	 * Display width in pixels, read in onCreate; divided by pageCount it gives one slot of the
	 * bar.
	 */
	protected int layoutWidth;
	/**
	 * Left offset in pixels where the bar currently sits; each setCurrentItem animates from here
	 * and then stores the new target.
	 */
	protected int currentX = 0;
	protected int currIndex = 0;

	/**
	 * Copied from list.size() in initScrollBar; a value of zero would make the bar width and slot
	 * math divide by zero.
	 */
	protected int pageCount;
	/**
	 * Page shown first by init and initActivity; 0 unless a subclass sets it before setup.
	 */
	protected int remindPage;

	protected PagerFragmentAdapter myPagerAdapter;
	
	/**
	 * Fragments shown by the pager; the adapter is built over this same list, so it must be filled
	 * before init.
	 */
	protected List<Fragment> list = new ArrayList<Fragment>();

	/**
	 * Inset in pixels on each side of the bar inside its slot.
	 */
	protected int dx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The width is read here, so init must run after super.onCreate or the bar math uses 0.
		layoutWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
	}
	
	protected void init(boolean scrollAble, boolean smoothScroll) {
		// Starting at dx puts the animation origin where slot 0 places the bar, so the first move
		// starts from the right spot.
		this.currentX = dx;	
		this.smoothScroll = smoothScroll;
		initViewPager(scrollAble);
		initFragment();
		initScrollBar();
		setCurrentItem(remindPage, 0);
	}

	@Override
	protected void initActivity() {
		this.smoothScroll = true;
		initViewPager(true);
		initFragment();
		initScrollBar();
		setCurrentItem(remindPage, 0);
	}

	protected void initViewPager(boolean scrollAble) {
		pager =	(PFViewPager) findViewById(R.id.viewpager);
		pager.setScroll(scrollAble);
		
		// Layouts without a radio group leave radioGroup and the buttons null, and setCurrentItem
		// then skips the button update.
		try { // maybe has no radio group
			radioGroup = (CustomRadioGroup) findViewById(R.id.radiogroup);
			
			if(radioGroup != null) {
				radioGroup.setOnCheckedChangeListener(this);
				
				radioButtonOne = (CustomRadioButton) findViewById(R.id.radioButtonOne);
				radioButtonTwo = (CustomRadioButton) findViewById(R.id.radioButtonTwo);
				radioButtonThree = (CustomRadioButton) findViewById(R.id.radioButtonThree);
				radioButtonFour = (CustomRadioButton) findViewById(R.id.radioButtonFour);
				radioButtonFive = (CustomRadioButton) findViewById(R.id.radioButtonFive);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initScrollBar() {
		pageCount = list.size();
		view = (ImageView) findViewById(R.id.view_bar);
		// Example: width 1080, 3 pages, dx 20 gives a bar 1080 / 3 - 40 = 320 px wide and 5 px
		// high.
		view.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / pageCount - dx * 2, 5));
	}
	
	@Override
	protected void recycle() {
		list = null;
		pager = null;
		myPagerAdapter = null;
		view = null;
		super.recycle();
	}

	protected void initFragment() {
		myPagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), list);
		pager.setAdapter(myPagerAdapter);
		
		// Only onPageSelected does work: it records the index and moves the bar with a 100 ms
		// animation.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int index) {
				currIndex = index;
				setCurrentItem(index, 100);
			}
		});
	}

	protected void setCurrentItem(int item, int duration) {
		AnimationSet animSet = new AnimationSet(true);
		// Target x is width * item / pageCount + dx; multiplying before dividing keeps integer
		// precision. Example: 1080, 3 pages, dx 20, item 1 gives 380.
		TranslateAnimation anim = new TranslateAnimation(
				currentX, layoutWidth * item / pageCount + dx, 0, 0);
		
		animSet.addAnimation(anim);
		// Filling before and after keeps the bar drawn at the end position, since the animation
		// moves only the drawing, not the view's layout.
		animSet.setFillBefore(true);
		animSet.setFillAfter(true);
		
		// The lag is the real distance to travel, dx included. A jump of more than one slot snaps
		// with no animation.
		int lag = Math.abs(currentX - layoutWidth * item / pageCount - dx);
		// Example with width 1080 and 3 pages: from 20 to item 1 (380) the lag is 360, not over
		// 360, so it animates; to item 2 (740) the lag is 720, so it snaps.
		if (lag > layoutWidth / pageCount) {
			animSet.setDuration(0);
		} else {
			animSet.setDuration(duration);
		}
		
		view.startAnimation(animSet);
		
		// When called from onPageSelected the pager is already on this item.
		pager.setCurrentItem(item);
		currentX = layoutWidth * item / pageCount + dx;
		
		// change radio button
		if (radioGroup != null) {
			// Items above 4 check no button.
			switch (item) {
			case 0:
				radioButtonOne.setChecked(true);
				break;
			case 1:
				radioButtonTwo.setChecked(true);
				break;
			case 2:
				radioButtonThree.setChecked(true);
				break;
			case 3:
				radioButtonFour.setChecked(true);
				break;
			case 4:
				radioButtonFive.setChecked(true);
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
		// Maps the checked button id to a page index; any other id is ignored.
		if(checkedId == R.id.radioButtonOne) {
			doWhenCheckedChange(0);
		}else if(checkedId == R.id.radioButtonTwo) {
			doWhenCheckedChange(1);
		}else if(checkedId == R.id.radioButtonThree) {
			doWhenCheckedChange(2);
		}else if(checkedId == R.id.radioButtonFour) {
			doWhenCheckedChange(3);
		}else if(checkedId == R.id.radioButtonFive) {
			doWhenCheckedChange(4);
		}
	}
	
	protected void doWhenCheckedChange(int index) {
		// Overridable hook; by default it only moves the pager.
		pager.setCurrentItem(index, smoothScroll);
	}
}
