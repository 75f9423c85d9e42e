/*
 * Shows a web page from extras, or from a PFUSER link when no "url" extra is given. Links open
 * inside the same WebView. The system back key and the title bar's left button both go through
 * doBack, which steps back in page history before closing the screen.
 */
package cn.nortedex.user.modules.main.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;

/**
 * 网页界面：显示 extra "url"，标题为 extra "title"；"action" 为 "js" 时开启 JavaScript。
 * 也接收 PFUSER://host/path?标题 形式的链接（如登录页的协议链接），按 http 打开。
 * 返回时网页能后退就后退，否则关闭
 */
public class WebViewActivity extends UserBaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        Bundle bundle = getSavedBundle();
        String url = bundle.getString("url");
        String title = bundle.getString("title");
        Uri link = getIntent().getData();
        if (url == null && link != null) {
            url = "http://" + link.getHost() + link.getPath();
            title = link.getQuery();
        }
        initTitle(TitleStyle.LEFT, title);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is on only when "action" is exactly "js".
        webView.getSettings().setJavaScriptEnabled("js".equals(bundle.getString("action")));
        // Links open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_title_left) {
            doBack();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Steps back through the WebView's history first, so the screen closes only once there is no
     * earlier page.
     */
    protected void doBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
