/*
 * Lays out one label/value row: a single-line name in a fixed-width column, wrapped in a 30 dp
 * high box, followed by the gray content text. The constructors set the row parameters and build
 * both text views; when given a model, they also fill the views. resetModel later refills the same
 * views. The name column width is fixed when the views are built, so resetModel cannot change it.
 */
package cn.nortedex.user.modules.order.ui.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.order.ui.detail.model.OrderSingleModel;
import cn.nortedex.user.util.StringUtil;

public class OrderSingleView extends LinearLayout {
    private static final int MIN_HEIGHT = 30;
    private static final int MARGIN_VERTICAL = 5;
    private static final int MARGIN_HORIZONTAL = 10;

    private Context context;
    private OrderSingleModel model;
    private int maxNameLength;

    private TextView nameTv;
    private TextView contentTv;

    /**
     * Without a model, maxNameLength is 0 and the name column is 20 dp wide; nothing is shown
     * until resetModel.
     */
    public OrderSingleView(Context context) {
        super(context);
        this.context = context;
        setParams();
        addContent();
    }

    public OrderSingleView(Context context, OrderSingleModel model, int maxNameLength) {
        super(context);
        this.context = context;
        // Both fields must be set before addContent, which reads maxNameLength for the name width.
        this.model = model;
        this.maxNameLength = maxNameLength;
        setParams();
        addContent();
        setModel2View();
    }

    private void setModel2View() {
        if (model != null) {
            // A row without a name hides the name view and gives the content a 10 dp left margin,
            // the same indent a name would have; a named row takes the margin back to 0.
            if (StringUtil.isNull(model.name)) {
                // 如果只有内容
                nameTv.setVisibility(GONE);
                contentTv.setText(model.content);
                ((LinearLayout.LayoutParams) contentTv.getLayoutParams()).leftMargin = DisplayUtil.dip2px(context, MARGIN_HORIZONTAL);
            } else {
                nameTv.setVisibility(VISIBLE);
                ((LinearLayout.LayoutParams) contentTv.getLayoutParams()).leftMargin = 0;
                // A full-width colon is appended, so "Time" shows as "Time：".
                nameTv.setText(model.name + "：");
                contentTv.setText(model.content);
            }
        }
    }

    public void resetModel(OrderSingleModel model) {
        this.model = model;
        setModel2View();
    }

    private void setParams() {
        // LinearLayout params match the vertical LinearLayout container in OrderDetailView.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // dip2px reads the context field, so the constructors assign it before calling this.
        setMinimumHeight(DisplayUtil.dip2px(context, MIN_HEIGHT));
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void addContent() {
        // name 的容器
        LinearLayout nameLayout = new LinearLayout(context);
        // The wrapper is exactly MIN_HEIGHT tall, so the name stays centered in the top 30 dp when
        // the content runs to more lines.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(context, MIN_HEIGHT));
        nameLayout.setLayoutParams(lp);

        nameTv = new TextView(context);
        nameTv.setTextSize(14f);
        nameTv.setTextColor(getResources().getColor(R.color.theme_black));
        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);

        // The width is 15 dp per character of the longest name plus 20 dp; a longest name of 4
        // gives 80 dp, and longer names are cut with an ellipsis.
        lp = new LayoutParams(DisplayUtil.dip2px(context, maxNameLength * 15 + 20), LayoutParams.WRAP_CONTENT);
        lp.setMargins(DisplayUtil.dip2px(context, MARGIN_HORIZONTAL), DisplayUtil.dip2px(context, MARGIN_VERTICAL),
                0, DisplayUtil.dip2px(context, MARGIN_VERTICAL));
        lp.gravity = Gravity.CENTER_VERTICAL;
        nameTv.setLayoutParams(lp);
        nameLayout.addView(nameTv);
        addView(nameLayout);

        contentTv = new TextView(context);
        contentTv.setTextSize(14f);
        contentTv.setTextColor(getResources().getColor(R.color.theme_gray));
        contentTv.setEllipsize(TextUtils.TruncateAt.END);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 40 dp right margin keeps the content clear of the row's right end.
        lp.setMargins(0, DisplayUtil.dip2px(context, MARGIN_VERTICAL), DisplayUtil.dip2px(context, 40),
                DisplayUtil.dip2px(context, MARGIN_VERTICAL));
        lp.gravity = Gravity.CENTER_VERTICAL;
        contentTv.setLayoutParams(lp);
        addView(contentTv);

    }
}
