/*
 * Serves as the fragment counterpart of the activity base: it keeps the host activity and its
 * application context from onAttach and runs all view lookups through mView. Subclasses must
 * assign mView, normally the inflated root, before calling initTitle or findViewById. The
 * initTitle overloads funnel into initTitle(style), which toggles the left and right title text
 * views, not their layouts, and then fill in text or images. onDestroy clears mView, the title
 * text references and the context.
 */
package cn.nortedex.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.PFApplication;
import cn.nortedex.common.R;
import cn.nortedex.common.style.TitleStyle;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach; getSharedPreferences and getPFApplication depend on it.
	 */
	protected Activity activity;
	/**
	 * 上下文
	 */
	protected Context mContext;

	/**
	 * 标题文本
	 */
	protected TextView titleText, titleLeftText, titleRightText;
	protected ImageView titleLeftImage, titleRightImage;

	protected RelativeLayout titleLeftLayout, titleRightLayout,titleCenterLayout;
	
	protected View mView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept in mContext, which outlives the host activity.
		this.mContext = activity.getApplicationContext();
		this.activity = activity;
	}

	/**
	 * 初始化视图
	 */
	protected abstract void initView();

	/**
	 * 设置事件监听器
	 */
	protected abstract void setListener();

	/**
	 * 初始化标题
	 */
	protected void initTitle(TitleStyle style) {
		findTitleText();
		// A null style throws here. NEITHER is the only case that also hides the left image.
		switch (style) {
		case LEFT:
			titleLeftText.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.GONE);
			break;
		case RIGHT:
			titleLeftText.setVisibility(View.GONE);
			titleRightText.setVisibility(View.VISIBLE);
			break;
		case BOTH:
			titleLeftText.setVisibility(View.VISIBLE);
			titleRightText.setVisibility(View.VISIBLE);
			break;
		case NEITHER:
			titleLeftImage.setVisibility(View.GONE);
			titleLeftText.setVisibility(View.GONE);
			titleRightText.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 */
	protected void initTitle(TitleStyle style, Integer centerString) {
		initTitle(style);
		// -1 or null leaves the centre text unchanged.
		if (centerString != null && centerString != -1)
			titleText.setText(centerString);
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 */
	protected void initTitle(TitleStyle style, String centerString) {
		initTitle(style);
		if (centerString != null)
			titleText.setText(centerString.replaceAll("\\\\r\\\\n", "\n")
					.replaceAll("\\\\n", "\n"));
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftString
	 *            标题左侧文本
	 */
	protected void initTitle(TitleStyle style, Integer centerString,
			Integer leftString) {
		initTitle(style, centerString);
		if (leftString != null) {
			// A non-null left string replaces the left image with transparent-backed text.
			titleLeftImage.setVisibility(View.GONE);
			titleLeftText
					.setBackgroundResource(R.color.transparent);
			titleLeftText.setText(leftString);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param rightString
	 *            标题右侧文本
	 */
	protected void initTitle(TitleStyle style, String centerString,
			String rightString) {
		initTitle(style, centerString);
		if (rightString != null) {
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftResource
	 *            标题左侧图标，为空时隐藏左侧布局
	 */
	protected void initTitle(TitleStyle style, String centerString,
			Integer leftResource) {
		initTitle(style, centerString);
		// The icon is set as the left image's background with the text cleared; a null icon hides
		// the whole left layout, unlike the other overloads.
		if (leftResource != null) {
			titleLeftText
					.setBackgroundResource(R.color.transparent);
			titleLeftText.setText("");
			titleLeftImage.setBackgroundResource(leftResource);
		} else {
			titleLeftLayout.setVisibility(View.GONE);
		}
	}

	 /**
	 * 初始化标题
	 *
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftString
	 *            标题左侧文本
	 * @param rightString
	 *            标题右侧文本
	 */
	protected void initTitle(TitleStyle style, Integer centerString,
			Integer leftString, String rightString) {
		initTitle(style, centerString, leftString);
		if (rightString != null) {
			titleRightText
					.setBackgroundResource(R.color.transparent);
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftString
	 *            标题左侧图标
	 * @param rightString
	 *            标题右侧文本
	 */
	protected void initTitle(TitleStyle style, String centerString,
			Integer leftString, String rightString) {
		initTitle(style, centerString, leftString);
		if (rightString != null) {
			titleRightText.setBackgroundResource(R.color.transparent);
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftString
	 *            标题左侧文本
	 * @param rightString
	 *            标题右侧文本
	 */
	protected void initTitle(TitleStyle style, String centerString,
			String leftString, String rightString) {
		initTitle(style, centerString);
		if (leftString != null && !leftString.isEmpty()) {
            titleLeftImage.setVisibility(View.GONE);
            titleLeftText.setBackgroundResource(R.color.transparent);
			titleLeftText.setText(leftString);
		}
		if (rightString != null) {
			titleRightText.setBackgroundResource(R.color.transparent);
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftString
	 *            标题左侧文本
	 * @param rightResource
	 *            标题右侧图标
	 */
	protected void initTitle(TitleStyle style, Integer centerString,
			Integer leftString, Integer rightResource) {
		initTitle(style, centerString, leftString);
		if (rightResource != null) {
			titleRightText.setText("");
			// Here the icon becomes the background of the right text view, while the String-centre
			// variant below puts it on the right image view.
			titleRightText.setBackgroundResource(rightResource);
		}
	}

	/**
	 * 初始化标题
	 * 
	 * @param style
	 *            标题样式
	 * @param centerString
	 *            标题居中文本
	 * @param leftString
	 *            标题左侧图标
	 * @param rightResource
	 *            标题右侧图标
	 */
	protected void initTitle(TitleStyle style, String centerString,
			Integer leftString, Integer rightResource) {
		initTitle(style, centerString, leftString);
		if (rightResource != null) {
			titleRightText.setText("");
			titleRightImage.setBackgroundResource(rightResource);
		}
	}

	/**
	 * 初始化标题控件
	 */
	protected void findTitleText() {
		// mView must already be set, otherwise the first lookup throws a NullPointerException.
		titleText = (TextView) mView.findViewById(R.id.tv_title);
		titleLeftText = (TextView) mView.findViewById(R.id.tv_title_left);
		titleRightText = (TextView) mView.findViewById(R.id.tv_title_right);
		titleLeftImage = (ImageView) mView.findViewById(R.id.iv_title_left);
		titleRightImage = (ImageView) mView.findViewById(R.id.iv_title_right);
		titleLeftLayout = (RelativeLayout) mView
				.findViewById(R.id.layout_title_left);
		titleRightLayout = (RelativeLayout) mView
				.findViewById(R.id.layout_title_right);
        titleCenterLayout = (RelativeLayout)mView.findViewById(R.id.layout_title_center);
	}

	/**
	 * 清除内存
	 */
	public void recycle() {
		// After this runs, findViewById and findTitleText fail until mView is assigned again.
		mView = null;
		titleText = null;
		titleLeftText = null;
		titleRightText = null;
		mContext = null;
		System.gc();
	}

	@Override
	public void onDestroy() {
		recycle();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Does nothing by default, unlike the activity base, which finishes on a left-title click.
	 */
	@Override
	public void onClick(View view){
	}

	/**
	 * 提交之前的验证
	 */
	protected void doCheck() {

	}

	protected TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any field that registers mWatcher triggers doCheck after every edit.
			doCheck();
		}
	};

	protected SharedPreferences getSharedPreferences() {
		// Returns null before onAttach, so callers must check the result.
		return activity != null ? activity.getSharedPreferences("nortedex.share",
				Context.MODE_PRIVATE) : null;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewById(int Id) {
		// The caller's expected type decides T, so a wrong type shows up as a ClassCastException
		// at the call site; a null mView throws here.
		return (T) mView.findViewById(Id);
	};

	protected PFApplication getPFApplication(){
		// Throws before onAttach, because activity is still null.
		return (PFApplication)activity.getApplication();
	}
}
