/*
 * Draws an OrderDetailModel as a card: a header row with icon and title, a 1-pixel divider, a
 * vertical container of OrderSingleView rows and an optional right icon. The constructors build
 * the fixed header, divider and container once and hide the view. Each setModel call shows the
 * view and rebuilds the rows and the right icon from the model. Header, divider and container
 * carry no relative rules, so the divider and container reach their places below the header only
 * through a TITLE_HEIGHT dp top margin.
 */
package cn.nortedex.user.modules.order.ui.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;
import cn.nortedex.user.modules.order.ui.detail.model.OrderDetailModel;
import cn.nortedex.user.modules.order.ui.detail.model.OrderSingleModel;
import cn.nortedex.user.util.LinearLayoutUtil;

/**
 * 订单的各种流程详情的View
 */
public class OrderDetailView extends RelativeLayout {
    /**
     * The container gets this id so the right icon can align its top and bottom to it.
     */
    private static final int CONTAINER_ID = R.id.layout_container;
    private static final int TITLE_HEIGHT = 35;
    private Context context;

    private ImageView rightIcon;
    private ImageView headerIv;
    private TextView headerTv;
    private LinearLayout containerLayout;

    private OrderDetailModel model;

    public OrderDetailView(Context context) {
        super(context);
        this.context = context;
        setParams();
        addChildView();
    }

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setParams();
        addChildView();
    }

    public void setModel(OrderDetailModel model) {
        // The view stays GONE until the first model arrives.
        setVisibility(VISIBLE);
        this.model = model;
        setModel2View();
    }

    private void setModel2View() {
        if (model != null) {
            // header
            if (model.headIconRes != 0) {
                headerIv.setImageResource(model.headIconRes);
            }
            headerTv.setText(model.title);

            // 内容
            containerLayout.removeAllViews();
            // Longest name in characters, shared by all rows so their name columns line up; names
            // "Status" and "Time" give 6, which OrderSingleView turns into a 6*15+20 = 110 dp
            // column.
            int maxNameLength = 0;
            // Inside both loops, model names the row and shadows the field; after them it is the
            // card model again.
            for (OrderSingleModel model : model.items) {
                if (model.name != null && model.name.length() > maxNameLength) {
                    maxNameLength = model.name.length();
                }
            }

            for (OrderSingleModel model : model.items) {
                addSingle(model, maxNameLength);
            }

            // A model without a right icon takes away one that an earlier model added.
            if (model.rightCenterIconRes != 0)
                addRightIcon();
            else if (rightIcon != null)
                removeView(rightIcon);
        }
    }

    private void setParams() {
        setVisibility(GONE);
    }

    private void addChildView() {
        // Added in this order, so the right icon, added later, draws over them.
        addHeader();
        addDivider();
        addContainer();
    }

    private void addHeader() {
        LinearLayout headLayout = new LinearLayout(context);
        headLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, TITLE_HEIGHT));
        headLayout.setLayoutParams(lp);

        headerIv = new ImageView(context);
        headerIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lp = LinearLayoutUtil.getCenterVerticalParams(DisplayUtil.dip2px(context, 15), DisplayUtil.dip2px(context, 15));
        lp.setMargins(DisplayUtil.dip2px(context, 10), 0, 0, 0);
        headerIv.setLayoutParams(lp);
        headLayout.addView(headerIv);

        headerTv = new TextView(context);
        headerTv.setTextSize(14f);
        headerTv.setTextColor(getResources().getColor(R.color.theme_black));
        lp = LinearLayoutUtil.getCenterVerticalParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DisplayUtil.dip2px(context, 5);
        headerTv.setLayoutParams(lp);
        headLayout.addView(headerTv);

        addView(headLayout);
    }

    private void addRightIcon() {
        // The icon is rebuilt for every model, so an old one is removed first.
        if (rightIcon != null) {
            removeView(rightIcon);
        }

        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightIcon.setVisibility(model.isRightIconVisible ? VISIBLE : GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(context, model.rightIconWidth), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_TOP, CONTAINER_ID);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, CONTAINER_ID);
        lp.rightMargin = DisplayUtil.dip2px(context, 10);
        rightIcon.setLayoutParams(lp);
        rightIcon.setImageResource(model.rightCenterIconRes);
        addView(rightIcon);
    }

    private void addDivider() {
        View line = new View(context);
        line.setBackgroundColor(getResources().getColor(R.color.divider));
        // The height is 1 pixel, not dp.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(0, DisplayUtil.dip2px(context, TITLE_HEIGHT), 0, 0);
        line.setLayoutParams(lp);
        addView(line);
    }

    private void addContainer() {
        containerLayout = new LinearLayout(context);
        containerLayout.setId(CONTAINER_ID);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Starting TITLE_HEIGHT dp down places the rows under the header, with 10 dp side insets.
        lp.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, TITLE_HEIGHT),
                DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 0));
        containerLayout.setLayoutParams(lp);
        addView(containerLayout);
    }

    private void addSingle(OrderSingleModel model, int maxNameLength) {
        // Each row is a fresh OrderSingleView sized by the shared maxNameLength.
        containerLayout.addView(new OrderSingleView(context, model, maxNameLength));
    }
}
