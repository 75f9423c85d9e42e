package cn.nortedex.user.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.nortedex.user.modules.login.response.LoginResponse;

/**
 * The logged-in user, kept in the app's preferences file. Setters write through at once, so a new
 * UserInfo anywhere reads the current state. The log-in flag is the one read when this UserInfo was
 * made (or last set on it): a screen keeps one to notice a log-in or log-out made elsewhere.
 */
public class UserInfo {
    private static final String IS_LOGIN = "isLogin";
    private static final String USER_ID = "userSid";
    private static final String USER_NAME = "userNickname";
    private static final String MOBILE = "userCellphone";
    private static final String AVATAR = "userAvatar";
    private static final String AVATAR_RANDOM = "userAvatarRandom";
    private static final String HAS_ENTER_SHOW_DETAIL = "hasEnterShowDetail";
    private static final String HAS_ENTER_LIVE = "hasEnterLive";
    private static final String HAS_ENTER_APPOINT_ORDER_DETAIL = "hasEnterAppointOrderDetail";

    private SharedPreferences preferences;
    private boolean isLogin;

    public UserInfo(Context context) {
        // Every UserInfo opens the same preferences file, so a value set through one instance is
        // read by any other. commit() writes synchronously, so the value is stored before a setter
        // returns.
        preferences = context.getSharedPreferences("nortedex.share", Context.MODE_PRIVATE);
        // This is a snapshot. A later log-in or log-out made through another instance is not seen
        // here until setIsLogin or clear is called on this one.
        isLogin = preferences.getBoolean(IS_LOGIN, false);
    }

    /**
     * Stores the user of a successful log-in and marks the user logged in.
     */
    public UserInfo(Context context, LoginResponse response) {
        this(context);
        // The user fields and the flag go in one commit, so they are stored together.
        // AVATAR_RANDOM is not touched here and keeps any earlier value.
        preferences.edit().putString(USER_ID, response.data.userSid)
                .putString(USER_NAME, response.data.userNickname)
                .putString(MOBILE, response.data.userCellphone)
                .putString(AVATAR, response.data.userAvatar)
                .putBoolean(IS_LOGIN, true).commit();
        // this(context) read the flag as it was before the log-in, so the field is set to match
        // what was just stored.
        isLogin = true;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
        // The field and the stored flag change together. Other instances made earlier keep their
        // own snapshot.
        preferences.edit().putBoolean(IS_LOGIN, isLogin).commit();
    }

    public String getUserId() {
        // Returns "" when no id is stored, as after clear().
        return preferences.getString(USER_ID, "");
    }

    /**
     * The nickname.
     */
    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString(USER_NAME, userName).commit();
    }

    public String getMobile() {
        return preferences.getString(MOBILE, "");
    }

    public void setMobile(String mobile) {
        preferences.edit().putString(MOBILE, mobile).commit();
    }

    /**
     * Avatar path relative to the API base; "" when there is none.
     */
    public String getAvatar() {
        return preferences.getString(AVATAR, "");
    }

    public void setAvatar(String avatar) {
        preferences.edit().putString(AVATAR, avatar).commit();
    }

    /**
     * Appended to the avatar URL so a new avatar is not served from the image cache.
     */
    public String getAvatarRandom() {
        return preferences.getString(AVATAR_RANDOM, "");
    }

    public void setAvatarRandom(String avatarRandom) {
        preferences.edit().putString(AVATAR_RANDOM, avatarRandom).commit();
    }

    /**
     * First-visit flags: each notice is shown once on this device.
     */
    public boolean hasEnterShowDetail() {
        return preferences.getBoolean(HAS_ENTER_SHOW_DETAIL, false);
    }

    public void setHasEnterShowDetail(boolean hasEnter) {
        preferences.edit().putBoolean(HAS_ENTER_SHOW_DETAIL, hasEnter).commit();
    }

    public boolean hasEnterLive() {
        return preferences.getBoolean(HAS_ENTER_LIVE, false);
    }

    public void setHasEnterLive(boolean hasEnter) {
        preferences.edit().putBoolean(HAS_ENTER_LIVE, hasEnter).commit();
    }

    public boolean hasEnterAppointOrderDetail() {
        return preferences.getBoolean(HAS_ENTER_APPOINT_ORDER_DETAIL, false);
    }

    public void setHasEnterAppointOrderDetail(boolean hasEnter) {
        preferences.edit().putBoolean(HAS_ENTER_APPOINT_ORDER_DETAIL, hasEnter).commit();
    }

    /**
     * Logs out: the user's data goes, the first-visit flags stay.
     */
    public void clear() {
        // AVATAR_RANDOM is removed too, although it is set apart from log-in. The HAS_ENTER_* keys
        // are left out of this list on purpose.
        preferences.edit().remove(USER_ID).remove(USER_NAME).remove(MOBILE).remove(AVATAR)
                .remove(AVATAR_RANDOM).putBoolean(IS_LOGIN, false).commit();
        isLogin = false;
    }
}
