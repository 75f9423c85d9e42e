/*
 * Edits the user's nickname. onCreate loads the stored name into the field and moves the cursor to
 * its end. After 250 ms it focuses the field and shows the keyboard. A VerifyChars watcher reports
 * validity to myCheckCharListener, which switches the confirm text on or off. A confirm click
 * re-checks the name with VerifyUtils.verifyNewName and posts it. On success it saves the name
 * locally, returns RESULT_OK and finishes.
 */
package cn.nortedex.user.modules.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.nortedex.common.http.BaseResponse;
import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.common.ui.dialog.LoadingDialog;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.model.UserInfo;
import cn.nortedex.user.util.VerifyChars;
import cn.nortedex.user.util.VerifyUtils;

import com.litesuits.http.exception.HttpException;

public class ChangeUserNameActivity extends UserBaseActivity {
    private EditText etChangeName;
    private ImageView clearImage;
    private UserInfo userInfo;
    private LoadingDialog mlDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);
        userInfo = new UserInfo(this);
        mlDialog = new LoadingDialog(this);
        initView();
        setListener();
        // The name is set after initView has attached the VerifyChars watcher, so the confirm
        // state already reflects the stored name.
        etChangeName.setText(userInfo.getUserName());
        // Puts the cursor after the last character so typing appends to the current name.
        etChangeName.setSelection(etChangeName.getText().toString().length());
        // The delay lets the layout settle before the focus and keyboard calls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etChangeName.requestFocus();
                showKeybord();
            }
        },250L);

    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, R.string.change_user_name, null, "确定");
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
        titleRightText.setEnabled(false);
        etChangeName = (EditText) findViewById(R.id.et_change_name);
        VerifyChars mvChars = new VerifyChars();
        mvChars.setVerifyCharListener(new myCheckCharListener());
        etChangeName.addTextChangedListener(mvChars);
        clearImage = (ImageView) findViewById(R.id.iv_clear);

    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        clearImage.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing fires the watcher too, which updates the confirm state.
                etChangeName.setText("");
                break;
            case R.id.layout_title_right:
                String newName = etChangeName.getText().toString().trim();
                // Validity is checked again here, in case the click arrives while the confirm text
                // is still enabled.
                if (!VerifyUtils.verifyNewName(newName)) {
                    Toast.makeText(this, "新昵称不符合规范", Toast.LENGTH_SHORT).show();
                    return;
                }
                mlDialog.show();
                // Final copy for the anonymous callback, which saves it only after the server
                // accepts it.
                final String name = newName;
                new HttpRequest(this, "https://user.ticketing.example/user-api/user/updateNickname") {
                    @Override
                    protected void onSuccess(String res) {
                        mlDialog.dismiss();
                        // The local name changes only on success. On the other outcomes the dialog
                        // closes and the screen stays open for another try.
                        userInfo.setUserName(name);
                        setResult(RESULT_OK);
                        ChangeUserNameActivity.this.finish();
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
                }.addParameter("newNickname", newName).post();
                break;
        }
        super.onClick(v);
    }

    /**
     * Bridges VerifyChars results to the confirm text, so typing alone decides whether confirm can
     * be tapped.
     */
    public class myCheckCharListener implements VerifyChars.verifyCharListener {

        @Override
        public void verified(boolean isValid) {
            titleRightText.setEnabled(isValid);
        }
    }
}
