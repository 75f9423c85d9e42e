/*
 * Hosts the on-site ticket-request screen by placing a single LiveFragment in the container. On
 * the user's first visit it also shows a one-time promise dialog. The once-only rule is kept by a
 * flag in UserInfo. The flag is set before the dialog is shown.
 */
package cn.nortedex.user.modules.live.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.live.fragment.LiveFragment;
import cn.nortedex.user.ui.dialog.PromiseDialog;

public class LiveActivity extends UserBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initView();
        setListener();
        // Runs after the views are built, so the dialog opens over the finished screen.
        showPromiseIfFirstEnter();
    }
    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "现场求票");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreate the restored LiveFragment is already in the container.
        if (fragmentManager.findFragmentById(R.id.layout_container) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LiveFragment liveFragment = new LiveFragment();
        transaction.add(R.id.layout_container, liveFragment);
        transaction.commit();
    }

    @Override
    protected void setListener() {
        // The left title area is the only view that gets a listener here.
        titleLeftLayout.setOnClickListener(this);
    }


    /**
     * 仅在首次进入时显示一次承诺说明
     */
    private void showPromiseIfFirstEnter() {
        // A new UserInfo is built on every entry, so the first-visit flag has to live in
        // UserInfo's own storage and not in this object.
        UserInfo userInfo = new UserInfo(this);

        if (!userInfo.hasEnterLive()) {
            // The flag is stored before the dialog appears, so the dialog will not show again even
            // if this visit ends before the user reads it.
            userInfo.setHasEnterLive(true);
        } else {
            return;
        }

        PromiseDialog promiseDialog = new PromiseDialog(this, getResources().getString(R.string.promise_live));
        promiseDialog.show();
    }



}
