/*
 * Asks for a refund of an order and posts the chosen reason together with the order's sid. A
 * custom radio group offers the reasons; picking the fifth option reveals a text box, and its
 * trimmed text is sent in place of a button label. doCheck keeps submit disabled only while that
 * fifth option is chosen and the box is empty. The order is read from the bundle in initData and
 * must be set before initView reads its total price.
 */
package cn.nortedex.user.modules.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.main.model.Order;
import cn.nortedex.user.util.StringUtil;

/**
 * 申请退款页面
 * 
 */
public class EntryRefundActivity extends UserBaseActivity implements CustomRadioGroup.IOnCheckChangedListener {

    private EditText reasonEt;
    private CustomRadioGroup radioGroup;

    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_refund);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        this.initTitle(TitleStyle.BOTH, "申请退款", "", "提交");
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));

        radioGroup = (CustomRadioGroup) this.findViewById(R.id.radiogroup);
        reasonEt = (EditText) this.findViewById(R.id.edit_other_reason);
        TextView refundCountTv = (TextView) this.findViewById(R.id.tv_refund_count);
        // Shows the refundable amount, the order's total price formatted by StringUtil after a
        // currency sign.
        refundCountTv.setText("￥" + StringUtil.getPriceString(order.totalPrice));
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        reasonEt.addTextChangedListener(mWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_right:
                // The reason is the typed text when radioButtonFive is checked, otherwise the
                // checked button's label. No loading dialog is shown, and a failure toasts the
                // server's message.
                if (titleRightText.isEnabled()) {
                    // 申请退款
                    new HttpRequest(this, "http://user.tickets.example/user-api/order/applyDrawback") {
                        @Override
                        protected void onSuccess(String res) {
                            // On success the screen hands off to moveToOrderFragment; no result
                            // code is set here.
                            moveToOrderFragment();
                        }

                        @Override
                        protected void onFailed(BaseResponse result) {
                            ToastUtil.showToast(mContext, result.message);
                        }
                    }.addParameter("orderSid", order.sid)
                            .addParameter("reason", radioGroup.getCurrentButtonId() == R.id.radioButtonFive ?
                                    reasonEt.getText().toString().trim() : radioGroup.getCurrentButton().getText())
                            .post();
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup radioGroup, int checkedId) {
        // The fifth option needs typed input, so the box is shown and focused and the keyboard is
        // raised.
        if (checkedId == R.id.radioButtonFive) {
            reasonEt.setVisibility(View.VISIBLE);
            reasonEt.requestFocus();
            showKeybord(0L);
        } else {
            // Focus is taken before hiding so the keyboard is dismissed from the box before the
            // box is hidden.
            reasonEt.requestFocus();
            hideKeybord();
            reasonEt.setVisibility(View.GONE);
        }
        // Re-evaluated on every option change because enabling depends on which option is checked.
        doCheck();
    }

    /** 判断是否已输入，设置提交按钮可用 */
    protected void doCheck() {
        // Disabled only in one case: the fifth option with blank or whitespace-only text; any
        // other option is enough on its own.
        if ((reasonEt.getText().toString().trim().isEmpty()) && radioGroup.getCurrentButtonId() == R.id.radioButtonFive) {
            titleRightText.setEnabled(false);
        } else {
            titleRightText.setEnabled(true);
        }
    }

    @Override
    public void initData(Bundle savedBundle) {
        // No null check: the bundle must contain an "order" Serializable.
        order = (Order) savedBundle.getSerializable("order");
    }

}
