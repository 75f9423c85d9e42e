/*
 * Robolectric tests for the profile screen against the server: log out, a new avatar from the
 * camera or the gallery, a new nickname, and a change of the bound phone. Each test logs in with
 * its own phone number. The camera, crop and gallery screens are not run. Their results are handed
 * to the profile with receiveResult, so the test plays each one in turn. Outcomes are checked on
 * screen, through UserInfo, and by asking the server again, for example by logging in anew.
 */
package cn.nortedex.user.modules.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import cn.nortedex.common.http.Cookie;
import cn.nortedex.user.R;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.gallery.activity.GalerryActivity;
import cn.nortedex.user.modules.gallery.model.ImageBucket;
import cn.nortedex.user.modules.gallery.model.ImageItem;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.mine.activity.ChangeBindPhoneActivity;
import cn.nortedex.user.modules.mine.activity.ChangeUserNameActivity;
import cn.nortedex.user.modules.mine.activity.UserInfoSetActivity;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.logIn;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static cn.nortedex.user.modules.mine.Screens.click;
import static cn.nortedex.user.modules.mine.Screens.giveBack;
import static cn.nortedex.user.modules.mine.Screens.next;
import static cn.nortedex.user.ServerTestUtil.api;
import static cn.nortedex.user.modules.mine.Screens.sureInDialog;
import static cn.nortedex.user.modules.mine.Screens.text;
import static cn.nortedex.user.modules.mine.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen and what it opens: avatar, nickname, bound phone, log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private UserInfo user() {
        // Built afresh on each call, so each check reads through a new UserInfo.
        return new UserInfo(RuntimeEnvironment.getApplication());
    }

    private UserInfoSetActivity openProfile(String phone) throws Exception {
        logIn(phone);
        // Logs in before building the screen, so the profile opens with a session.
        return Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
    }

    @Test
    public void logOutFromTheMineTabEndsTheSession() throws Exception {
        logIn("13600001001");
        // The session cookie is kept so it can be sent again after logging out.
        String cookie = new Cookie(RuntimeEnvironment.getApplication()).getCookie();
        Intent mineTab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(IntentKey.KEY_POSITION, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mineTab).setup().get();
        click(main, R.id.layout_login);
        UserInfoSetActivity profile = next(main, UserInfoSetActivity.class);
        assertEquals("用户1001", text(profile, R.id.tv_current_user_name));
        assertEquals("已绑定手机号  136****1001", text(profile, R.id.tv_current_user_number));

        click(profile, R.id.btn_logout);
        // Confirms the dialog that the log-out button opens.
        assertEquals("确定退出？", sureInDialog());
        assertTrue(profile.isFinishing());
        assertFalse(user().isLogin());
        giveBack(main, profile);
        assertTrue(main.findViewById(R.id.layout_logout).isShown());
        // The mine tab now shows its logged-out layout and hides the address entry.
        assertFalse(main.findViewById(R.id.ll_manager_address).isShown());
        new Cookie(RuntimeEnvironment.getApplication()).setCookie(cookie);
        // With the old cookie put back, the server answers the address list with code 5001, so the
        // log-out ended the session on the server as well, not only in the app; the wait covers
        // the log-out request still running.
        await(() -> "5001".equals(api("deliveryAddress/list", "").getString("code")));
    }

    @Test
    public void photoFromTheCameraIsCroppedAndBecomesTheAvatar() throws Exception {
        // With storage mounted the camera path is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoSetActivity profile = openProfile("13600001002");
        click(profile, R.id.ll_upload_user_photo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_take_photo).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null intent: the camera's photo is expected at the EXTRA_OUTPUT location, not in the
        // result.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked to work on that same file.
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        // The cropped image comes back as a Bitmap in the "data" extra, 300 by 300 px and filled
        // with one colour.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The avatar is set only once the upload has finished.
        await(() -> !user().getAvatar().isEmpty());
        HttpURLConnection image = (HttpURLConnection) new URL("http://api.tickets.example/user-api/" + user().getAvatar()).openConnection();
        // The stored avatar is served as a JPEG.
        assertEquals("image/jpeg", image.getContentType());
    }

    @Test
    public void photoPickedInTheGalleryIsCroppedFirstAndBecomesTheAvatar() throws Exception {
        UserInfoSetActivity profile = openProfile("13600001005");
        click(profile, R.id.ll_upload_user_photo);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.layout_pick_photo).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(GalerryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is started with number 1.
        assertEquals(1, gallery.getIntExtra("number", 0));

        ImageItem photo = new ImageItem();
        photo.imagePath = "/sdcard/DCIM/show.jpg";
        photo.isSelected = true;
        ImageBucket album = new ImageBucket();
        // The album's first item is an empty, unselected one, so the crop below proves the screen
        // takes the selected photo, not the first.
        album.imageList = new ArrayList<>(Arrays.asList(new ImageItem(), photo));
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("result", new ArrayList<>(Arrays.asList(album))));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop runs on the selected photo's own file.
        assertEquals(Uri.fromFile(new File(photo.imagePath)), crop.getData());

        // on a fresh device, where the app's folder is not there yet
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The cropped image is written into ROOT_PATH, which must have been created for it.
        assertTrue(new File(UserInfoSetActivity.ROOT_PATH, "cropped.jpg").exists());
        await(() -> !user().getAvatar().isEmpty());
    }

    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        UserInfoSetActivity profile = openProfile("13600001003");
        click(profile, R.id.ll_change_name);
        ChangeUserNameActivity rename = next(profile, ChangeUserNameActivity.class);
        // The field starts with the current nickname.
        assertEquals("用户1003", text(rename, R.id.et_change_name));

        type(rename, R.id.et_change_name, "小");
        // A one-character name keeps the save button disabled, and a click anyway gives the rule's
        // toast.
        assertFalse(rename.findViewById(R.id.tv_title_right).isEnabled());
        click(rename, R.id.layout_title_right);
        assertEquals("新昵称不符合规范", ShadowToast.getTextOfLatestToast());

        type(rename, R.id.et_change_name, "看戏的小王");
        assertTrue(rename.findViewById(R.id.tv_title_right).isEnabled());
        // The first try fails in transit; the second click must then save normally.
        sendOverABrokenConnection(() -> click(rename, R.id.layout_title_right));
        click(rename, R.id.layout_title_right);
        await(rename::isFinishing);
        giveBack(profile, rename);
        assertEquals("看戏的小王", text(profile, R.id.tv_current_user_name));

        // Logging in again reloads the user from the server, so the nickname was stored there.
        logIn("13600001003");
        assertEquals("看戏的小王", user().getUserName());
    }

    @Test
    public void boundPhoneChangesAfterBothCodes() throws Exception {
        UserInfoSetActivity profile = openProfile("13600001004");
        // The user id is kept to prove the account stays the same after the change.
        String userId = user().getUserId();
        click(profile, R.id.ll_change_phone);
        assertEquals("确定更换手机号？", sureInDialog());
        ChangeBindPhoneActivity change = next(profile, ChangeBindPhoneActivity.class);
        assertEquals("13600001004", text(change, R.id.et_phone));

        // The latest code for this phone is read first, so the SMS request below can be seen to
        // replace it.
        String loginCode = code("13600001004");
        click(change, R.id.btn_get_check_codes);
        await(() -> !code("13600001004").equals(loginCode));
        String smsCode = code("13600001004");
        // A wrong code is always different from the real one, since the two choices differ.
        type(change, R.id.et_input_check_code, smsCode.equals("000000") ? "111111" : "000000");
        click(change, R.id.btn_chagne_phone);
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen on verifying the old phone.
        assertEquals("验证原手机号", text(change, R.id.tv_title));

        type(change, R.id.et_input_check_code, smsCode);
        click(change, R.id.btn_chagne_phone);
        await(() -> "绑定新手机号".equals(text(change, R.id.tv_title)));
        // The second step starts with an empty phone field.
        assertEquals("", text(change, R.id.et_phone));
        // Runs the looper one second further; the button then reads 发送验证码 again and stays disabled
        // while the phone field is empty.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("发送验证码", text(change, R.id.btn_get_check_codes));
        assertFalse(change.findViewById(R.id.btn_get_check_codes).isEnabled());

        type(change, R.id.et_phone, "13600001904");
        assertTrue(change.findViewById(R.id.btn_get_check_codes).isEnabled());
        click(change, R.id.btn_get_check_codes);
        // The code is null until the server has sent one to the new phone.
        await(() -> code("13600001904") != null);
        type(change, R.id.et_input_check_code, code("13600001904"));
        sendOverABrokenConnection(() -> click(change, R.id.btn_chagne_phone));
        click(change, R.id.btn_chagne_phone);
        await(change::isFinishing);
        giveBack(profile, change);
        // The profile shows the new phone masked, keeping its first three and last four digits.
        assertEquals("已绑定手机号  136****1904", text(profile, R.id.tv_current_user_number));

        logIn("13600001904");
        // Logging in with the new phone reaches the same account.
        assertEquals(userId, user().getUserId());
    }

    /**
     * Sends while the secure connection breaks off in its handshake: the error is told and the
     * loading dialog goes, so the screen can send again.
     */
    private static void sendOverABrokenConnection(Runnable send) throws Exception {
        // The default factory is kept so it can be restored below.
        SSLSocketFactory secure = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext broken = SSLContext.getInstance("TLS");
        // Its trust manager rejects every server certificate, so every HTTPS handshake that uses
        // the default HttpsURLConnection factory fails.
        broken.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                throw new CertificateException("connection broken off");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(broken.getSocketFactory());
        try {
            // Clearing old toasts makes the wait below see only the toast from this send.
            ShadowToast.reset();
            send.run();
            await(() -> "服务器开小差去了，程序猿知道吗？".equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be gone after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restored even when an assertion fails, so later requests connect normally.
            HttpsURLConnection.setDefaultSSLSocketFactory(secure);
        }
    }

    private static String code(String phone) throws Exception {
        // Reads the latest verification code that the server's test endpoint holds for the phone;
        // this can be null before one is sent.
        return serverTest("code?cellphone=" + phone).getString("verificationCode");
    }
}
