package cn.nortedex.user.base;

import android.content.Intent;

import cn.nortedex.common.base.BaseActivity;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.modules.login.activity.LoginActivity;
import cn.nortedex.user.modules.main.activity.MainActivity;
import cn.nortedex.user.modules.photo.PhotoActivity;

import java.util.ArrayList;

/**
 * Base of the app's screens: the application, log-in, the way back to the order tab and the
 * full-screen picture.
 */
public abstract class UserBaseActivity extends BaseActivity {
    /**
     * Position of the order tab on the main screen.
     */
    public static final int ORDER_TAB_POSITION = 2;
    private static final String API_BASE = "http://user.ticketapp.example/user-api/";

    public UserApplication getUserApplication() {
        return (UserApplication) getApplication();
    }

    /**
     * Opens the log-in screen. Not for a result: callers such as DiscoveryOrderTicketActivity
     * finish on any RESULT_OK they get back.
     */
    protected void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * After an order, payment, appeal or refund: marks a new order, tells the main screen, and
     * goes back to it on its order tab.
     */
    protected void moveToOrderFragment() {
        // The flag is written before the broadcast and restart, so the main screen already sees it
        // when it reacts.
        getSharedPreferences().edit().putBoolean("hasNewOrder", true).commit();
        sendBroadcast(new Intent(BroadCast.MOVE_TO_ORDER));
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(IntentKey.KEY_POSITION, ORDER_TAB_POSITION);
        // CLEAR_TOP closes the screens above MainActivity in the task. The position extra picks
        // the order tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This screen finishes even when CLEAR_TOP did not close it.
        finish();
    }

    /**
     * Shows one picture full screen; a path relative to the API is joined to its base.
     */
    protected void showPicture(String url) {
        ArrayList<String> pictures = new ArrayList<String>();
        // Anything starting with "http", including "https", is used as is. API_BASE ends with "/",
        // so a relative path should not start with one.
        pictures.add(url.startsWith("http") ? url : API_BASE + url);
        Intent intent = new Intent(this, PhotoActivity.class);
        intent.putStringArrayListExtra("data", pictures);
        // There is only one picture, so it opens at index 0.
        intent.putExtra("position", 0);
        startActivity(intent);
    }
}
