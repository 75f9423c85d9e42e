package cn.nortedex.user.modules.mine.activity;

import cn.nortedex.user.modules.main.activity.WebViewActivity;

/**
 * 帮助中心：网页界面，地址和标题由 MineFragment 传入
 */
public class HelpCenterActivity extends WebViewActivity {
}
