/*
 * Date picker made of three TimePickerViews backed by one Calendar that holds the current date. A
 * button press calls onIncrease or onDecrease with a Calendar field; calendar.add applies the
 * change, update rewrites all three fields, and the listener is told. Typing goes through
 * textWatcher to checkIfDateValid, which parses the fields strictly. A valid date replaces the
 * calendar, while numeric but impossible input is reverted to the last good date. The updating
 * flag keeps update's own setValue calls from re-entering validation.
 */
package lt.telnolor.daldatro.ui.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerWidget extends LinearLayout implements TimePickerView.TimePickerControlListener {

	/**
	 * Starts at the current moment, so getDate also carries the time of day, not just the date.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	private TimePickerChangeListener timePickerChangeListener;
	
	/**
	 * True only while update writes the fields, so the text changes it causes are not treated as
	 * user input.
	 */
	private boolean updating = false;
	
	private TimePickerView days; 
	private TimePickerView months;
	private TimePickerView years;
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Without this guard, update's setValue would trigger checkIfDateValid, which calls
			// update again, recursing without end.
			if (updating) {
				return;
			}
			checkIfDateValid();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	public TimePickerWidget(Context context) {
		super(context);
		init();
	}

	public TimePickerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimePickerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		Date date = new Date();
		calendar.setTime(date);
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		// Passing Calendar field constants as the type lets onIncrease and onDecrease hand them
		// straight to calendar.add.
		days = new TimePickerView(getContext(), Calendar.DAY_OF_MONTH, this);
		months = new TimePickerView(getContext(), Calendar.MONTH, this);
		years = new TimePickerView(getContext(), Calendar.YEAR, this);
		
		years.addTextWatcher(textWatcher);
		months.addTextWatcher(textWatcher);
		days.addTextWatcher(textWatcher);
		
		// The order of addView sets the display order from left to right: year, month, day.
		addView(years);
		addView(months);
		addView(days);
		
		// The watchers are already attached, but update raises updating, so this first fill does
		// not trigger validation.
		update();
	}

	private boolean checkIfDateValid() {
		GregorianCalendar c = new GregorianCalendar();
		try {
			String year = years.getValue(); 
			String month = months.getValue();
			String day = days.getValue();

			int yearInt = Integer.valueOf(year);
			int monthInt = Integer.valueOf(month);
			int dayInt = Integer.valueOf(day);
			
			// In non-lenient mode, getTime throws for an impossible date; for example "2023", "2",
			// "30" becomes set(2023, 1, 30), which is rejected as February 30.
			c.setLenient(false);			
			c.set(yearInt, monthInt - 1, dayInt);
			@SuppressWarnings("unused")
			Date date = c.getTime();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			//nothing to do - just waiting for input to become numeric
			return false;
		} catch (Exception e) {
			// Any other failure, such as an impossible date, rewrites the fields from the
			// unchanged calendar and notifies with the old date.
			e.printStackTrace();
			update();
			notifyListener();
			return false;
		}
		// On success, update rewrites the fields in canonical form, so "05" becomes "5".
		calendar.setTime(c.getTime());
		update();
		notifyListener();
		return true;
	}

	/**
	 * Refreshes the fields but does not notify the listener.
	 */
	public void setDate(Date date) {
		calendar.setTime(date);
		update();
	}
	
	public Date getDate() {
		return calendar.getTime();
	}
	
	public void setTimePickerChangeListener(TimePickerChangeListener timePickerChangeListener) {
		this.timePickerChangeListener = timePickerChangeListener;
	}

	private void update() {
		updating  = true;
		days.setValue(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		months.setValue(String.valueOf(calendar.get(Calendar.MONTH)  + 1));
		years.setValue(String.valueOf(calendar.get(Calendar.YEAR)));
		updating = false;
	}
	
	@Override
	public void onIncrease(int type) {
		// calendar.add carries into larger fields: adding a day to December 31 gives January 1 of
		// the next year, and adding a month to January 31 clamps to the last day of February.
		calendar.add(type, 1);
		update();
		notifyListener();
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	private void notifyListener() {
		if (timePickerChangeListener != null) {
			timePickerChangeListener.onDateChanged(this, calendar.getTime());
		}
	}
	
	@Override
	public void onDecrease(int type) {
		calendar.add(type, -1); 
		update();
		notifyListener();
	}

	public static interface TimePickerChangeListener {
		public void onDateChanged(TimePickerWidget widget, Date date);
	}
}
