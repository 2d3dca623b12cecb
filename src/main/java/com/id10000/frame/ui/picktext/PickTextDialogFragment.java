/*
 * Bottom-anchored dialog that lets the user pick a date, a time, or one item from each of one or
 * more text columns, depending on the mode a constructor sets. Callers set the mode, then supply
 * columns through the list constructor or addPickItems before the dialog is shown, because the
 * view is built in onActivityCreated from that state. Each text column becomes a NumberPicker
 * whose tag tracks the selected PickItem. On finish, the tags are collected in column order and
 * passed to OnCurrentSelectValue, while date mode reports zero-padded strings to
 * OnDateTimeSelectListener. Dismissing without finishing still reports through
 * OnCurrentSelectValue, with isFinish false.
 */
package com.id10000.frame.ui.picktext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.id10000.R;
import com.id10000.frame.common.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 选择多级
 * 
 */
public class PickTextDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Mode values for the type constructor; the date and time modes use the platform pickers, and
	 * the text modes build NumberPicker columns.
	 */
	public static final int PICK_DATE = 0;

	public static final int PICK_TIME = 1;

	public static final int PICK_SINGLE_TEXT = 2;
	public static final int PICK_MUTIL_TEXT = 3;
	
	/**
	 * Argument key under which the list constructor stores its items for onCreate to read back.
	 */
	public static final String PICKITEMS = "pickitems";

	/**
	 * Mode of this instance, set by its constructor. The default 4
	 * matches no case, so no picker is shown until a constructor sets it.
	 */
	private int itemtype = 4;

	private ArrayList<PickItem> pickItems;

	private CharSequence title = "";

	private View dialogView;

	private TextView tv_title;

	private TextView tv_finish;

	private OnDateTimeSelectListener dateTimeSelectListener;

	private DatePicker datePicker;

	private TimePicker timePicker;

	private Activity activity;

	private Calendar calendar;

	private OnCurrentSelectValue onCurrentSelectValue;

	/**
	 * Set true only by the finish button; onDismiss checks it so that a cancelled dialog still
	 * reports with isFinish false.
	 */
	private boolean isFinish;

	private LinearLayout ll_pick_container;

	/**
	 * Sets only the mode; text columns must then come from addPickItems, since no argument list is
	 * stored and pickItems stays null.
	 */
	public PickTextDialogFragment(int type) {
		itemtype = type;
	}

	/**
	 * Text columns keyed by column index; createMultTextItem adds them in ascending key order,
	 * which is also the order in which results are reported.
	 */
	private SparseArray<ArrayList<PickItem>> sparseArray = new SparseArray<ArrayList<PickItem>>();
	/**
	 * Next key for a multi-column add; onDismiss does not reset it, so later adds get higher keys
	 * but keep their relative order.
	 */
	private int nextColumn = 0;

	/**
	 * Builds a single-column picker; the list travels through the fragment arguments and becomes
	 * pickItems in onCreate.
	 */
	public PickTextDialogFragment(ArrayList<PickItem> pickItems) {
		itemtype = PICK_SINGLE_TEXT;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(PICKITEMS, pickItems);
		setArguments(bundle);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * In single mode each call replaces column 0; in multi mode each call appends a new column, so
	 * call order sets column order. Other modes ignore the list.
	 */
	public void addPickItems(ArrayList<PickItem> pickItems) {
		if (itemtype == PICK_SINGLE_TEXT)
			sparseArray.put(0, pickItems);
		if (itemtype == PICK_MUTIL_TEXT) {
			sparseArray.put(nextColumn++, pickItems);
		}
	}

	/**
	 * Default ids from every addPickItems call, shared by all columns: a column preselects any
	 * item whose id appears here, not only its own default.
	 */
	private ArrayList<String> defIds = new ArrayList<String>();

	public void addPickItems(ArrayList<PickItem> pickItems, String defaultId) {
		if (itemtype == PICK_SINGLE_TEXT)
			sparseArray.put(0, pickItems);
		if (itemtype == PICK_MUTIL_TEXT) {
			sparseArray.put(nextColumn++, pickItems);
		}
		// Added in every mode, even when the list itself was ignored.
		defIds.add(defaultId);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Columns and pickers are cleared so that a later show rebuilds from fresh addPickItems
		// calls instead of reading stale pickers.
		sparseArray.clear();
		numberPickers.clear();
		if (!isFinish && onCurrentSelectValue != null) {
			// Here itemArr holds the last finished selection, or is empty if finish was never
			// pressed.
			onCurrentSelectValue.currentSelectValue(isFinish, itemArr);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		calendar = Calendar.getInstance();
		// An optional "date" argument in year-month-day form, separated by hyphens, presets the
		// calendar; the month is reduced by one because Calendar months count from zero, so month
		// 3 becomes index 2.
		Bundle bundle = getArguments();
		if (bundle != null) {
			pickItems = bundle.getParcelableArrayList(PICKITEMS);
			String date = bundle.getString("date");
			if (!TextUtils.isEmpty(date)) {
				String[] strings = date.split("-");
				calendar.set(Integer.valueOf(strings[0]),
						Integer.valueOf(strings[1]) - 1,
						Integer.valueOf(strings[2]));
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.pick_dialog_view, container,
				false);
		return dialogView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		tv_finish = (TextView) dialogView.findViewById(R.id.tv_finish);

		datePicker = (DatePicker) dialogView.findViewById(R.id.dp_datepicker);
		timePicker = (TimePicker) dialogView.findViewById(R.id.dp_timepicker);

		tv_finish.setOnClickListener(this);

		ll_pick_container = (LinearLayout) dialogView
				.findViewById(R.id.ll_pick_container);
		// Runs after the views are found, because it fills them according to itemtype.
		initShowItemType();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@SuppressLint("NewApi")
	private void initShowItemType() {
		isFinish = false;
		switch (itemtype) {
		case PICK_DATE:
			title = "选择日期";

			datePicker.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			datePicker.setLayoutParams(layoutParams);
			datePicker.setSpinnersShown(true);
			datePicker.setCalendarViewShown(false);
			// The listener copies each change into calendar, which the finish button reads to
			// format the result.
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
					});
			break;
		case PICK_TIME:
			title = "选择时间";

			timePicker.setVisibility(View.VISIBLE);
			timePicker.setIs24HourView(true);
			// Seeded from the calendar's hour and minute, which stay at the current time because
			// the date argument only sets the day.
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			timePicker
					.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar.set(Calendar.MINUTE, minute);
						}
					});
			break;
		case PICK_SINGLE_TEXT:
			if (pickItems != null) {
				NumberPicker picker = createPickTextItem(pickItems);
				ll_pick_container.addView(picker);
			} else {
				// Columns from addPickItems are used only when exactly one is stored, which single
				// mode keeps true by always writing key 0.
				if (sparseArray.size() == 1) {
					createMultTextItem();
				}
			}
			break;
		case PICK_MUTIL_TEXT:
			createMultTextItem();
			break;
		}
		tv_title.setText(title);
	}

	private void createMultTextItem() {
		int size = sparseArray.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ArrayList<PickItem> pickItems = sparseArray.valueAt(i);
				NumberPicker picker = createPickTextItem(pickItems);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The right margin separates columns, so a lone column gets none; with three
				// columns, each gets 10 dp on its right.
				if (size > 1)
					layoutParams.rightMargin = DensityUtil.dip2px(activity, 10);
				layoutParams.topMargin = DensityUtil.dip2px(activity, 10);
				layoutParams.bottomMargin = DensityUtil.dip2px(activity, 10);
				picker.setLayoutParams(layoutParams);

				ll_pick_container.addView(picker);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Anchors the dialog to the bottom and stretches it to the full display width while
		// keeping the window's current height.
		Window dialogWindow = getDialog().getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dialogWindow.setBackgroundDrawable(new ColorDrawable(
				Color.BLACK));
		dialogWindow.setLayout(dm.widthPixels, getDialog().getWindow()
				.getAttributes().height);
	}

	/**
	 * Pickers in creation order; onClick reads their tags in this order to build the result.
	 */
	private ArrayList<NumberPicker> numberPickers = new ArrayList<NumberPicker>();

	private NumberPicker createPickTextItem(
			final ArrayList<PickItem> pickItems) {
		String[] nObjects = null;
		int k = 0;
		int count = 0;
		if (pickItems != null && !pickItems.isEmpty()) {
			count = pickItems.size();
			nObjects = new String[count];
			for (int j = 0; j < count; j++) {
				PickItem pickItem = pickItems.get(j);
				String id = pickItem.getId();
				nObjects[j] = pickItem.getTitle();
				// Preselects the last item whose id is in defIds; with no match, index 0 stays
				// selected. For ids a, b, c with b in defIds, the picker starts at 1.
				if (defIds.contains(id))
					k = j;
			}
		}
		NumberPicker picker = new NumberPicker(activity);
		picker.setMinValue(0);
		picker.setMaxValue(count - 1);
		picker.setDisplayedValues(nObjects);
		picker.setValue(k);

		picker.setFocusable(true);
		picker.setFocusableInTouchMode(true);

		numberPickers.add(picker);
		// The tag holds the PickItem currently shown, seeded with the preselected one and replaced
		// on every value change, so finish needs no index lookup.
		picker.setTag(pickItems.get(k));
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				PickItem pickItem = pickItems.get(newVal);
				picker.setTag(pickItem);
			}
		});
		return picker;
	}

	/**
	 * Result of the last finish, reused by onDismiss.
	 */
	ArrayList<PickItem> itemArr = new ArrayList<PickItem>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			// Month and day are padded to two digits: month index 2 becomes "03", and day 7
			// becomes "07".
			if (itemtype == PICK_DATE) {
				String myear = "" + calendar.get(Calendar.YEAR);
				String mmonth;
				if (calendar.get(Calendar.MONTH) + 1 < 10) {
					mmonth = "0" + (calendar.get(Calendar.MONTH) + 1);
				} else {
					mmonth = "" + (calendar.get(Calendar.MONTH) + 1);
				}
				String mday;
				if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
					mday = "0" + calendar.get(Calendar.DAY_OF_MONTH);
				else
					mday = "" + calendar.get(Calendar.DAY_OF_MONTH);
				if (dateTimeSelectListener != null)
					dateTimeSelectListener.dateTimeSelecter(myear, mmonth, mday);
				isFinish = true;
				dismiss();
			} else {
				// Every non-date mode reports the tagged PickItem of each picker, in column order.
				itemArr.clear();
				for (NumberPicker nPick : numberPickers) {
					PickItem pickItem = (PickItem) nPick.getTag();
					if (pickItem != null)
						itemArr.add(pickItem);
				}
				// Set before dismiss so that onDismiss skips its unfinished report.
				isFinish = true;
				if (onCurrentSelectValue != null) {
					onCurrentSelectValue.currentSelectValue(isFinish, itemArr);
				}
				dismiss();
			}
			break;
		}
	}

	public void setOnCurrentSelectValue(OnCurrentSelectValue onCurrentSelectValue) {
		this.onCurrentSelectValue = onCurrentSelectValue;
	}

	/**
	 * 某一时间某一项的选中值
	 * 
	 */
	public interface OnCurrentSelectValue {
		public void currentSelectValue(boolean isFinish, ArrayList<PickItem> pickItems);
	}

	public void setOnDateTimeSelector(OnDateTimeSelectListener dateTimeSelector){
		this.dateTimeSelectListener = dateTimeSelector;
	}
	
	/**
	 * 选择时间接口
	 * 
	 */
	public interface OnDateTimeSelectListener {
		/**
		 * Called upon a date time selector.
		 * 
		 */
		public void dateTimeSelecter(String year, String month, String day);
	}

}
