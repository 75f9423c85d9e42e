/*
 * Photo-source popup. The constructor inflates the layout and sets it as content, then calls the
 * initView inherited from BasePopupWindow and registers the click listeners. onClick maps the take
 * and pick rows to onTake and onPick. Both the cancel button and layout_picture_all go to
 * onCancel, and subclasses decide whether to dismiss.
 */
package cn.nortedex.user.ui.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.nortedex.common.base.BasePopupWindow;
import cn.nortedex.user.R;

public abstract class PhotoPopupWindow extends BasePopupWindow {

    public PhotoPopupWindow(Context context) {
        super(context);

        //解析获取布局
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.getApplicationContext().LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.layout_popupwindow, null);
        this.setContentView(contentView);

        initView();
        setListener();
    }

    private void setListener() {
        findViewById(R.id.layout_take_photo).setOnClickListener(this);
        findViewById(R.id.layout_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.layout_picture_all).setOnClickListener(this);
        // pop_layout has a listener but no case in onClick, so its clicks are consumed with no
        // action.
        findViewById(R.id.pop_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onCancel();
                break;
            case R.id.layout_take_photo:
                onTake();
                break;
            case R.id.layout_pick_photo:
                onPick();
                break;
            case R.id.layout_picture_all:
                onCancel();
                break;
        }
    }

    /**
     * Looks up tv_tag through getContentView on each call, so it can be used any time after
     * construction.
     */
    public void setTagText(String str) {
        TextView text = (TextView) getContentView().findViewById(R.id.tv_tag);
        text.setText(str);
    }

    public abstract void onTake();

    public abstract void onPick();

    public abstract void onCancel();
}
