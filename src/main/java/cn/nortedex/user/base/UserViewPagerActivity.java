package cn.nortedex.user.base;

import cn.nortedex.common.base.ViewPagerActivity;
import cn.nortedex.user.UserApplication;

/**
 * The common tabbed pager screen with the app's application.
 */
public abstract class UserViewPagerActivity extends ViewPagerActivity {

    public UserApplication getUserApplication() {
        // The cast holds only while UserApplication is the application's Application.
        return (UserApplication) getApplication();
    }
}
