package cn.nortedex.user.modules.main.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.nortedex.user.R;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.mine.activity.AboutMeActivity;
import cn.nortedex.user.modules.mine.activity.AdviceActivity;
import cn.nortedex.user.modules.mine.activity.HelpCenterActivity;
import cn.nortedex.user.modules.mine.activity.ManagerAddressActivity;
import cn.nortedex.user.modules.mine.activity.UserInfoSetActivity;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab of the main screen: log-in entry, its rows, and log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private View mine;

    private void openMineTab() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 2)).setup().get();
        mine = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(2).getView();
    }

    private View orderTabNoLogin() {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(1)
                .getView().findViewById(R.id.layout_no_login);
    }

    private String startedScreen(int viewId) {
        mine.findViewById(viewId).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggingInFromTheHeaderShowsTheUserBindsPushAndOpensTheOrders() throws Exception {
        openMineTab();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_manager_address).getVisibility());
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "device-0201"));
        ShadowLooper.idleMainLooper();

        mine.findViewById(R.id.layout_logout).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("13700000201");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_logout).getVisibility());
        assertEquals("用户0201", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("137****0201", ((TextView) mine.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_manager_address).getVisibility());
        assertEquals(View.GONE, orderTabNoLogin().getVisibility());
        String userId = new UserInfo(app).getUserId();
        await(() -> serverTest("push?alias=" + userId) != null);
        assertEquals("device-0201", serverTest("push?alias=" + userId).getString("registrationId"));
    }

    @Test
    public void rowsOpenTheirScreensClearTheCacheCheckTheVersionAndCallService() throws Exception {
        logIn("13700000202");
        openMineTab();
        assertEquals(ManagerAddressActivity.class.getName(), startedScreen(R.id.ll_manager_address));
        assertEquals(AdviceActivity.class.getName(), startedScreen(R.id.ll_advice));
        assertEquals(HelpCenterActivity.class.getName(), startedScreen(R.id.ll_help_center));
        mine.findViewById(R.id.ll_about_me).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("关于我们 " + app.getString(R.string.about_me) + " js",
                about.getStringExtra("title") + " " + about.getStringExtra("url") + " " + about.getStringExtra("action"));

        mine.findViewById(R.id.ll_clear_monery).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", ((TextView) mine.findViewById(R.id.tv_show_cache)).getText().toString());
        mine.findViewById(R.id.ll_check_version).performClick();
        assertEquals("当前已是最新版本 V1.0.0", ShadowToast.getTextOfLatestToast());

        mine.findViewById(R.id.tv_serve_tel).performClick();
        PopupWindow call = shadowOf(app).getLatestPopupWindow();
        assertTrue(call.isShowing());
        assertEquals("服务时间  10:00-19:00 周一至周五", ((TextView) call.getContentView().findViewById(R.id.tv_call_tip)).getText().toString());
        call.getContentView().findViewById(R.id.ll_client).performClick();
        assertFalse(call.isShowing());
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void loggingOutOnTheProfileScreenShowsTheLogInEntryAndNoAvatar() throws Exception {
        logIn("13700000203");
        new UserInfo(app).setAvatar("img/avatar?u=0203");
        openMineTab();
        final ImageView avatar = (ImageView) mine.findViewById(R.id.iv_avatar);
        await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.common_default_avatar);

        mine.findViewById(R.id.layout_login).performClick();
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoSetActivity.class.getName(), profile.getComponent().getClassName());
        UserInfoSetActivity set = Robolectric.buildActivity(UserInfoSetActivity.class, profile).setup().get();
        set.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(set.isFinishing());
        shadowOf(main).receiveResult(profile, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_login).getVisibility());
        assertEquals(R.mipmap.common_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, orderTabNoLogin().getVisibility());
    }
}
