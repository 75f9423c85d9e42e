package cn.nortedex.user.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.modules.main.response.VersionResponse;

import com.alibaba.fastjson.JSON;

/**
 * Version check: asks the server for the newest version and offers its download when it is newer
 * than the installed one.
 */
public class CheckVersionUtils {
    private Activity activity;

    public CheckVersionUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param isSilent true for an automatic check, which says nothing when the app is up to date
     */
    public void checkVersion(final boolean isSilent) {
        new HttpRequest(activity, "http://user.shows.example/user-api/version/latest") {
            @Override
            protected void onSuccess(String res) {
                // The reply must carry data, or reading versionName throws.
                final VersionResponse.Version latest = JSON.parseObject(res, VersionResponse.class).data;
                String local = UserApplication.getInstance().getLocalVersionName();
                if (isNewer(latest.versionName, local)) {
                    PFDialog dialog = new PFDialog(activity, "发现新版本 V" + latest.versionName, "当前版本 V" + local, "立即更新", "以后再说");
                    dialog.setSureListener(new PFDialog.SureListener() {
                        @Override
                        public void onSureClick(View v) {
                            // The link opens in whatever app handles ACTION_VIEW for it.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(latest.downloadUrl)));
                        }
                    });
                    dialog.show();
                } else if (!isSilent) {
                    ToastUtil.showToast(activity, "当前已是最新版本 V" + local);
                }
            }
        }.post();
    }

    /**
     * Compares the numbers between the dots in turn, so "1.10.0" is newer than "1.9.2".
     */
    private static boolean isNewer(String server, String local) {
        String[] s = server.split("\\."), l = local.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0" and is not newer.
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            // Each part must be a plain integer; a part such as "2-beta" throws
            // NumberFormatException.
            int a = i < s.length ? Integer.parseInt(s[i]) : 0, b = i < l.length ? Integer.parseInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // Equal versions are not newer.
        return false;
    }
}
