/*
 * Shows the recent-search history: a title row with a delete button above a list of saved
 * keywords. Keys are read from LocalKey at construction and again after every change, and the
 * whole view hides itself when there are none. saveKey adds a key and the delete button clears all
 * keys, each through a LocalKey created on first use, then both reload the list. Tapping a row
 * hands its keyword to the listener, if one is set.
 */
package cn.nortedex.user.modules.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.nortedex.common.adapter.ListAdapter;
import cn.nortedex.common.util.ViewHolder;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.interfaces.SearchKeyInsert;
import cn.nortedex.user.modules.main.model.LocalKey;

import java.util.ArrayList;
import java.util.List;

public class LatestKeysView extends LinearLayout {
    private ListView keysLV;

    private LocalKey localKey;

    private SearchKeyInsert clickListener;

    public LatestKeysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        getLatestKeys();
    }

    private void initView() {
        //标题栏：历史记录 删除按钮
        View keyTitleView = LayoutInflater.from(getContext()).inflate(R.layout.include_key_title, null);
        TextView title = (TextView) keyTitleView.findViewById(R.id.tv_key_type);
        title.setText("历史");
        ImageView deleteIV = (ImageView) keyTitleView.findViewById(R.id.iv_delete);
        deleteIV.setVisibility(VISIBLE);
        deleteIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllKeys();
            }
        });
        addView(keyTitleView);

        //历史搜索列表
        keysLV = new ListView(getContext());
        addView(keysLV);

        // The adapter starts with an empty list; getLatestKeys fills it through refresh once keys
        // exist.
        keysLV.setAdapter(new ListAdapter<String>(getContext(), new ArrayList<String>(), R.layout.item_history_key) {
            @Override
            protected void setItem(View convertView, String data, int position) {
                TextView keyText = (TextView) ViewHolder.get(convertView, R.id.tv_key);
                keyText.setText(data);

                // Tagged under the layout id so the click handler reads this row's keyword.
                // Rebinding a reused row overwrites the tag with its new data.
                convertView.setTag(R.layout.item_history_key, data);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onInsertKey(v.getTag(R.layout.item_history_key).toString());
                        }
                    }
                });

            }
        });
        keysLV.setDividerHeight(0);
    }

    private void getLatestKeys() {
        // Reads through a new LocalKey rather than the field, so loading does not depend on the
        // field having been created yet.
        List<String> keyList = new LocalKey().getKeys();

        // With zero keys the adapter is not refreshed and keeps its previous rows, but the whole
        // view is hidden, so they are not seen.
        if (keyList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            ((ListAdapter) keysLV.getAdapter()).refresh(keyList);
        }
    }

    private void deleteAllKeys() {
        // Created on first use; saveKey does the same, so either may run first.
        if (localKey == null) {
            localKey = new LocalKey();
        }

        localKey.clearKeys();

        getLatestKeys();
    }

    public void saveKey(String key) {
        if (localKey == null) {
            localKey = new LocalKey();
        }

        localKey.addKey(key);

        getLatestKeys();
    }

    public void setOnSearchKeyClickListener(SearchKeyInsert clickListener) {
        this.clickListener = clickListener;
    }
}
