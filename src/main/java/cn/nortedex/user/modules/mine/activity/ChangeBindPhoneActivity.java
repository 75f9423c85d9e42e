/*
 * Runs a two-step flow that rebinds the account's phone number on a single screen. In step one,
 * the saved mobile number is shown read-only. A code is requested for it with type oldCellphone
 * and checked through verifyOldCellphone. On success the same views switch to step two: the user
 * types a new number, requests a code with type newCellphone and submits it to updateCellphone.
 * currentStatus decides which request each button sends. etPhoneStatus, set by the phone watcher,
 * gates the next button together with a non-empty code. A successful update stores the new number
 * locally, returns RESULT_OK and finishes.
 */
package cn.nortedex.user.modules.mine.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.common.util.ToastUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.modules.mine.response.ChangePhoneResponse;
import cn.nortedex.user.modules.mine.ui.AutoTimingButton;
import cn.nortedex.user.ui.UserEditText;
import cn.nortedex.user.util.LogUtil;
import cn.nortedex.user.util.VerifyUtils;

import com.alibaba.fastjson.JSON;
import com.litesuits.http.exception.HttpException;

public class ChangeBindPhoneActivity extends UserBaseActivity {
    //记录状态位。false 验证原手机号，true设置新手机号
    private boolean currentStatus = false;
    //记录页面的EditText内容是否符合手机号格式
    private boolean etPhoneStatus = true;
    private Button chagnePhone;
    private EditText etPhone;
    private UserEditText inputCheckCode;
    private AutoTimingButton timeCountBtn;
    private TextView onePage;
    private TextView twoPage;
    private TextView formerPhone;
    private TextView newPhone;
    private LoadingDialog mlDialog;
    /**
     * Turns the code button off when its message arrives. checkOldPhoneNumber posts one 300 ms
     * after resetting the button for step two, so the button stays off until the phone watcher
     * sees a valid new number.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            timeCountBtn.setEnabled(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter iF = new IntentFilter();
        iF.addAction("android.provider.Telephony.SMS_RECEIVED");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.LEFT, "验证原手机号");
        titleLeftLayout.setOnClickListener(this);
        onePage = (TextView) findViewById(R.id.tv_one_page);
        formerPhone = (TextView) findViewById(R.id.tv_former_phone);
        formerPhone.setEnabled(true);
        twoPage = (TextView) findViewById(R.id.tv_page_two);
        newPhone = (TextView) findViewById(R.id.tv_new_phone);
        etPhone = (EditText) findViewById(R.id.et_phone);
        // The number is filled in before the watcher is attached below, so this text fires no
        // check and etPhoneStatus keeps its initial true.
        etPhone.setText(new UserInfo(this).getMobile());
        // Read-only in step one, because that step verifies the number already on record.
        etPhone.setEnabled(false);
        inputCheckCode = (UserEditText) findViewById(R.id.et_input_check_code);
        timeCountBtn = (AutoTimingButton) findViewById(R.id.btn_get_check_codes);
        timeCountBtn.setOnClickListener(this);
        chagnePhone = (Button) findViewById(R.id.btn_chagne_phone);
        chagnePhone.setOnClickListener(this);
        chagnePhone.setText("下一步");
        // Stays off until the code watcher sees a non-empty code.
        chagnePhone.setEnabled(false);
        mlDialog = new LoadingDialog(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.log("sssss", "s = " + s);
                // A valid number marks etPhoneStatus, calls setLast and enables the code button.
                // Any invalid text disables the button and clears the flag.
                if (VerifyUtils.verifyPhoneNumber(s.toString())) {
                    etPhoneStatus = true;
                    timeCountBtn.setLast();
                    timeCountBtn.setEnabled(true);
                } else {
                    timeCountBtn.setEnabled(false);
                    etPhoneStatus = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check runs only when the code text changes. Editing the phone afterwards
                // does not re-evaluate it, because the phone watcher never touches this button.
                if (s.length() > 0&&etPhoneStatus) {
                    chagnePhone.setEnabled(true);
                } else {
                    chagnePhone.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_check_codes:
                String changePhoneNumber = etPhone.getText().toString().trim();
                // The number is checked again at click time, not only through the watcher.
                if (!VerifyUtils.verifyPhoneNumber(changePhoneNumber)) {
                    Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The countdown starts before the request, whatever its outcome.
                timeCountBtn.startCount();
                String currentStr = null;
                // Step one asks for a code for the old number, step two for the new one.
                if (!currentStatus) {
                    currentStr = "oldCellphone";
                } else {
                    currentStr = "newCellphone";
                }
                new HttpRequest(this, "https://user.ticketing.example/user-api/user/getModifyPhoneVerificationCode") {

                    @Override
                    protected void onSuccess(String res) {
                        ChangePhoneResponse response = JSON.parseObject(res, ChangePhoneResponse.class);
                    }
                }.addParameter("type", currentStr).addParameter("cellphone", changePhoneNumber).post();
                break;
            case R.id.btn_chagne_phone:
                String checkCode = inputCheckCode.getText().toString().trim();
                String oldPhoneNumber = etPhone.getText().toString().trim();

                changePhoneNumber = etPhone.getText().toString().trim();
                // Both steps send whatever number is in the field: the saved number in step one,
                // the typed one in step two.
                if (!VerifyUtils.verifyPhoneNumber(changePhoneNumber)) {
                    Toast.makeText(this, "手机号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                mlDialog.show();
                // The request depends on the step: verify the old number first, then update to the
                // new one.
                if (!currentStatus) {
                    checkOldPhoneNumber(checkCode, changePhoneNumber);
                } else {

                    checkNewPhoneNumber(checkCode, changePhoneNumber);
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * Submits the new number with its code. The loading dialog is shown here and closed by each of
     * the four callbacks.
     */
    private void checkNewPhoneNumber(String checkCode, final String chagnePhoneNumber) {
        mlDialog.show();
        new HttpRequest(this, "https://user.ticketing.example/user-api/user/updateCellphone") {
            @Override
            protected void onSuccess(String res) {
                mlDialog.dismiss();
                ToastUtil.showToast(getApplicationContext(), "修改成功");
                UserInfo userinfo = new UserInfo(ChangeBindPhoneActivity.this);
                // The new phone number is stored, so other screens show the new number.
                userinfo.setMobile(chagnePhoneNumber);
                // RESULT_OK tells the caller the number changed.
                setResult(RESULT_OK);
                ChangeBindPhoneActivity.this.finish();
            }

            @Override
            protected void onNetworkDown() {
                mlDialog.dismiss();
                super.onNetworkDown();
                // Only the network-down path adds its own toast. Failure and error leave messaging
                // to the base class.
                ToastUtil.showToast(getApplicationContext(), "修改失败");
            }

            @Override
            protected void onFailed(BaseResponse response) {
                mlDialog.dismiss();
                super.onFailed(response);
            }

            @Override
            protected void onError(HttpException e) {
                mlDialog.dismiss();
                super.onError(e);
            }
        }.addParameter("cellphone", chagnePhoneNumber).addParameter("verificationCode", checkCode).post();

    }

    /**
     * Verifies the code sent to the saved number. The loading dialog was shown by onClick, and
     * every callback here dismisses it.
     */
    private void checkOldPhoneNumber(String checkCode, final String chagnePhoneNumber) {


        new HttpRequest(this, "https://user.ticketing.example/user-api/user/verifyOldCellphone") {

            @Override
            protected void onSuccess(String res) {

                mlDialog.dismiss();
                // From here on, clicks use newCellphone and updateCellphone. etPhoneStatus stays
                // false until a valid new number is typed.
                currentStatus = true;
                etPhoneStatus = false;
                formerPhone.setEnabled(false);
                newPhone.setEnabled(true);
                onePage.setEnabled(false);
                twoPage.setEnabled(true);
                etPhone.setEnabled(true);
                etPhone.requestFocus();
                titleText.setText("绑定新手机号");
                chagnePhone.setText("完成");
                // Clearing the field fires the phone watcher, which disables the code button.
                // Clearing the code just below likewise disables the next button.
                etPhone.setText("");
                etPhone.setHint("请输入新手机号");
                inputCheckCode.setText("");
                inputCheckCode.setHint("请输入验证码");
                // The countdown is reset for the second number. The delayed message then disables
                // the button again, 300 ms later.
                timeCountBtn.reset();
                timeCountBtn.resetText();
                Message msg = new Message();
                mHandler.sendMessageDelayed(msg, 300L);
            }


            @Override
            protected void onFailed(BaseResponse response) {
                super.onFailed(response);
                mlDialog.dismiss();
            }

            @Override
            protected void onError(HttpException e) {
                super.onError(e);
                mlDialog.dismiss();
            }

            @Override
            protected void onNetworkDown() {
                super.onNetworkDown();
                mlDialog.dismiss();
            }
        }.addParameter("cellphone", chagnePhoneNumber).addParameter("verificationCode", checkCode).post();
    }

}
