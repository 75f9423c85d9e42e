/*
 * Share popup whose subclasses implement cancel and sharing to friend, circle and Weibo. The
 * constructor stores its flag before calling initView, which hides the two WeChat rows when the
 * flag is false. setListener then registers six views. onClick dispatches to the abstract methods
 * and afterwards always passes the click to BasePopupWindow.onClick.
 */
package cn.nortedex.user.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.nortedex.common.base.BasePopupWindow;
import cn.nortedex.user.R;

public abstract class SharePopupWindow extends BasePopupWindow {
    private boolean isWeiXinSupport;
    public SharePopupWindow(Context context, final boolean isWeiXinSupport) {
        super(context);
        // Must be assigned before initView below, which reads it.
        this.isWeiXinSupport = isWeiXinSupport;
        //解析获取布局
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_popupwindow_share, null);
        this.setContentView(contentView);

        initView();
        setListener();
    }

    @Override
    protected void initView() {
        if (!isWeiXinSupport) {
            // 不可以使用微信
            findViewById(R.id.layout_freind).setVisibility(View.GONE);
            findViewById(R.id.layout_circle).setVisibility(View.GONE);
        }

        super.initView();
    }

    private void setListener() {
        findViewById(R.id.layout_freind).setOnClickListener(this);
        findViewById(R.id.layout_circle).setOnClickListener(this);
        findViewById(R.id.layout_share_all).setOnClickListener(this);
        // layout_share_body has no case in onClick, so its clicks reach only super.onClick.
        findViewById(R.id.layout_share_body).setOnClickListener(this);
        findViewById(R.id.layout_weibo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onCancel();
                break;
            case R.id.layout_share_all:
                onCancel();
                break;
            case R.id.layout_freind:
                share2Freind();
                break;
            case R.id.layout_circle:
                share2Circle();
                break;
            case R.id.layout_weibo:
                share2Weibo();
                break;
        }

        // Runs for every click, after any abstract callback has returned.
        super.onClick(v);
    }

    public abstract void onCancel();

    public abstract void share2Freind();

    public abstract void share2Circle();

    public abstract void share2Weibo();
}
