/*
 * Lets the user pick a reason for closing an order and posts it to the server. Choosing
 * radioButtonFive shows a free-text field, and doCheck keeps the submit text in the title disabled
 * while that field is blank. Tapping submit sends the order's sid with the chosen remark; on
 * success it shows the server's message, returns RESULT_OK and finishes. doCloseOrder reads order,
 * which only initData sets.
 */
package cn.nortedex.user.modules.appointment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.CustomRadioGroup;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.main.model.Order;

import com.alibaba.fastjson.JSON;

public class CloseOrderActivity extends UserBaseActivity implements CustomRadioGroup.IOnCheckChangedListener {

    private CustomRadioGroup radioGroup;

    private EditText reasonEt;

    /**
     * Set only by initData from the "order" entry; doCloseOrder dereferences it to send its sid.
     */
    private Order order;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_order);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, "取消订单", "", "提交");
        // The title's right text uses a color selector, so the enabled state that doCheck switches
        // shows in its color.
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
        radioGroup = (CustomRadioGroup) findViewById(R.id.radiogroup);

        reasonEt = (EditText) findViewById(R.id.edit_other_reason);

    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // Text changes in the reason field are passed to mWatcher, which is defined outside this
        // class.
        reasonEt.addTextChangedListener(mWatcher);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title_right:
                // The right layout still receives clicks while its text is disabled, so this check
                // keeps a blank custom reason from being submitted.
                if (titleRightText.isEnabled()) {
                    doCloseOrder();
                }
                break;
        }
        // Every click, including the submit, still goes on to the base handler.
        super.onClick(view);
    }

    @Override
    public void onCheckedChanged(CustomRadioGroup group, int checkedButton) {
        // Only this option takes a typed reason; every other option hides the field and closes the
        // keyboard.
        if (checkedButton == R.id.radioButtonFive) {
            reasonEt.setVisibility(View.VISIBLE);
            reasonEt.requestFocus();
            showKeybord(0);
        } else {
            reasonEt.requestFocus();
            hideKeybord();
            reasonEt.setVisibility(View.GONE);

        }
        // Changing the option changes whether text is required, so the submit state is
        // re-evaluated here.
        doCheck();
    }

    @Override
    protected void doCheck() {
        // Example: with radioButtonFive checked, "  " trims to empty and submit is disabled; with
        // any other button checked, submit is enabled even when the field is empty.
        if(reasonEt.getText().toString().trim().isEmpty() && radioGroup.getCurrentButtonId() == R.id.radioButtonFive){
           titleRightText.setEnabled(false);
        }else{
            titleRightText.setEnabled(true);
        }
    }

    @Override
    public void initData(Bundle savedBundle) {
        order = (Order) savedBundle.getSerializable("order");
    }


    private void doCloseOrder() {
        // The remark is the trimmed typed text for radioButtonFive, otherwise the checked button's
        // label. Only success is overridden, so other outcomes use HttpRequest's default handling.
        new HttpRequest(CloseOrderActivity.this, "http://user.ticketapp.example/user-api/order/closeOrder") {

            @Override
            protected void onSuccess(String res) {
                BaseResponse response = JSON.parseObject(res, BaseResponse.class);
                ToastUtil.showToast(mContext, response.message);
                setResult(Activity.RESULT_OK);
                finish();
            }

        }.addParameter("orderSid", order.sid).addParameter("remark", radioGroup.getCurrentButtonId() == R.id.radioButtonFive ? reasonEt.getText().toString().trim() : radioGroup.getCurrentButton().getText()).post();
    }
}
