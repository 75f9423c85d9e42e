/*
 * Wraps a DateTimePicker in an AlertDialog: picker changes are copied into a Calendar with seconds
 * zeroed, the title shows the chosen date with weekday and year, and the positive button hands the
 * Calendar's epoch milliseconds to an optional OnDateTimeSetListener.
 */
package cn.nortedex.common.ui.dialog.date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import java.util.Calendar;

/**
 * 时间选择对话框
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private DateTimePicker mDateTimePicker;
    private OnDateTimeSetListener mOnDateTimeSetListener;
    /**
     * Holds the current selection; it starts at the date argument and is updated field by field on
     * every picker change.
     */
    private Calendar mDate = Calendar.getInstance();

    /**
     * @param context
     * @param date
     * @param minDate
     */
    public DateTimePickerDialog(Context context, long date, long minDate) {
        super(context);
        setCanceledOnTouchOutside(false);//点击外围，是否消失
        mDateTimePicker = new DateTimePicker(context, date, minDate);
        setView(mDateTimePicker);
        mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {

            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour,
                    int minute) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, month);
                mDate.set(Calendar.DAY_OF_MONTH, day);
                mDate.set(Calendar.HOUR_OF_DAY, hour);
                mDate.set(Calendar.MINUTE, minute);
                // Seconds are cleared so a changed selection is reported on a whole minute.
                mDate.set(Calendar.SECOND, 0);
                updateTitle(mDate.getTimeInMillis());
            }
        });
        setButton("确定", this);
        // Until the picker changes, the dialog reports the date argument exactly as passed.
        mDate.setTimeInMillis(date);
        updateTitle(mDate.getTimeInMillis());
    }

    private void updateTitle(long date) {

        // The title shows date, year and weekday but no time of day, so minute changes leave it
        // unchanged.
        int flag=DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_WEEKDAY;

        setTitle(DateUtils.formatDateTime(getContext(), date,flag));
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        mOnDateTimeSetListener = callBack;
    }

    public static interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener the button only closes the dialog.
        if (mOnDateTimeSetListener != null) {
            mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
        }
    }
}
