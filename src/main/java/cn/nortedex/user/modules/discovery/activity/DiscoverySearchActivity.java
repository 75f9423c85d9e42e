/*
 * Search screen where the title bar's edit text drives a DiscoverySearchFragment shown below it.
 * Pressing the keyboard action key searches for the trimmed text. Emptying the field, or leaving
 * only blanks, searches at once with an empty key. The fragment is made in initView, and both
 * listeners call it, so initView has to run before setListener.
 */
package cn.nortedex.user.modules.discovery.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.nortedex.user.R;
import cn.nortedex.user.base.UserBaseActivity;
import cn.nortedex.user.modules.discovery.fragment.DiscoverySearchFragment;
import cn.nortedex.user.ui.UserEditText;

/**
 * 淘票搜索：标题栏输入关键字，下方为搜索结果
 */
public class DiscoverySearchActivity extends UserBaseActivity {

    private UserEditText searchKeyEt;
    private DiscoverySearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search);
        // Must precede setListener, whose listeners dereference searchKeyEt and searchFragment.
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        searchKeyEt = (UserEditText) findViewById(R.id.edit_search_key);
        searchFragment = new DiscoverySearchFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.layout_container, searchFragment).commit();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_title_left).setOnClickListener(this);
        searchKeyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Every editor action is consumed, whatever its action id; for example, "  rock "
                // searches for "rock".
                searchFragment.searchByKey(searchKeyEt.getText().toString().trim());
                return true;
            }
        });
        searchKeyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Only a blank field triggers a search here; typing other text waits for the
                // action key. For example, "   " searches with "".
                if (editable.toString().trim().isEmpty()) {
                    searchFragment.searchByKey("");
                }
            }
        });
    }
}
