package cn.nortedex.user.base;

import android.content.Intent;

import cn.nortedex.common.base.BaseFragment;
import cn.nortedex.user.UserApplication;
import cn.nortedex.user.modules.login.activity.LoginActivity;

/**
 * Base of the app's fragments: the application and log-in.
 */
public abstract class UserBaseFragment extends BaseFragment {

    public UserApplication getUserApplication() {
        // The cast holds only while UserApplication is the application's Application.
        return (UserApplication) getPFApplication();
    }

    protected void startLoginActivity() {
        // Not for a result. Use startLoginActivityForResult when the fragment must react to the
        // log-in.
        startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    protected void startLoginActivityForResult(int requestCode) {
        startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }
}
