/*
 * Checks the login record, the cents-to-yuan price text, city choice and the response to an
 * invalid session, each through the running test application. logIn stores a made-up login
 * response, and each check reads the result back through a fresh UserInfo or the application, so
 * it goes by stored state rather than one object's fields. The invalid-session test needs logIn
 * and a cookie in place before it calls onInvalid, so that it can see both cleared.
 */
package cn.nortedex.user;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.nortedex.common.http.Cookie;
import cn.nortedex.user.model.City;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.login.response.LoginResponse;
import cn.nortedex.user.util.StringUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserBaseTest {

    /**
     * Robolectric supplies a new application for each test, so state stored by one test does not
     * carry into the next.
     */
    private final UserApplication app = (UserApplication) RuntimeEnvironment.getApplication();

    private void logIn() {
        LoginResponse response = new LoginResponse();
        response.data = new LoginResponse.DataEntity();
        response.data.userSid = "u1";
        response.data.userNickname = "小明";
        response.data.userCellphone = "13812345678";
        response.data.userAvatar = "avatar?sid=u1";
        // The object is discarded; the test relies only on what constructing it from the response
        // leaves behind for later UserInfo instances to read.
        new UserInfo(app, response);
    }

    private City city(String name, String code, boolean opened) {
        City city = new City();
        city.name = name;
        city.cityCode = code;
        city.opened = opened;
        return city;
    }

    @Test
    public void loggedInUserIsReadBackUntilLogOut() {
        logIn();
        UserInfo user = new UserInfo(app);
        assertTrue(user.isLogin());
        // Joining the four getters into one string lets a single assertion show every field that
        // differs.
        assertEquals("u1 小明 13812345678 avatar?sid=u1",
                user.getUserId() + " " + user.getUserName() + " " + user.getMobile() + " " + user.getAvatar());
        user.setUserName("小红");
        // A fresh UserInfo must see the new name, so setUserName has to store it and not only
        // change this instance.
        assertEquals("小红", new UserInfo(app).getUserName());

        user.clear();
        UserInfo after = new UserInfo(app);
        assertFalse(after.isLogin());
        // After clear, the avatar and id are expected to read back as empty strings, not null.
        assertEquals("", after.getAvatar());
        assertEquals("", after.getUserId());
    }

    @Test
    public void priceInCentsIsShownInYuan() {
        // Amounts are in cents: 12800 gives "128" with no ".00", 12850 gives "128.5" with no
        // trailing zero, 5 gives "0.05" and 0 gives "0".
        assertEquals("128 128.5 0.05 0", StringUtil.getPriceString(12800) + " " + StringUtil.getPriceString(12850)
                + " " + StringUtil.getPriceString(5) + " " + StringUtil.getPriceString(0));
    }

    @Test
    public void chosenCityDefaultsToFirstOpenedCityAndIsKept() {
        app.saveCity(Arrays.asList(city("北京", "beijing", false), city("上海", "shanghai", true)));
        City chosen = app.getChosenCity();
        // Beijing comes first but is not opened, so the default passes over it to Shanghai.
        assertEquals("shanghai", chosen.cityCode);
        assertSame(chosen, app.getChosenCity());
        // The name "上海市" carries the 市 suffix and still matches the saved city "上海".
        assertEquals("shanghai", app.findCityCodeByName("上海市"));

        app.setChosenCity(city("北京", "beijing", false));
        app.saveCity(Arrays.asList(city("广州", "guangzhou", true)));
        // A city chosen explicitly stays chosen even when a newer city list no longer contains it.
        assertEquals("beijing", app.getChosenCityCode());
    }

    @Test
    public void invalidSessionLogsOutAndOpensLogIn() {
        logIn();
        new Cookie(app).setCookie("sid=abc");
        app.onInvalid();
        assertFalse(new UserInfo(app).isLogin());
        // Reading the cookie back through a new Cookie shows that onInvalid clears the stored
        // value, not just one instance.
        assertEquals("", new Cookie(app).getCookie());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
