/*
 * Drives the SMS log-in screen under Robolectric against the test server reached through
 * ServerTestUtil. askForCode builds the activity, checks that the send button enables only for a
 * full number, clicks it, and reads the issued code back from the server's test endpoint. It
 * leaves the activity and its views in fields for the calling test, so each test must call it
 * before touching those fields. The first test waits out the resend countdown, toggles the
 * agreement, follows the agreement link into the web screen and logs in; the second sends a wrong
 * code and backs out without logging in.
 */
package cn.nortedex.user.modules.login.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.nortedex.common.http.Cookie;
import cn.nortedex.common.ui.TimeCountButton;
import cn.nortedex.user.R;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.main.activity.WebViewActivity;
import cn.nortedex.user.ui.UserEditText;

import static cn.nortedex.user.ServerTestUtil.await;
import static cn.nortedex.user.ServerTestUtil.serverTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in with a code sent by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Used after log-in to read the stored user info and cookie, and to resolve the intent the
     * agreement link starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;
    private UserEditText phone;
    private UserEditText code;
    private TimeCountButton send;
    private Button loginButton;

    /** Opens the screen, types the phone and asks for a code; returns the code the SMS carried. */
    private String askForCode(String number) throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = (UserEditText) login.findViewById(R.id.edit_phone);
        code = (UserEditText) login.findViewById(R.id.edit_identify);
        send = (TimeCountButton) login.findViewById(R.id.btn_identify);
        loginButton = (Button) login.findViewById(R.id.btn_login);
        // Ten digits first, so the button can be seen staying disabled for a partial number; the
        // argument must be at least ten characters or substring throws.
        phone.setText(number.substring(0, 10));
        assertFalse(send.isEnabled());
        phone.setText(number);
        assertTrue(send.isEnabled());
        send.performClick();
        // The request is answered asynchronously; await polls until the countdown label appears,
        // which shows the server replied and the timer started.
        await(() -> send.getText().toString().equals("60秒后重发"));
        assertFalse(send.isEnabled());
        assertTrue(code.isEnable());
        // The code comes from the server's test endpoint for the same cellphone, not from a real
        // SMS.
        return serverTest("code?cellphone=" + number).getString("verificationCode");
    }

    @Test
    public void theSmsCodeLogsInOnceTheAgreementIsAcceptedAndTheCallerGetsOk() throws Exception {
        String sms = askForCode("13700000301");
        // Advancing the main looper by sixty seconds lets the countdown end, so the button shows
        // its first label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        code.setText(sms);
        // The agreement starts accepted, so a typed code alone enables log-in.
        assertTrue(loginButton.isEnabled());
        // The check icon unticks the agreement and disables log-in; the text before it then ticks
        // it again.
        login.findViewById(R.id.iv_check).performClick();
        assertFalse(loginButton.isEnabled());
        login.findViewById(R.id.tv_check_pre).performClick();
        assertTrue(loginButton.isEnabled());

        // the agreement link opens in the app's web screen
        TextView agreement = (TextView) login.findViewById(R.id.tv_check);
        // Calling the first URLSpan's onClick acts like a tap on the link; the intent it starts is
        // resolved through the package manager to find its target activity.
        URLSpan link = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class)[0];
        link.onClick(agreement);
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The captured intent is fed to a new WebViewActivity so its title and the URL its WebView
        // loaded can be checked.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, view).setup().get();
        assertEquals("软件许可及服务协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://www.shows.example/app/user/aggrement.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        loginButton.performClick();
        // Log-in answers asynchronously; the screen finishing is the sign the server accepted the
        // code.
        await(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        UserInfo user = new UserInfo(app);
        assertTrue(user.isLogin());
        assertEquals("13700000301", user.getMobile());
        // A session cookie beginning with "sid=" must have been stored.
        assertTrue(new Cookie(app).getCookie().startsWith("sid="));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessageAndClosingReturnsNoLogIn() throws Exception {
        String sms = askForCode("13700000302");
        // Adding one modulo 1,000,000 and padding to six digits always gives a different six-digit
        // code: "999999" becomes "000000", "000123" becomes "000124". The SMS code must parse as
        // an integer.
        code.setText(String.format("%06d", (Integer.parseInt(sms) + 1) % 1000000));
        loginButton.performClick();
        // Two toasts come: the server's own message, then the generic failure toast, which is the
        // latest.
        await(() -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.showedToast("验证码错误或已过期"));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new UserInfo(app).isLogin());

        // Leaving through the title's left area finishes with result code 2 rather than RESULT_OK.
        login.findViewById(R.id.layout_title_left).performClick();
        assertTrue(login.isFinishing());
        assertEquals(2, shadowOf(login).getResultCode());
    }
}
