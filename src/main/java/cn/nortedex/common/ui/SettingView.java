/*
 * Builds one settings-list row from a SettingModel as a RelativeLayout holding two horizontal
 * LinearLayouts: a left group (optional icon, title, subtitle) and a right-aligned group (content
 * text, optional arrow). The constructor sets padding, adds both groups and stores the model as
 * the view's tag. Only when the model has an action does it forward clicks to the hosting Context,
 * which must implement the nested OnClickListener. The content and subtitle TextViews are kept in
 * fields so resetContent and resetSubTitle can later reread the same model and update the row in
 * place.
 */
package cn.nortedex.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.model.SettingModel;
import cn.nortedex.common.util.DisplayUtil;

public class SettingView extends RelativeLayout{
    /**
     * Callback the hosting Context implements; it receives the model stored in the clicked row's
     * tag.
     */
    public interface OnClickListener {
        public void onClick(SettingModel model);
    }

    private Context context;
    private OnClickListener listener;
    private SettingModel model;
    /**
     * Dimension fields are in dp and are converted to pixels through DisplayUtil.dip2px wherever
     * they are applied; paddingHorizontal is also grown by the three-argument constructor.
     */
    private int paddingVertical = 15;
    private int paddingHorizontal = 15;
    private int iconWidth = 15;
    private int iconHeight = 15;
    private int marginWidth = 10;
    /**
     * Held so the reset methods can change text after construction; both are assigned while the
     * containers are built, so they are set once a constructor returns.
     */
    private TextView contentText;
    private TextView subtitleText;

    public SettingView(Context context, SettingModel model) {
        super(context);
        this.context = context;
        this.model = model;
        // The cast makes it a precondition that context implements SettingView.OnClickListener;
        // any other Context throws ClassCastException here, even for rows without an action.
        this.listener = (OnClickListener) context;
        setPadding(DisplayUtil.dip2px(context, paddingHorizontal), DisplayUtil.dip2px(context, paddingVertical),DisplayUtil.dip2px(context, paddingHorizontal),DisplayUtil.dip2px(context, paddingVertical));
        addView(getLeftContainer(model));
        addView(getRightContainer(model));
        // The click handler reads the model back from this tag, so replacing the tag changes what
        // the listener receives.
        setTag(model);
        // Rows whose model has no action get no click listener at all.
        if (model.getAction() != null){
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingModel model = (SettingModel) v.getTag();
                    listener.onClick(model);
                }
            });
        }
    }

    public SettingView(Context context, SettingModel model,int marginLeft) {
        this(context,model);
        // The extra marginLeft dp is added to the base padding and applied on both left and right;
        // for example marginLeft 20 gives 35 dp on each side, while top and bottom stay at 15 dp.
        paddingHorizontal = paddingHorizontal + marginLeft;
        setPadding(DisplayUtil.dip2px(context, paddingHorizontal), DisplayUtil.dip2px(context, paddingVertical),DisplayUtil.dip2px(context, paddingHorizontal),DisplayUtil.dip2px(context, paddingVertical));
        invalidate();
    }

    /**
     * Both margin helpers cast the existing layout params, so the view must already carry
     * LinearLayout.LayoutParams, as every view built by the get*Text and getImageView helpers does
     * before it reaches here.
     */
    private void setMarginRight(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.rightMargin = DisplayUtil.dip2px(context, marginWidth);
        view.setLayoutParams(params);
    }
    private void setMarginLeft(View view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = DisplayUtil.dip2px(context, marginWidth);
        view.setLayoutParams(params);
    }

    /**
     * Left group, sized to its content at the row's start: an icon only when getItemIcon is
     * non-zero, then title and subtitle, each followed by a right margin of marginWidth dp.
     */
    private LinearLayout getLeftContainer(SettingModel model) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);

        if (model.getItemIcon() != 0) {
            ImageView imageView = getImageView(model.getItemIcon());
            setMarginRight(imageView);
            container.addView(imageView);
        }

        TextView titleText = getTitleText(model);
        setMarginRight(titleText);
        container.addView(titleText);

        // Kept in the field for resetSubTitle; the subtitle view is added even when the model's
        // subtitle is empty.
        subtitleText = getSubtitleText(model);
        setMarginRight(subtitleText);
        container.addView(subtitleText);

        return container;
    }

    private LinearLayout getRightContainer(SettingModel model) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins this group to the right edge of the row, independent of the left group's width.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.setLayoutParams(layoutParams);

        // getContentText also stores this view in the contentText field; the local name refers to
        // the same object.
        TextView contentText = getContentText(model);
        setMarginRight(contentText);
        container.addView(contentText);

        if (model.getArrowIcon() != 0) {

            ImageView arrowImage = getImageView(model.getArrowIcon());
            setMarginRight(arrowImage);
            container.addView(arrowImage);
        }

        return container;
    }

    /**
     * Icons are forced to iconWidth by iconHeight dp (15 by 15) and centred vertically within
     * their LinearLayout.
     */
    private ImageView getImageView(int icon) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(icon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context, iconWidth),DisplayUtil.dip2px(context, iconHeight));
        params.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);
        return imageView;
    }

    private TextView getTitleText(SettingModel model) {
        TextView textView = new TextView(context);
        textView.setText(model.getTitle());
        textView.setTextSize(model.getTitleSize());
        ColorStateList color = model.getTitleColor();
        // A null ColorStateList from the model selects its default title color; the subtitle and
        // content builders follow the same rule.
        if (color == null) {
            textView.setTextColor(model.getDefaultTitleColor());
        } else {
            textView.setTextColor(color);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        return textView;
    }

    private TextView getSubtitleText(SettingModel model) {
        TextView textView = new TextView(context);
        textView.setText(model.getSubTitle());
        textView.setTextSize(model.getSubTitleSize());
        ColorStateList color = model.getSubTitleColor();
        if (color == null) {
            textView.setTextColor(model.getDefaultSubtitleColor());
        } else {
            textView.setTextColor(color);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        return textView;
    }

    private TextView getContentText(SettingModel model) {
        contentText = new TextView(context);
        contentText.setText(model.getContent());
        contentText.setTextSize(model.getContentSize());
        contentText.setSingleLine(true);
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        ColorStateList color = model.getContentColor();
        if (color == null) {
            contentText.setTextColor(model.getDefaultContentColor());
        } else {
            contentText.setTextColor(color);
        }
        // Content has a fixed width of 150 dp, a single line, right alignment and an end ellipsis,
        // so long values are truncated rather than widening the right group.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(context,150),LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        contentText.setLayoutParams(params);
        return contentText;
    }

    /**
     *reset the content text
     */
    public void resetContent(){
        // Rereads content from the model held since construction, so callers change that model
        // first and then call this.
        contentText.setText(model.getContent());
    }

    /**
     *reset the subtitle text
     */
    public void resetSubTitle(){
        // Same pattern as resetContent, applied to the subtitle view built in getLeftContainer.
        subtitleText.setText(model.getSubTitle());
    }

}
