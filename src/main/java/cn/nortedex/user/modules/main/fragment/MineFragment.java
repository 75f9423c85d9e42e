/*
 * Builds the profile tab: a zoomable pull-down header that shows either the logged-in user's name,
 * masked phone and avatar or a login prompt, above a menu of settings rows. onAttach casts the
 * host activity to LoginStatusCallBack, so any host must implement it. The login and profile
 * screens are started for a result; onActivityResult re-reads the stored UserInfo through
 * triggerLogin, which switches the header and the address row, and then notifies the host. The
 * cache row shows the image cache size and is recounted after clearCache.
 */
package cn.nortedex.user.modules.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseFragment;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.interfaces.LoginStatusCallBack;
import cn.nortedex.user.modules.mine.activity.AboutMeActivity;
import cn.nortedex.user.modules.mine.activity.AdviceActivity;
import cn.nortedex.user.modules.mine.activity.HelpCenterActivity;
import cn.nortedex.user.modules.mine.activity.ManagerAddressActivity;
import cn.nortedex.user.modules.mine.activity.UserInfoSetActivity;
import cn.nortedex.user.thirdparty.pulltozoomview.PullToZoomScrollViewEx;
import cn.nortedex.user.ui.popup.CallPopupWindow;
import cn.nortedex.user.util.BindPushUtils;
import cn.nortedex.user.util.CheckVersionUtils;
import cn.nortedex.user.util.ImageLoaderUtil;

/**
 * 我的Fragment
 */
public class MineFragment extends UserBaseFragment {
    /**
     * Request codes for the login screen and for the profile screen, where logging out happens;
     * onActivityResult tells the two apart by these codes.
     */
    private static final int REQUEST_LOGIN = 103;               // 登陆
    private static final int REQUEST_OUT_LOGIN = 104;           // 登出

    /**
     * Host activity, told about login or logout; the cast in onAttach throws ClassCastException if
     * the host does not implement LoginStatusCallBack.
     */
    private LoginStatusCallBack cbViewPager;

    private TextView nameTV;                                    //  名称
    private TextView phoneTV;                                   //  电话号码
    private ImageView avatarIV;

    private View loginLayout;
    private View logoutLayout;                                  // 登录
    private View managerLayout;                                 // 管理收货地址
    private TextView showCacheTV;                               // 显示多少缓存
    private View clearMemoryLayout;                             // 清除缓存
    private View checkVersionLayout;                            // 检测版本
    private View aboutLayout;                                   // 关于我们
    private View adviceLayout;                                  // 意见反馈
    private View helpCenterLayout;
    private TextView serveTelTV;                                // 服务电话
    private UserInfo userInfo;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        cbViewPager = (LoginStatusCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView and setListener must run before triggerLogin, which needs nameTV, managerLayout
        // and the two header layouts to be found already.
        mView = inflater.inflate(R.layout.fragment_mine, null);
        this.userInfo = new UserInfo(activity);
        initView();
        setListener();
        triggerLogin(userInfo.isLogin());
        return mView;
    }

    @Override
    protected void initView() {

        // The scroll view takes three parts: the header with the user info, a zoom view stretched
        // on pull-down, and the scrolling menu; the header is fixed at 160 dp and parallax is off.
        PullToZoomScrollViewEx pullToZoomScrollViewEx = (PullToZoomScrollViewEx) findViewById(R.id.pull_to_zoom_scroll_view);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View headerView = layoutInflater.inflate(R.layout.include_mine_header, null, false);
        initHeaderView(headerView);
        pullToZoomScrollViewEx.setHeaderView(headerView);

        View zoomView = layoutInflater.inflate(R.layout.include_mine_zoom, null, false);
        pullToZoomScrollViewEx.setZoomView(zoomView);

        View contentView = layoutInflater.inflate(R.layout.include_mine_item_view, null, false);
        initContentView(contentView);
        pullToZoomScrollViewEx.setScrollContentView(contentView);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(activity, 160));
        pullToZoomScrollViewEx.setHeaderLayoutParams(layoutParams);
        pullToZoomScrollViewEx.setParallax(false);
        pullToZoomScrollViewEx.setZoomEnabled(true);
    }

    private void initHeaderView(View headerView) {
        nameTV = (TextView) headerView.findViewById(R.id.tv_name);
        phoneTV = (TextView) headerView.findViewById(R.id.tv_phone);
        avatarIV = (ImageView) headerView.findViewById(R.id.iv_avatar);
        loginLayout = headerView.findViewById(R.id.layout_login);
        logoutLayout = headerView.findViewById(R.id.layout_logout);
    }

    private void initContentView(View contentView) {
        managerLayout = contentView.findViewById(R.id.ll_manager_address);
        aboutLayout = contentView.findViewById(R.id.ll_about_me);
        adviceLayout = contentView.findViewById(R.id.ll_advice);
        helpCenterLayout = contentView.findViewById(R.id.ll_help_center);
        clearMemoryLayout = contentView.findViewById(R.id.ll_clear_monery);
        showCacheTV = (TextView) contentView.findViewById(R.id.tv_show_cache);
        // The cache size is read once when the menu is built and again after clearCache.
        showCacheTV.setText(countCache());
        checkVersionLayout = contentView.findViewById(R.id.ll_check_version);

        serveTelTV = (TextView) contentView.findViewById(R.id.tv_serve_tel);
        SpannableString msp = new SpannableString("400-000-0000");
        // End index 12 equals the string's length, so the whole number is colored; setSpan throws
        // if the end index passes the text's length.
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serveTelTV.setText(msp);
    }

    @Override
    protected void setListener() {
        checkVersionLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
        clearMemoryLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        serveTelTV.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id. The about and help rows open pages whose addresses come from string
        // resources, with action "js". The layout_login row, shown when logged in, opens the
        // profile screen with REQUEST_OUT_LOGIN; the layout_logout row opens login with
        // REQUEST_LOGIN.
        switch (view.getId()) {
            case R.id.ll_about_me:
                Intent intent = new Intent(mContext, AboutMeActivity.class);
                intent.putExtra("title", "关于我们");
                intent.putExtra("url", getResources().getString(R.string.about_me));
                intent.putExtra("action", "js");
                startActivity(intent);
                break;
            case R.id.ll_advice:         // 意见反馈
                intent = new Intent(activity, AdviceActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_clear_monery: // 清除缓存
                clearCache();
                break;
            case R.id.ll_help_center:    // 帮助中心
                intent = new Intent(mContext, HelpCenterActivity.class);
                intent.putExtra("title", "帮助中心");
                intent.putExtra("url", getResources().getString(R.string.help_center));
                intent.putExtra("action", "js");
                startActivity(intent);
                break;
            case R.id.ll_manager_address: // 管理收货地址
                intent = new Intent(activity, ManagerAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_login:      // 登录了进入个人资料
                intent = new Intent(activity, UserInfoSetActivity.class);
                startActivityForResult(intent, REQUEST_OUT_LOGIN);
                break;
            case R.id.layout_logout:     // 未登录进入登陆页面
                startLoginActivityForResult(REQUEST_LOGIN);
                break;
            case R.id.tv_serve_tel:
                CallPopupWindow callPopupWindow = new CallPopupWindow(mContext);
                callPopupWindow.setTip("服务时间  10:00-19:00 周一至周五");
                // The call popup is anchored to the bottom of the fragment's root view.
                callPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ll_check_version:
                CheckVersionUtils checkVersionUtils = new CheckVersionUtils(activity);
                checkVersionUtils.checkVersion(false);
                break;
        }
        super.onClick(view);
    }

    /**
     * Clears the image loader's cache, then recounts so the row shows the new size.
     */
    private void clearCache() {
        // 清除图片缓存
        ImageLoaderUtil.clearCache();
        ToastUtil.showToast(mContext, "清理成功");
        showCacheTV.setText(countCache());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on, so a cancelled screen leaves the header as it was. After
        // login the push binding is updated with the login state and the host is told; after the
        // profile screen UserInfo is read again, since the user may have logged out there.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    triggerLogin(true);
                    BindPushUtils.bindPush(mContext, userInfo.isLogin());
                    if (cbViewPager != null)
                        cbViewPager.changeLoginStatus();
                    break;
                case REQUEST_OUT_LOGIN:
                    userInfo = new UserInfo(mContext);
                    triggerLogin(userInfo.isLogin());
                    if (cbViewPager != null)
                        cbViewPager.changeLogOutStatus();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The login state is taken from a fresh UserInfo read here. Logged in shows the name, avatar,
     * masked phone and address row; logged out shows the prompt and the default avatar and leaves
     * the name and phone text as they were.
     */
    public void triggerLogin(boolean isLogin) {
        userInfo = new UserInfo(mContext);
        if (userInfo.isLogin()) {
            findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_logout).setVisibility(View.GONE);
            userInfo = new UserInfo(mContext);
            nameTV.setText(userInfo.getUserName());

            managerLayout.setVisibility(View.VISIBLE);
            // The avatar is loaded only for a non-empty path, at 40 dp, with the random value
            // appended after "&".
            if (!userInfo.getAvatar().isEmpty()) {
                new ImageLoaderUtil<>(MineFragment.this, DisplayUtil.dip2px(mContext, 40)).display("http://user.ticketapp.example/user-api/" + userInfo.getAvatar() + "&" + userInfo.getAvatarRandom(), avatarIV, ImageLoaderUtil.LoadType.avatarType);
            }
            // 加载用户电话并且用*号代替其中4位
            String mobile = userInfo.getMobile();
            // Only an 11-character number is masked: characters 3 to 6 become four asterisks, so
            // 12345678901 shows as 123****8901. Any other length, or null, leaves phoneTV
            // unchanged.
            if (mobile != null && mobile.length() == 11) {
                phoneTV.setText(mobile.substring(0, 3) + "****" + mobile.substring(7));
            }
        } else {
            findViewById(R.id.layout_login).setVisibility(View.GONE);
            findViewById(R.id.layout_logout).setVisibility(View.VISIBLE);
            managerLayout.setVisibility(View.GONE);
            avatarIV.setImageResource(R.mipmap.common_default_avatar);
        }
    }

    /**
     * 获取缓存大小
     */
    private String countCache() {
        // Formats the image cache size in decimal units with integer division: 2,500,000 bytes
        // gives 2MB, 1,500 gives 1KB and 800 gives 800B. Zero or a negative size gives 0KB, and
        // exactly 1000 stays 1000B because the comparisons are strict.
        long size = ImageLoaderUtil.getCacheSize();
        String string = "0KB";
        if (size > 0) {
            String unit = "B";
            if (size > (1000 * 1000)) {    // 单位是MB等同于1000KB
                size /= (1000 * 1000);
                unit = "MB";
            } else if (size > 1000) { // 如果是1000B，换算成KB
                size /= 1000;
                unit = "KB";
            }
            string = size + unit;
        }
        return string;
    }
}
