/*
 * Hosts four tabs in a view pager: appointment, discovery, orders and mine. A receiver registered
 * in onCreate and removed in onDestroy either jumps to the order tab or, for a push, updates the
 * unread badge and may show a one-time dialog. Push state is kept in shared preferences under
 * "tipNumber", "showDialog" and "push"; this screen reads them, and resets the count when the
 * order list refreshes. Login changes, tab switches and onRestart are forwarded to the order and
 * mine fragments.
 */
package cn.nortedex.user.modules.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.ui.dialog.PFDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.base.UserViewPagerActivity;
import cn.nortedex.user.constants.BroadCast;
import cn.nortedex.user.constants.IntentKey;
import cn.nortedex.user.modules.login.interfaces.LoginStatusCallBack;
import cn.nortedex.user.modules.main.fragment.AppointmentFragment;
import cn.nortedex.user.modules.main.fragment.DiscoveryFragment;
import cn.nortedex.user.modules.main.fragment.MineFragment;
import cn.nortedex.user.modules.main.fragment.OrderFragment;

/**
 * 主界面：约票、淘票、订单、我的 四个页签
 */
public class MainActivity extends UserViewPagerActivity
        implements LoginStatusCallBack, OrderFragment.ListRefreshListener {

    private DiscoveryFragment discoveryFragment;
    private OrderFragment orderFragment;
    private MineFragment mineFragment;
    private TextView tipTv;

    /**
     * The filter admits only MOVE_TO_ORDER and PUSH_RECEIVER, so the else branch handles push
     * broadcasts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadCast.MOVE_TO_ORDER.equals(intent.getAction())) {
                setCurrentItem(UserBaseActivity.ORDER_TAB_POSITION, 0);
            } else {
                showTip();
                showPushDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tipTv = (TextView) findViewById(R.id.tv_tip);
        // Set before init runs; 0 when the saved bundle has no position.
        remindPage = getSavedBundle().getInt(IntentKey.KEY_POSITION, 0);
        init(false, false);
        IntentFilter filter = new IntentFilter(BroadCast.MOVE_TO_ORDER);
        filter.addAction(BroadCast.PUSH_RECEIVER);
        registerReceiver(receiver, filter);
        // Also checked at creation, so push state written while the receiver was not registered
        // still shows.
        showTip();
        showPushDialog();
    }

    @Override
    protected void initFragment() {
        discoveryFragment = new DiscoveryFragment();
        orderFragment = new OrderFragment();
        mineFragment = new MineFragment();
        orderFragment.setListRefreshListener(this);
        // The order of adds fixes the tab positions. The order fragment's index here must equal
        // UserBaseActivity.ORDER_TAB_POSITION, or setCurrentItem and the receiver will target the
        // wrong tab.
        list.add(new AppointmentFragment());
        list.add(discoveryFragment);
        list.add(orderFragment);
        list.add(mineFragment);
        // Runs after the list is filled, so the superclass sees all four fragments.
        super.initFragment();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent for code that reads it later.
        setIntent(intent);
        // The tab changes only when the intent carries a position; other intents just bring this
        // screen forward.
        if (intent.hasExtra(IntentKey.KEY_POSITION)) {
            setCurrentItem(intent.getIntExtra(IntentKey.KEY_POSITION, 0), 0);
        }
    }

    @Override
    protected void setCurrentItem(int item, int duration) {
        super.setCurrentItem(item, duration);
        // The isAdded check skips afterGetFocus when the order fragment is not yet attached.
        if (item == UserBaseActivity.ORDER_TAB_POSITION && orderFragment.isAdded()) {
            orderFragment.afterGetFocus();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when this screen comes back from another activity; each fragment is refreshed only
        // if it is attached.
        if (orderFragment.isAdded()) {
            orderFragment.refreshWhenMainScreenReturn();
        }
        if (mineFragment.isAdded()) {
            mineFragment.triggerLogin(true);
        }
    }

    /**
     * 约票页签选了城市之后，淘票列表按新城市重新加载
     */
    public void refreshDiscovery() {
        if (discoveryFragment.isAdded()) {
            discoveryFragment.refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 订单页签上显示未读推送数
     */
    private void showTip() {
        int tipNumber = getSharedPreferences().getInt("tipNumber", 0);
        // For example, a stored 3 shows "3"; a missing or 0 value hides the badge.
        tipTv.setText(String.valueOf(tipNumber));
        tipTv.setVisibility(tipNumber > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 标记为弹窗的推送，显示一次
     */
    private void showPushDialog() {
        if (getSharedPreferences().getBoolean("showDialog", false)) {
            // The flag is cleared before the dialog opens, so a later broadcast or a new onCreate
            // does not show the same push again.
            getSharedPreferences().edit().putBoolean("showDialog", false).commit();
            new PFDialog(this, "", getSharedPreferences().getString("push", ""), "知道了", View.GONE).show();
        }
    }

    @Override
    public void onListRefresh() {
        // A refreshed order list counts as read, so the badge count goes back to 0.
        getSharedPreferences().edit().putInt("tipNumber", 0).commit();
        showTip();
    }

    @Override
    public void changeLoginStatus() {
        // Login and logout both make the order fragment re-check the current login state.
        orderFragment.currentStatus();
    }

    @Override
    public void changeLogOutStatus() {
        orderFragment.currentStatus();
    }

    @Override
    public void setCurrentView(int index) {
        // Switches tabs with a duration of 0.
        setCurrentItem(index, 0);
    }
}
