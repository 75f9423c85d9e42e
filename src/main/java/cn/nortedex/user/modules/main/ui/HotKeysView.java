/*
 * Shows a "hot" search keywords block: a title row above a flow layout of tappable keyword items.
 * On construction it asks a HotKey built with no arguments whether its keys are out of date. If
 * they are, it posts a request and builds the keys from the parsed response. Otherwise it shows
 * the keys it already holds. Each item carries its keyword as a tag, and a tap passes that text to
 * the listener given through setOnSearchKeyClickListener, if one is set.
 */
package cn.nortedex.user.modules.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.http.HttpRequest;
import cn.nortedex.common.ui.FlowLayout;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.main.interfaces.SearchKeyInsert;
import cn.nortedex.user.modules.main.model.HotKey;
import cn.nortedex.user.modules.main.response.HotKeyResponse;
import cn.nortedex.user.util.LogUtil;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class HotKeysView extends LinearLayout {
    private FlowLayout hotKeyFlow;

    private SearchKeyInsert clickListener;

    public HotKeysView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
        // Runs inside the constructor, before any listener can be set. Click handlers check
        // clickListener only when tapped, so items added now still reach a listener set later.
        getHotSearchKeys();
    }

    private void initView() {
        View keyTitleView = LayoutInflater.from(getContext()).inflate(R.layout.include_key_title, null);
        TextView title = (TextView) keyTitleView.findViewById(R.id.tv_key_type);
        title.setText("热门");
        addView(keyTitleView);

        hotKeyFlow = new FlowLayout(getContext());
        addView(hotKeyFlow);
    }

    private void getHotSearchKeys() {
        HotKey tempHotKey = new HotKey();

        // When the held keys are not stale, they are shown at once with no network call.
        if (tempHotKey.isOutOfDate()) {
            doGetHotSearchKeys();
        } else {
            insertHotKeys(tempHotKey.getKeys());
        }
    }

    private void doGetHotSearchKeys() {
        new HttpRequest(getContext().getApplicationContext(),
                "http://user.app.example/user-api/keyword/findHot") {

            @Override
            protected void onSuccess(String res) {
                LogUtil.log("hot res = " + res);

                HotKeyResponse response = JSON.parseObject(res, HotKeyResponse.class);
                HotKey hotKey;

                // A response without data falls back to the keys a no-argument HotKey supplies, so
                // the block is still filled.
                if (response.data != null) {
                    hotKey = new HotKey(response.data);
                } else {
                    hotKey = new HotKey();
                }

                insertHotKeys(hotKey.getKeys());
            }
        }.post();
    }

    private void insertHotKeys(List<String> keyList) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (String key : keyList) {
            View hotView = inflater.inflate(R.layout.item_hot_search, null);
            TextView hotTV = (TextView) hotView.findViewById(R.id.tv_hot);
            hotTV.setText(key);

            // The tag lets the shared click logic read the keyword back from whichever view was
            // tapped.
            hotTV.setTag(key);
            hotTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onInsertKey(v.getTag().toString());
                    }
                }
            });

            // Items are appended to the flow. Each of the two paths in getHotSearchKeys fills it
            // once.
            hotKeyFlow.addView(hotView);
        }

        hotKeyFlow.invalidate();

    }

    public void setOnSearchKeyClickListener(SearchKeyInsert clickListener) {
        this.clickListener = clickListener;
    }
}
