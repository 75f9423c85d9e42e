/*
 * Edits a free-text remark and returns it. The remark passed in under "data" fills the field
 * unless it is the placeholder text. The confirm action sends back the trimmed text under "data"
 * with RESULT_OK.
 */
package cn.nortedex.user.modules.appointment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nortedex.common.style.TitleStyle;
import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;

public class SetRemarkActivity extends UserBaseActivity {

    private EditText remarkEt;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remark);

        initView();
        // The watcher is added before the text is set, so setting the initial text already enables
        // or disables the confirm action.
        setListener();

        remarkEt.setHint("给卖家留言，填写您的其他需求…");
        // The placeholder string counts as no remark and opens an empty field.
        if(remark.equals("填写其他需求 ")) {
            remarkEt.setText("");
        } else {
            remarkEt.setText(remark);
        }

        remarkEt.requestFocus();
        showKeybord();
    }

    @Override
    protected void initView() {
        initTitle(TitleStyle.BOTH, R.string.title_set_remark, null, "确定");
        remarkEt = (EditText) findViewById(R.id.edit_remark);
        titleRightText.setTextColor(getResources().getColorStateList(R.color.selector_title_right_text));
    }

    @Override
    protected void setListener() {
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);

        remarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Confirm is enabled only when the trimmed text is non-empty; whitespace alone
                // disables it.
                titleRightLayout.setEnabled(!editable.toString().trim().isEmpty());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_right: // 确定
                Intent intentResult = new Intent();
                // Leading and trailing spaces are dropped before the text is returned.
                intentResult.putExtra("data", remarkEt.getText().toString().trim());
                setResult(RESULT_OK, intentResult);
                finish();
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void initData(Bundle savedBundle) {
        remark = savedBundle.getString("data");
    }
}
