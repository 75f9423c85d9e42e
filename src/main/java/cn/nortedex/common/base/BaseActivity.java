/*
 * Serves as the base for activities: onCreate rebuilds a never-null extras Bundle, taking it from
 * saved state after a recreation or from the launching intent otherwise, and hands it to initData
 * before hiding the window title. Every initTitle overload funnels into initTitle(style), which
 * looks up the title views through findTitleText and shows or hides the left and right sections;
 * the overloads then set the centre, left and right text or images. A layout containing those
 * title views must therefore be set before initTitle is called. setErrorContentView swaps in an
 * error layout whose reload button calls initActivity and whose left title area finishes the
 * activity through onClick. It also forces portrait on each resume, pins the font scale at 1 and
 * hides the keyboard on finish.
 */
package cn.nortedex.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.PFApplication;
import cn.nortedex.common.R;
import cn.nortedex.common.style.TitleStyle;

/**
 * 所有Activity的基类，封装通用方法，子类需要实现以下方法： 1.初始化视图 initView()
 * 2.设置监听 setListener()
 * 
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * 上下文
	 */
	protected Context mContext;
	/**
	 * 系统资源
	 */
	protected Resources resources = null;

	/**
	 * 标题文本
	 */
	protected TextView titleText, titleLeftText, titleRightText;
	protected ImageView titleLeftImage, titleRightImage;

	protected RelativeLayout titleLeftLayout, titleRightLayout, titleCenterLayout;
	/**
	 * 在Activity从Home键被回收重新创建时，获取Bundle数据
	 */
	private Bundle savedBundle;
	/**
	 * 上次点击时间
	 */
	private long lastClickTime;
	/**
	 * 标题
	 */
	protected String title;

	/**
	 * Layout used by setErrorContentView; setEmptyLayoutId replaces it, so the replacement must
	 * contain the same error and title view ids.
	 */
	protected int emptyLayoutId = R.layout.activity_empty;

	/**
	 * 初始化数据、系统资源及窗口设置
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before initData so overrides always get a non-null bundle; resources and mContext
		// are not set yet at that point, so initData overrides should not read them.
		initBundle(savedInstanceState);
		initData(savedBundle);
		resources = getResources();// 初始化系统资源
		mContext = getApplicationContext();
		// 隐藏Activity的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before any content is set, so subclasses should call
		// setContentView only after super.onCreate returns.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * 获取数据
	 * 
	 * @param savedInstanceState
	 */
	private void initBundle(Bundle savedInstanceState) {
		// 如果容器被回收则从Bundle获取，否则从Intent获取
		if (savedInstanceState == null) {
			savedBundle = getIntent().getExtras();
		} else {
			// After a recreation, the bundle is read back under the same key that
			// onSaveInstanceState wrote, so the launch data outlives the process being killed.
			savedBundle = savedInstanceState.getBundle("savedBundle");
		}

		if (savedBundle == null) {
			// Either source can yield null, for example when the activity is started with no
			// extras, so an empty Bundle takes its place.
			savedBundle = new Bundle();
		}
	}

	/**
	 * 通过沙盒保存数据
	 */
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// The key must match the one read in initBundle.
		bundle.putBundle("savedBundle", savedBundle);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * Empty by default; receives the bundle restored by initBundle.
	 */
	protected void initData(Bundle bundle) {
	};

	/**
	 * 获得从外界传来的Bundle
	 * 
	 * @return Bundle 返回类型
	 */
	protected Bundle getSavedBundle() {
		// Returns the live instance, so values a subclass puts into it are written out by
		// onSaveInstanceState.
		return savedBundle;
	}

	/**
	 * 初始化标题
	 */
	protected void initTitle(TitleStyle style) {
		findTitleText();
		// A null style throws here, and a layout lacking layout_title_left or layout_title_right
		// makes the visibility calls throw.
		switch (style) {
			case LEFT:
				titleLeftLayout.setVisibility(View.VISIBLE);
				titleRightLayout.setVisibility(View.GONE);
				break;
			case RIGHT:
				titleLeftLayout.setVisibility(View.GONE);
				titleRightLayout.setVisibility(View.VISIBLE);
				break;
			case BOTH:
				titleLeftLayout.setVisibility(View.VISIBLE);
				titleRightLayout.setVisibility(View.VISIBLE);
				break;
			case NEITHER:
				titleLeftLayout.setVisibility(View.GONE);
				titleRightLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString	strings.xml文件中的资源id
	 */
	protected void initTitle(TitleStyle style, Integer centerString) {
		// -1 or null means "no centre title"; the resolved string is kept in title so
		// setErrorContentView can show it again.
		title = centerString != null && centerString != -1 ? getResources().getString(centerString) : null;
		initTitle(style);
		if (centerString != null && centerString != -1)
			titleText.setText(centerString);
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString
	 */
	protected void initTitle(TitleStyle style, String centerString) {
		title = centerString;
		initTitle(style);
		// Turns the literal two-character sequences backslash-r-backslash-n and backslash-n in the
		// text into real line breaks; the pair is replaced first so "A\r\nB" written literally
		// gives one newline, not two.
		if (centerString != null)
			titleText.setText(centerString.replaceAll("\\\\r\\\\n", "\n")
					.replaceAll("\\\\n", "\n"));
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString	strings.xml文件中的资源id
	 * @param leftString	strings.xml文件中的资源id
	 */
	protected void initTitle(TitleStyle style, Integer centerString,
			Integer leftString) {
		initTitle(style, centerString);
		// Any non-null left string hides the left image so that only the text shows.
		if (leftString != null) {
			titleLeftImage.setVisibility(View.GONE);
			titleLeftText.setBackgroundColor(Color.parseColor("#00000000"));
			titleLeftText.setText(leftString);
		}
	}
	
	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString
	 * @param rightString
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
	 * @param style	标题样式
	 * @param centerString
	 * @param leftString	strings.xml文件中的资源id
	 */
    protected void initTitle(TitleStyle style, String centerString,
                             Integer leftString){
		initTitle(style, centerString);
		// Unlike the all-Integer variant, 0 is also skipped here, and the left image stays visible
		// beside the text.
		if (leftString != null && leftString != 0) {
			titleLeftText.setBackgroundColor(Color.parseColor("#00000000"));
			titleLeftText.setText(leftString);
		}
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString strings.xml文件中的资源id
	 * @param leftString strings.xml文件中的资源id
	 * @param rightString
	 */
	protected void initTitle(TitleStyle style, Integer centerString,
						Integer leftString, String rightString) {
		initTitle(style, centerString, leftString);
		if (rightString != null) {
			titleRightText.setBackgroundColor(Color.parseColor("#00000000"));
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString
	 * @param leftString	strings.xml文件中的资源id
	 * @param rightString
	 */
	protected void initTitle(TitleStyle style, String centerString,
			Integer leftString, String rightString) {
		initTitle(style, centerString, leftString);
		if (rightString != null) {
			titleRightText.setBackgroundColor(Color.parseColor("#00000000"));
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString
	 * @param leftString
	 * @param rightString
	 */
	protected void initTitle(TitleStyle style, String centerString,
                             String leftString, String rightString) {
		initTitle(style, centerString);
		if (leftString != null && !leftString.isEmpty()) {
			titleLeftImage.setVisibility(View.GONE);
			titleLeftText.setBackgroundColor(Color.parseColor("#00000000"));
			titleLeftText.setText(leftString);
		}
		if (rightString != null) {
			titleRightText.setBackgroundColor(Color.parseColor("#00000000"));
			titleRightText.setText(rightString);
		}
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString	strings.xml文件中的资源id
	 * @param leftString	strings.xml文件中的资源id
	 * @param rightResource	R.drawable目录下的图片（比如R.drawable.menu_icon）的资源id
	 */
	protected void initTitle(TitleStyle style, Integer centerString,
			Integer leftString, Integer rightResource) {
		initTitle(style, centerString, leftString);
		if (rightResource != null) {
			// Clears the right text so only the image shows; this variant sets the image source,
			// while the String-centre variant below sets the image view's background instead.
			titleRightText.setText("");
			titleRightImage.setImageResource(rightResource);
		}
	}

	/**
	 * 初始化标题
	 * @param style	标题样式
	 * @param centerString strings.xml文件中的资源id
	 * @param leftString	strings.xml文件中的资源id
	 * @param rightResource	R.drawable目录下的图片（比如R.drawable.menu_icon）的资源id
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
	 * 初始化Activity数据
	 */
	protected void initActivity() {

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
	 * 资源回收
	 */
	@Override
	protected void onDestroy() {
		// Title references are dropped before the framework tears the activity down.
		recycle();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Re-applied on every resume; the check avoids requesting an orientation the activity
		// already has.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 清除缓存
	 */
	protected void recycle() {
		// Only the three text views are cleared; the image and layout references remain.
		titleText = null;
		titleLeftText = null;
		titleRightText = null;
		System.gc();
	}

	@Override
	public void onClick(View view) {
		// The left title layout is the back control; subclasses that override onClick should call
		// super to keep that behaviour.
		if (view.getId() == R.id.layout_title_left) {
			this.finish();
		}
	}

	@Override
	public void finish() {
		// The keyboard is hidden while the focused view and its window token still exist.
		this.hideKeybord();
		super.finish();
	}

	/**
	 * 隐藏软件键盘
	 */
	protected void hideKeybord() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * 显示软件键盘
	 * 
	 * @param delayTime
	 *            延迟时间
	 */
    protected void showKeybord(long delayTime) {
        final View v = getCurrentFocus();
        if (v != null) {
            // The focused view is captured now; when nothing has focus, nothing is scheduled. The
            // Handler uses the calling thread's looper, so this should be called on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doShowKeybord(v);
                }
            }, delayTime);
        }
    }

    /**
     * 显示软件键盘
     */
    protected void showKeybord() {
        // Uses a default delay of 250 ms.
        showKeybord(250);
    }

    /**
     * 执行显示软件键盘
     * 
     * @param view
     */
    private void doShowKeybord(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 初始化标题控件
     */
    protected void findTitleText() {
        // Each lookup returns null when the current layout lacks that id.
        titleText = (TextView) findViewById(R.id.tv_title);
        titleLeftText = (TextView) findViewById(R.id.tv_title_left);
        titleRightText = (TextView) findViewById(R.id.tv_title_right);
        titleLeftImage = (ImageView) findViewById(R.id.iv_title_left);
        titleRightImage = (ImageView) findViewById(R.id.iv_title_right);
        titleLeftLayout = (RelativeLayout) findViewById(R.id.layout_title_left);
        titleRightLayout = (RelativeLayout) findViewById(R.id.layout_title_right);
        titleCenterLayout = (RelativeLayout) findViewById(R.id.layout_title_center);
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
		// This is the same file name the application uses, so both read and write the same store.
		return this.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE);
	}

    protected void insertTextView(int resourceId, CharSequence text) {
        // A missing id yields null, which the overload below ignores.
        insertTextView((TextView)findViewById(resourceId),text);
    }

    protected void insertTextView(TextView view, CharSequence text) {
        if (view != null)
            view.setText(text);
    }

    protected void insertImageView(int resourceId, int imageResId) {
        insertImageView((ImageView)findViewById(resourceId),imageResId);
    }

    protected void insertImageView(ImageView view, int imageResId) {
        if (view != null)
            view.setImageResource(imageResId);
    }


    protected void setVisibility(int resourceId, int visibility) {
        setVisibility(findViewById(resourceId),visibility);
    }

    protected void setVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * Selects the message and image shown by setErrorContentView.
     */
    public enum ErrorType{
        failed,
        network,
        service,
        frozen
    }
    /**
     * 显示错误页面
     * @param type
     */
    public void setErrorContentView(ErrorType type){
        setErrorContentView(type, null);
    }

    /**
     * 显示错误页面
     * @param type
     */
    public void setErrorContentView(ErrorType type, String message){
        // Replaces the whole content with the error layout, so the title views have to be looked
        // up again, which initTitle does using the saved title.
        super.setContentView(emptyLayoutId);
        initTitle(TitleStyle.LEFT,title);
        TextView messageTextView = (TextView)findViewById(R.id.tv_error_tip);
        ImageView tipImageView = (ImageView)findViewById(R.id.iv_error_tip);
        // When message is null, each type falls back to its own default text.
        switch (type){
            case frozen:
                messageTextView.setText(message == null ? "您的帐号已被冻结" : message);
                tipImageView.setImageResource(R.mipmap.icon_account_locked);
                break;
            case service:
                messageTextView.setText(message == null ? "服务器开小差去了，程序猿知道吗？" : message);
                tipImageView.setImageResource(R.mipmap.common_server_error);
                break;
            case failed:
                messageTextView.setText(message == null ? "请求失败" : message);
                tipImageView.setImageResource(R.mipmap.home_page_no_such_type_show);
                break;
            case network:
                messageTextView.setText(message == null ? "没有网络" : message);
                tipImageView.setImageResource(R.mipmap.common_no_net_work);
                break;
        }
        // 重新加载
        findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initActivity is empty by default; subclasses override it so that reload rebuilds
                // their screen.
                initActivity();
            }
        });
        // Sends left-title clicks to onClick, which finishes the activity.
        titleLeftLayout.setOnClickListener(this);
    }

	protected PFApplication getPFApplication(){
		// The cast holds only when the manifest's application class extends PFApplication.
		return (PFApplication)getApplication();
	}

    protected void setEmptyLayoutId(int emptyLayoutId) {
        this.emptyLayoutId = emptyLayoutId;
    }

    @Override
    public Resources getResources()
    {
        // Runs on every call and writes fontScale 1 back into the shared configuration, so text
        // ignores the user's system font size setting.
        Resources res=super.getResources();
        Configuration config=res.getConfiguration();

        config.fontScale=1;//1 设置正常字体大小的倍数
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
