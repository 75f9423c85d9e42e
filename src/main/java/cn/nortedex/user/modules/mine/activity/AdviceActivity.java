/*
 * Lets the user type feedback and post it to the feedback endpoint. onCreate builds the title bar
 * and the text box, then focuses the box and calls showKeybord. A text watcher turns the
 * right-hand title text on only while the trimmed input is 5 to 400 characters long. onClick posts
 * only while that text is on. Success, network loss and failure each close the loading dialog,
 * show a toast and finish the activity.
 */
package cn.nortedex.user.modules.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.ui.CustomToast;

public class AdviceActivity extends UserBaseActivity {
    private EditText adviceEt;
    private LoadingDialog mlDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        mlDialog = new LoadingDialog(this);
        initView();
        adviceEt.requestFocus();
        showKeybord(250L);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void initView() {
        initTitle(TitleStyle.BOTH, R.string.advice_back, null, "提交");
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
        titleRightText.setEnabled(false);
        titleRightLayout.setOnClickListener(this);
        adviceEt = (EditText)findViewById(R.id.et_advice);
        titleLeftLayout.setOnClickListener(this);

        adviceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                // Length is measured after trimming, so "abc" followed by several spaces counts as
                // 3 and keeps submit disabled.
                if(content.length() < 5 || content.length() > 400){
                    titleRightText.setEnabled(false);
                } else {
                    titleRightText.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_title_right:
                toUploadAdvice();
                break;
        }
        // Runs after the switch, so the base class still handles every click, including the submit
        // one.
        super.onClick(v);
    }
    private void toUploadAdvice() {
        String content = adviceEt.getText().toString().trim();
        // The enabled state doubles as the length check, so a tap while it is off sends nothing.
        if(titleRightText.isEnabled()){
            if(mlDialog!=null){
                mlDialog.show();
            }
            // content was read before the request is built, so the trimmed text is what gets sent
            // as the "content" parameter.
            new HttpRequest(this, "https://user.ticketing.example/user-api/appFeedback/save") {
                @Override
                protected void onSuccess(String res) {
                    if (mlDialog.isShowing()) {
                        mlDialog.dismiss();
                    }
                    CustomToast.show(getApplication());
                    AdviceActivity.this.finish();
                }

                @Override
                protected void onNetworkDown() {
                    super.onNetworkDown();
                    if (mlDialog.isShowing()) {
                        mlDialog.dismiss();
                    }
                    // Ends the screen just as the failure path does, so the user must reopen it to
                    // try again.
                    CustomToast.show(AdviceActivity.this,"没有网络");
                    AdviceActivity.this.finish();
                }

                @Override
                protected void onFailed(BaseResponse response) {
                    super.onFailed(response);
                    if (mlDialog.isShowing()) {
                        mlDialog.dismiss();
                    }
                    CustomToast.show(AdviceActivity.this,"提交失败");
                    AdviceActivity.this.finish();
                }
            }.addParameter("content", content).post();
        }
    }
}
