/*
 * A vertical pair of a DatePicker and a 24-hour TimePicker that edit one shared Calendar. Each
 * picker's listener writes its fields into the calendar and calls onChanged. onChanged pulls the
 * value back to minDate when it is earlier, then reports year, month, day, hour and minute to the
 * listener if one is set. The date picker itself refuses days before minDate, so only a time on
 * the first allowed day can fall below the minimum.
 */
package cn.nortedex.common.ui.dialog.date;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期加时间选择控件，不早于最小时间
 */
public class DateTimePicker extends LinearLayout {

	private final DatePicker datePicker;
	private final TimePicker timePicker;
	private final long minDate;
	private final Calendar date = Calendar.getInstance();
	private OnDateTimeChangedListener listener;

	public DateTimePicker(Context context, long date, long minDate) {
		super(context);
		setOrientation(VERTICAL);
		this.minDate = minDate;
		// A start value earlier than the minimum is raised to it, so the pickers open on an
		// allowed value.
		this.date.setTimeInMillis(Math.max(date, minDate));
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		datePicker.setMinDate(minDate);
		// The month is zero-based, as in Calendar, both here and in the values reported to the
		// listener.
		datePicker.init(this.date.get(Calendar.YEAR), this.date.get(Calendar.MONTH),
				this.date.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int month, int day) {
						// set(year, month, day) leaves the hour and minute as they were, so
						// changing the day keeps the chosen time.
						DateTimePicker.this.date.set(year, month, day);
						onChanged();
					}
				});
		timePicker.setHour(this.date.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(this.date.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				DateTimePicker.this.date.set(Calendar.HOUR_OF_DAY, hour);
				DateTimePicker.this.date.set(Calendar.MINUTE, minute);
				onChanged();
			}
		});
		addView(datePicker);
		addView(timePicker);
	}

	private void onChanged() {
		// Example: minDate is 14:30 today and the user picks 14:00 today. The calendar is set back
		// to 14:30 and the time picker is moved to match. The day is unchanged, so the date picker
		// needs no reset.
		if (date.getTimeInMillis() < minDate) {
			date.setTimeInMillis(minDate);
			timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(date.get(Calendar.MINUTE));
		}
		if (listener != null) {
			listener.onDateTimeChanged(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
					date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));
		}
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
		this.listener = listener;
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month, int day, int hour, int minute);
	}
}
