/*
 * Builds a horizontal stepper row: a head icon and a label, then minus and plus images around a
 * number. Taps move the number by shiftNumber, within MIN_NUMBER and MAX_NUMBER. Every tap, and
 * every call to setCount, setMinNumber, setCountEnable or refresh, goes through refreshText, which
 * redraws the number, updates the button icons and tells OnChangeListener the groupId and the new
 * count. The starting value depends on groupId: 0 for group 0 and 1 for any other group.
 */
package cn.nortedex.user.ui.choose.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;

/**
 * 选择View
 * 
 */
public class CountView extends LinearLayout {

    /**
     * Each counter keeps its own limits, which setMinNumber and refresh change.
     */
    private int               MIN_NUMBER       = 1;                      // 最少一张
    private int               MAX_NUMBER       = 10;                     // 最多10张

    private int               groupId;                                   // 控件ID

    /**
     * The count shown in changeTv. initView and refresh start it at 0 for group 0 and at 1 for any
     * other group.
     */
    private int               changeNumber;

    /**
     * Amount added or removed per tap. A step that would cross a limit is refused as a whole: with
     * min 1, max 10 and step 3, a count of 9 stays at 9 when plus is tapped.
     */
    private int               shiftNumber;

    /**
     * When false, taps are ignored completely and both buttons show their disabled icons.
     */
    private boolean           isEnable         = true;                   // 是否可切换数量

    private Context           context;

    private OnChangeListener  onChangeListener;

    private ImageView         deleteIv;

    private ImageView         addIv;

    private TextView          changeTv;

    private String            content;

    private int               headIconRes      = R.mipmap.ic_launcher;

    private int               addIconRes       = R.mipmap.step_button_add_enable;

    private int               minusIconRes     = R.mipmap.step_button_minus_enable;

    private int               addIconDisableRes = R.mipmap.step_button_add_disable;

    private int               minusIconDisableRes = R.mipmap.step_button_minus_disable;

    /**
     * Replaced in the constructor by the black resource color. It is used for both the label and
     * the number.
     */
    private int               normalColor      = Color.GRAY;

    public CountView(Context context, int groupId, int headIconRes, String content, int shiftNumber){
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.headIconRes = headIconRes;
        this.shiftNumber = shiftNumber;
        this.content = content;
        this.normalColor = getResources().getColor(R.color.black);

        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        initView();
    }

    // 视图初始化
    private void initView(){
        ImageView headIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 25));
        iconParams.setMargins(DisplayUtil.dip2px(context, 10), DisplayUtil.dip2px(context, 10), 0, DisplayUtil.dip2px(context, 10));
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        headIcon.setLayoutParams(iconParams);
        headIcon.setImageResource(headIconRes);
        headIcon.setLayoutParams(iconParams);
        addView(headIcon);

        TextView headText = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, 0, DisplayUtil.dip2px(context, 10), 0);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        headText.setLayoutParams(textParams);
        headText.setText(content);
        headText.setTextColor(normalColor);
        headText.setTextSize(14);
        addView(headText);

        RelativeLayout countLayout = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(DisplayUtil.dip2px(context, 20), 0, 0, 0);
        countLayout.setLayoutParams(layoutParams);
        addView(countLayout);

        deleteIv = new ImageView(context);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20));
        deleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteIv.setLayoutParams(deleteParams);
        // The minus image starts with its disabled icon whatever the starting count. The real icon
        // state is set only by the first refreshText.
        deleteIv.setImageResource(minusIconDisableRes);
        // The tags 0 and 1 tell the shared clickListener which button was tapped.
        deleteIv.setTag(0);
        deleteIv.setOnClickListener(clickListener);
        countLayout.addView(deleteIv);

        // Group 0 starts at 0, which is below the default MIN_NUMBER of 1. A minus tap from 0 is
        // refused, because the result would be below the minimum.
        changeNumber = groupId == 0 ? 0 : 1;
        changeTv = new TextView(context);
        RelativeLayout.LayoutParams changeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        changeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        changeTv.setLayoutParams(changeParams);
        changeTv.setText(changeNumber + "");
        countLayout.addView(changeTv);

        addIv = new ImageView(context);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context, 20), DisplayUtil.dip2px(context, 20));
        // Neither image has a horizontal rule, so both sit at the left of the RelativeLayout. The
        // 80 dp left margin pushes the plus image to the right, and the number is centred between
        // the two.
        addParams.setMargins(DisplayUtil.dip2px(context, 80), DisplayUtil.dip2px(context, 10), 0, DisplayUtil.dip2px(context, 10));
        addParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addIv.setLayoutParams(addParams);
        addIv.setImageResource(addIconRes);
        addIv.setTag(1);
        addIv.setOnClickListener(clickListener);
        countLayout.addView(addIv);
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v){
            if (isEnable) {
                switch (Integer.parseInt(v.getTag().toString())) {
                    case 0:// 减小数值
                        // With shiftNumber 2, MIN_NUMBER 1 and a count of 2, minus is refused
                        // because 2 - 2 = 0 is below 1.
                        if ((changeNumber - shiftNumber) >= MIN_NUMBER) {
                            changeNumber -=  shiftNumber;
                        }
                        break;
                    case 1:// 增大数值
                        if ((changeNumber + shiftNumber) <= MAX_NUMBER) {
                            changeNumber += shiftNumber;

                        }
                        break;
                    default:
                        break;
                }
                // refreshText runs after every tap while counting is enabled, so the listener
                // fires even when a refused step leaves the count unchanged.
                refreshText();
            }
        }
    };

    /**
     * A button shows its disabled icon when the count equals that button's limit. Both buttons
     * show disabled icons while counting is turned off.
     */
    private void changeIcon(){
        if(isEnable){
            if(changeNumber == MAX_NUMBER){
                addIv.setImageResource(addIconDisableRes);
            }else{
                addIv.setImageResource(addIconRes);
            }
            if(changeNumber == MIN_NUMBER){
                deleteIv.setImageResource(minusIconDisableRes);
            }else{
                deleteIv.setImageResource(minusIconRes);
            }
        }else{
            addIv.setImageResource(addIconDisableRes);
            deleteIv.setImageResource(minusIconDisableRes);
        }
    }

    /**
     * Updates the text and its color, refreshes the icons, then reports the count. Because of
     * this, listeners also hear about changes made through the setters, not only about taps.
     */
    private void refreshText(){
        changeTv.setText(changeNumber + "");
        changeTv.setTextColor(normalColor);
        changeIcon();
        // 监听自增自减事件
        if (onChangeListener != null) {
            onChangeListener.onChanged(groupId, changeNumber);
        }
    }

    public void refresh(long basePrice){
        // A basePrice of 0 caps the count at 1. Any other price allows up to 10.
        MAX_NUMBER = basePrice == 0 ?1:10;
        // Resetting the count means that a higher earlier count never outlives MAX_NUMBER dropping
        // to 1.
        changeNumber = groupId == 0 ? 0 : 1;
        refreshText();
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public int getCount(){
        return changeNumber;
    }

    /**
     * Stores the count without checking it against MIN_NUMBER or MAX_NUMBER, then redraws and
     * notifies the listener.
     */
    public void setCount(int count){
        changeNumber = count;
        refreshText();
    }

    /**
     * Changes this counter's minimum and raises the current value to it if the value is lower.
     * A value above the minimum is kept.
     */
    public void setMinNumber(int minNumber){
        this.MIN_NUMBER = minNumber;
        if(changeNumber < minNumber){
            changeNumber = minNumber;
        }
        refreshText();
    }

    public void setCountEnable(boolean isEnable){
        this.isEnable = isEnable;
        // Turning counting on sets the count to 1, and turning it off sets it to 0. Either way the
        // previous value is replaced, MIN_NUMBER is ignored, and the listener is told.
        changeNumber = isEnable ? 1 : 0;
        refreshText();
    }

    public boolean isCountEnable(){
        return isEnable;
    }

    public interface OnChangeListener {

        /**
         * Receives the groupId given to the constructor and the count after every refreshText.
         */
        void onChanged(int groupId, int number);
    }
}
