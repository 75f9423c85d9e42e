/*
 * Popup offering phone calls. initView inflates the call layout and fills it in. It shows the
 * given number in the friend row, or hides that row when no number was passed, and it sets the tip
 * text. setListener then routes the rows and buttons to onClick. Picking a row dismisses the
 * window before dialing through SystemUtils.call. The friend row dials the stored phone and the
 * client row dials a fixed number.
 */
package cn.nortedex.user.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.base.BasePopupWindow;
import cn.nortedex.common.util.aes.SystemUtils;
import cn.nortedex.user.R;
import cn.nortedex.user.util.StringUtil;

public class CallPopupWindow extends BasePopupWindow {

    /**
     * Null when the one-argument constructor is used, which makes initView hide the friend row.
     */
    private String phone;
    private String tip = "联系电话";
    private TextView tipText;

    public CallPopupWindow(Context context, String phone) {
        super(context);
        // Stored before initView, which reads it to decide whether the friend row is shown.
        this.phone = phone;
        initView();
        setListener();
    }

    public CallPopupWindow(Context context) {
        super(context);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        //解析获取布局
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_popupwindow_call, null);
        this.setContentView(contentView);
        TextView friendsPhone = (TextView) findViewById(R.id.tv_show_ticket_friend_phone);
        //构造函数没有传电话，隐藏票友号码项
        if (StringUtil.isNull(phone)){
            findViewById(R.id.ll_ticket_friend).setVisibility(View.GONE);
            // With the friend row gone, the client row takes the custom_selector_shape background
            // in its place.
            findViewById(R.id.ll_client).setBackgroundResource(R.drawable.custom_selector_shape);
        }else{
            friendsPhone.setText(phone);
        }
        // Kept in a field so setTip can change the text after the window is built.
        tipText = (TextView) findViewById(R.id.tv_call_tip);
        tipText.setText(tip);

        //调用父类的方法调整弹出的窗体的实际位置
        super.initView();
    }

    private void setListener() {
        findViewById(R.id.ll_client).setOnClickListener(this);
        findViewById(R.id.ll_ticket_friend).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_call_all).setOnClickListener(this);
        // pop_layout has no case in onClick, so clicks on it are taken without doing anything.
        findViewById(R.id.pop_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss(); //关闭窗体
                break;
            // Closes the window without calling, the same as the cancel button.
            case R.id.layout_call_all:
                dismiss();
                break;
            case R.id.ll_ticket_friend:
                dismiss();
                SystemUtils.call(context, phone);
                break;
            case R.id.ll_client:
                dismiss();
                SystemUtils.call(context, "4000000000");
                break;

        }
    }

    /**
     * Relies on tipText, which initView sets in both constructors, so it works any time after
     * construction.
     */
    public void setTip(String tip) {
        this.tip = tip;
        tipText.setText(tip);
    }
}
