/*
 * Shows a countdown as three boxed two-digit fields, hours, minutes and seconds, separated by
 * colon labels. setRemainingTime takes a value in seconds and redraws the fields at once. Nothing
 * in this class counts down, so the display changes only when setRemainingTime is called again.
 */
package cn.nortedex.user.modules.discovery.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nortedex.common.ui.AdjustTextView;
import cn.nortedex.common.util.DisplayUtil;
import cn.nortedex.user.R;

import com.badoo.mobile.util.WeakHandler;

public class EventRemainingTimeView extends LinearLayout {

    /**
     * All units are in seconds. The breakdown below divides by hours, never by days, so hours run
     * past 24: 90000 s shows "25:00:00".
     */
    private static final long DAY_TIME = 24 * 60 * 60;
    private static final long HOUR_TIME = 60 * 60;
    private static final long MINUTE_TIME = 60;
    private static final long SECOND_TIME = 1;
    private TextView hourTv;
    private TextView minuteTv;
    private TextView secondTv;
    private Context context;
    private WeakHandler handler;
    private long remainingTime;

    public EventRemainingTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // One shared 24dp-square, vertically centered parameter set is reused for all three time
        // boxes.
        LayoutParams timeTextViewParams = new LayoutParams(DisplayUtil.dip2px(context, 24),
                DisplayUtil.dip2px(context, 24));
        timeTextViewParams.gravity = Gravity.CENTER_VERTICAL;
        hourTv = initTextView();
        minuteTv = initTextView();
        secondTv = initTextView();
        addView(hourTv, timeTextViewParams);
        addDivider();
        addView(minuteTv, timeTextViewParams);
        addDivider();
        addView(secondTv, timeTextViewParams);
    }


    private TextView initTextView() {
        // AdjustTextView is given 14 as its maximum text size.
        AdjustTextView timeText = new AdjustTextView(context);
        timeText.setMaxTextSize(14);
        timeText.setTextColor(Color.WHITE);
        timeText.setGravity(Gravity.CENTER);
        timeText.setBackgroundResource(R.mipmap.activity_time_plate_background);
        return timeText;
    }

    private void addDivider() {
        // 时、分、秒之间的 :
        TextView hourDivider = new TextView(context);
        hourDivider.setTextSize(14);
        hourDivider.setTextColor(getResources().getColor(R.color.theme_black));
        hourDivider.setText(":");
        hourDivider.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams hourDividerLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The bottom margin sets the colon slightly higher within the row's height.
        hourDividerLP.bottomMargin = DisplayUtil.dip2px(context, 3);
        hourDividerLP.leftMargin = DisplayUtil.dip2px(context, 1);
        hourDividerLP.rightMargin = DisplayUtil.dip2px(context, 1);
        addView(hourDivider, hourDividerLP);
    }


    private void resetTimeTextViewWithRemainingTime() {
        // Peels off units from largest to smallest, reusing c as the remainder. Example: 3725
        // gives hour 1, remainder 125, minute 2, remainder 5, second 5, shown as "01:02:05".
        long c = remainingTime;
        long hour = c / HOUR_TIME;
        long minute = (c = (c % HOUR_TIME)) / MINUTE_TIME;
        long second = ((c = c % MINUTE_TIME) / SECOND_TIME);

        hourTv.setText(String.format("%02d", hour));
        minuteTv.setText(String.format("%02d", minute));
        secondTv.setText(String.format("%02d", second));
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
        resetTimeTextViewWithRemainingTime();
    }
}
