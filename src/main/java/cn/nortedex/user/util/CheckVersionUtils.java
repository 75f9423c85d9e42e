package cn.nortedex.user.util;

import android.app.Activity;

import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.UserApplication;

/**
 * Version check. The server offers no newer version to ask for, so the installed one is the
 * newest.
 */
public class CheckVersionUtils {
    private Activity activity;

    public CheckVersionUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param isSilent true for an automatic check, which says nothing when the app is up to date
     */
    public void checkVersion(boolean isSilent) {
        if (!isSilent) {
            ToastUtil.showToast(activity, "当前已是最新版本 V" + UserApplication.getInstance().getLocalVersionName());
        }
    }
}
