package cn.nortedex.user.modules.mine.activity;

import cn.nortedex.user.modules.main.activity.WebViewActivity;

/**
 * 关于我们：网页界面，地址和标题由 MineFragment 传入
 */
public class AboutMeActivity extends WebViewActivity {
}
