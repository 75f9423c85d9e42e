/*
 * Drives the mine tab of the main screen through logging in, its rows and logging out, and checks
 * what the tab and the order tab show in each state. openMineTab starts the main screen on tab 3
 * and keeps that tab's view, so any log-in a test needs before the tab opens must come first. The
 * log-in and profile screens are started for a result; the tests hand that result back through the
 * main activity's shadow and idle the looper before reading the views. Push binding is checked by
 * asking the server, through serverTest, which registration id is recorded for the current user
 * id.
 */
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
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.mine.activity.AboutMeActivity;
import cn.nortedex.user.modules.mine.activity.AdviceActivity;
import cn.nortedex.user.modules.mine.activity.HelpCenterActivity;
import cn.nortedex.user.modules.mine.activity.ManagerAddressActivity;
import cn.nortedex.user.modules.mine.activity.UserInfoSetActivity;
import cn.nortedex.user.ui.UserEditText;

import static cn.nortedex.user.ServerTestUtil.api;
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
        // The position extra opens the main screen on tab 3, the same index used to take the
        // fragment from the pager adapter.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("position", 3)).setup().get();
        mine = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(3).getView();
    }

    private View orderTabNoLogin() {
        // The order tab's no-login layout is its log-in prompt, so its visibility shows whether
        // the order tab sees a logged-in user.
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(UserBaseActivity.ORDER_TAB_POSITION)
                .getView().findViewById(R.id.layout_no_login);
    }

    private String startedScreen(int viewId) {
        mine.findViewById(viewId).performClick();
        // getNextStartedActivity takes the started intent off the shadow's queue, so each call
        // sees only the screen its own click started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggingInFromTheHeaderShowsTheUserBindsPushAndOpensTheOrders() throws Exception {
        openMineTab();
        // Before any log-in, the logged-out header is shown and the address management row is
        // hidden.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ll_manager_address).getVisibility());
        // The registration id is broadcast before logging in; the push record checked at the end
        // must carry this same id.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "device-0201"));
        ShadowLooper.idleMainLooper();

        mine.findViewById(R.id.layout_logout).performClick();
        // The header starts log-in for a result; the test logs the user in with logIn and then
        // returns RESULT_OK to the main screen, as the log-in screen would when it finishes.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn("13700000201");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_logout).getVisibility());
        assertEquals("用户0201", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        // The phone number is shown masked: its first three and last four digits are kept, with
        // four stars between them.
        assertEquals("137****0201", ((TextView) mine.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_manager_address).getVisibility());
        assertEquals(View.GONE, orderTabNoLogin().getVisibility());
        String userId = new UserInfo(app).getUserId();
        // The push record is created asynchronously, so the test waits until the server has one
        // for the user id before checking its registration id.
        await(() -> serverTest("push?alias=" + userId) != null);
        assertEquals("device-0201", serverTest("push?alias=" + userId).getString("registrationId"));
    }

    @Test
    public void rowsOpenTheirScreensClearTheCacheCheckTheVersionAndCallService() throws Exception {
        // Logging in before the tab opens makes the address row visible, so it can be clicked.
        logIn("13700000202");
        openMineTab();
        assertEquals(ManagerAddressActivity.class.getName(), startedScreen(R.id.ll_manager_address));
        assertEquals(AdviceActivity.class.getName(), startedScreen(R.id.ll_advice));
        assertEquals(HelpCenterActivity.class.getName(), startedScreen(R.id.ll_help_center));
        mine.findViewById(R.id.ll_about_me).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), about.getComponent().getClassName());
        // The title, url and action extras are joined with spaces so that a single assertion
        // checks all three, with the url taken from a string resource.
        assertEquals("关于我们 " + app.getString(R.string.about_me) + " js",
                about.getStringExtra("title") + " " + about.getStringExtra("url") + " " + about.getStringExtra("action"));

        mine.findViewById(R.id.ll_clear_monery).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        // The success toast and the 0KB cache size are checked right after the click, with no
        // idling in between.
        assertEquals("0KB", ((TextView) mine.findViewById(R.id.tv_show_cache)).getText().toString());
        mine.findViewById(R.id.ll_check_version).performClick();
        // The version answer arrives later, so the test waits for the up-to-date toast instead of
        // reading it at once.
        await(() -> "当前已是最新版本 V1.0.0".equals(ShadowToast.getTextOfLatestToast()));

        mine.findViewById(R.id.tv_serve_tel).performClick();
        PopupWindow call = shadowOf(app).getLatestPopupWindow();
        assertTrue(call.isShowing());
        assertEquals("服务时间  10:00-19:00 周一至周五", ((TextView) call.getContentView().findViewById(R.id.tv_call_tip)).getText().toString());
        call.getContentView().findViewById(R.id.ll_client).performClick();
        assertFalse(call.isShowing());
        // The dial intent is taken from the application's shadow, not the main activity's, and the
        // popup must already be closed by the client row click.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedForDownload() throws Exception {
        // The installed versionName is lowered below the server's latest version before the check,
        // so the check offers a download instead of the up-to-date toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.12";
        openMineTab();
        mine.findViewById(R.id.ll_check_version).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 V1.0.0", ((TextView) dialog.findViewById(R.id.tv_top_str)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Confirming starts a view intent whose data is the downloadUrl from the server's
        // latest-version answer.
        assertEquals(api("version/latest", "").getJSONObject("data").getString("downloadUrl"), download.getDataString());
    }

    @Test
    public void loggingOutOnTheProfileScreenShowsTheLogInEntryAndNoAvatarAndTheNextUserIsBoundForPush() throws Exception {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "device-0203"));
        logIn("13700000203");
        // The avatar path is stored before the tab opens, so the tab loads a picture other than
        // the default avatar resource.
        new UserInfo(app).setAvatar("img/avatar?u=0203");
        openMineTab();
        final ImageView avatar = (ImageView) mine.findViewById(R.id.iv_avatar);
        // The stored avatar counts as loaded once the drawable is no longer created from the
        // default avatar resource.
        await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.common_default_avatar);

        mine.findViewById(R.id.layout_login).performClick();
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoSetActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is built from the very intent the tab started, so its result can be
        // handed back with receiveResult.
        UserInfoSetActivity set = Robolectric.buildActivity(UserInfoSetActivity.class, profile).setup().get();
        set.findViewById(R.id.btn_logout).performClick();
        // Logging out asks for confirmation in a dialog; the screen finishes only after its sure
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(set.isFinishing());
        // The profile screen's own result code and intent are passed back, not a fixed code.
        shadowOf(main).receiveResult(profile, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.layout_login).getVisibility());
        // Once logged out, the avatar falls back to the default resource and the order tab shows
        // its log-in prompt again.
        assertEquals(R.mipmap.common_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, orderTabNoLogin().getVisibility());

        // a second user logs in on the log-in screen: the push binding is now theirs
        mine.findViewById(R.id.layout_logout).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((UserEditText) screen.findViewById(R.id.edit_phone)).setText("13700000204");
        screen.findViewById(R.id.btn_identify).performClick();
        // Requesting a code disables the code button, so the test waits for that before reading
        // the code from the server and logging in on the real log-in screen.
        await(() -> !screen.findViewById(R.id.btn_identify).isEnabled());
        ((UserEditText) screen.findViewById(R.id.edit_identify)).setText(serverTest("code?cellphone=13700000204").getString("verificationCode"));
        screen.findViewById(R.id.btn_login).performClick();
        await(() -> screen.isFinishing());
        // Only the result code is handed back. The push record must then belong to the new user's
        // id and still carry the registration id broadcast at the start of the test.
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), null);
        String userId = new UserInfo(app).getUserId();
        await(() -> serverTest("push?alias=" + userId) != null);
        assertEquals("device-0203", serverTest("push?alias=" + userId).getString("registrationId"));
    }
}
