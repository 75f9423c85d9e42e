/*
 * Edits the buyer's message to the seller on an order. The field is prefilled from the order, and
 * confirming posts the order's sid with the trimmed text. On success that text is returned under
 * the "data" extra with RESULT_OK and the screen closes. On any failure only the loading dialog is
 * dismissed, so the user stays on the screen and can retry.
 */
package cn.nortedex.user.modules.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.main.model.Order;

import com.litesuits.http.exception.HttpException;

/**
 * 修改备注页面
 * 
 */
public class ModifyRemarkActivity extends UserBaseActivity {

    private Order order;
    private EditText remarkEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remark);
        initView();
        setListener();
        // Focuses the remark box and raises the keyboard right away, so the user can type without
        // tapping.
        remarkEt.requestFocus();
        showKeybord();
    }

    @Override
    protected void initView() {
        this.initTitle(TitleStyle.BOTH, "修改备注", "", "确定");
        remarkEt = (EditText) this.findViewById(R.id.edit_remark);
        remarkEt.setHint("给卖家留言，填写您的其他需求…");
        // Prefills the current message, so initData must have set order before this runs.
        remarkEt.setText(order.userLeaveMessage);
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_theme));
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm has no enable check here, so an empty remark is posted as an empty string.
            case R.id.layout_title_right:
                //修改备注
                doModifyRemark();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void initData(Bundle savedBundle) {
        // No null check: the bundle must contain an "order" Serializable.
        order = (Order) savedBundle.getSerializable("order");
    }

    private void doModifyRemark() {
        // A new dialog for each request, final so the anonymous callbacks can dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new HttpRequest(this, "http://user.tickets.example/user-api/order/updateLeaveMessage") {
            @Override
            protected void onSuccess(String res) {
                loadingDialog.dismiss();
                Intent intent = new Intent();
                // The text is read again when the request succeeds, so it matches what was sent
                // only if it was not edited in the meantime.
                intent.putExtra("data", remarkEt.getText().toString().trim());
                ModifyRemarkActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onFailed(BaseResponse result) {
                super.onFailed(result);
                // Failure keeps the activity open with no result set; the base class handles any
                // user feedback.
                loadingDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                loadingDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                loadingDialog.dismiss();
            }
        }.addParameter("orderSid", order.sid).addParameter("userLeaveMessage", remarkEt.getText().toString().trim())
                .post();
    }
}
