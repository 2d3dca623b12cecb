package com.id10000.frame.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 日期加时间的滚轮选择：日期（"MM月dd日 星期X"，前后各一年）、时、分三个滚轮。
 * 每次滚动把新的年、月（从 0 起，同 Calendar）、日、时、分告诉监听者。
 */
public class DateTimePicker extends LinearLayout {

	private static final int DAYS = 365;
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };

	private final NumberPicker datePicker;
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	// 日期滚轮第 0 项对应的日子
	private final Calendar firstDay;
	private OnDateTimeChangedListener listener;

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int month,
				int day, int hour, int minute);
	}

	public DateTimePicker(Calendar date, Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		firstDay = (Calendar) date.clone();
		firstDay.add(Calendar.DATE, -DAYS);
		String[] names = new String[DAYS * 2 + 1];
		Calendar c = (Calendar) firstDay.clone();
		for (int i = 0; i < names.length; i++) {
			names[i] = String.format("%02d月%02d日 星期%s",
					c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
					WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1]);
			c.add(Calendar.DATE, 1);
		}

		datePicker = new NumberPicker(context);
		datePicker.setMinValue(0);
		datePicker.setMaxValue(names.length - 1);
		datePicker.setDisplayedValues(names);
		datePicker.setValue(DAYS);
		datePicker.setWrapSelectorWheel(false);

		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(date.get(Calendar.HOUR_OF_DAY));

		minutePicker = new NumberPicker(context);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(date.get(Calendar.MINUTE));

		NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return value < 10 ? "0" + value : String.valueOf(value);
			}
		};
		hourPicker.setFormatter(twoDigits);
		minutePicker.setFormatter(twoDigits);

		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				onDateTimeChanged();
			}
		};
		datePicker.setOnValueChangedListener(onChange);
		hourPicker.setOnValueChangedListener(onChange);
		minutePicker.setOnValueChangedListener(onChange);

		addView(datePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		addView(hourPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(minutePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
		this.listener = listener;
	}

	private void onDateTimeChanged() {
		if (listener != null) {
			Calendar day = (Calendar) firstDay.clone();
			day.add(Calendar.DATE, datePicker.getValue());
			listener.onDateTimeChanged(this, day.get(Calendar.YEAR),
					day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH),
					hourPicker.getValue(), minutePicker.getValue());
		}
	}
}
