package com.telbenor.lomag.warehousemanagement.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telbenor.lomag.warehousemanagement.R;

import java.util.Calendar;

/**
 * Dialog for choosing a date, and in layouts that have a time picker also a time. The layout
 * given by the subclass holds a title (R.id.dateSliderTitleText), a date picker
 * (R.id.dateSliderDatePicker), optionally a time picker (R.id.dateSliderTimePicker) and the set
 * and cancel buttons (R.id.dateSliderOkButton, R.id.dateSliderCancelButton).
 * <p>
 * The chosen time never leaves the optional bounds: a choice before the minimum becomes the
 * minimum, one after the maximum the maximum, and the pickers show it. Fields the pickers do not
 * show (seconds, milliseconds, and the time in layouts without a time picker) keep the initial
 * time's values. The set button hands the time to the OnDateSetListener.
 */
public abstract class DateSlider extends Dialog implements View.OnClickListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected TextView mTitleText;

	private int layoutId;
	private OnDateSetListener onDateSetListener;
	private Calendar time;
	private Calendar minTime;
	private Calendar maxTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/** True while the pickers are being set from time, so their change callbacks are ignored. */
	private boolean showingTime = false;

	public DateSlider(Context context, int layoutId, OnDateSetListener listener,
			Calendar initialTime) {
		this(context, layoutId, listener, initialTime, null, null);
	}

	/**
	 * @param minTime
	 *            earliest time that can be chosen, or null for none
	 * @param maxTime
	 *            latest time that can be chosen, or null for none
	 */
	public DateSlider(Context context, int layoutId, OnDateSetListener listener,
			Calendar initialTime, Calendar minTime, Calendar maxTime) {
		super(context);
		this.layoutId = layoutId;
		this.onDateSetListener = listener;
		this.time = (Calendar) initialTime.clone();
		this.minTime = minTime;
		this.maxTime = maxTime;
		keepWithinBounds();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has its own title view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		datePicker = (DatePicker) findViewById(R.id.dateSliderDatePicker);
		timePicker = (TimePicker) findViewById(R.id.dateSliderTimePicker);
		findViewById(R.id.dateSliderOkButton).setOnClickListener(this);
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(this);

		datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
				time.get(Calendar.DAY_OF_MONTH), this);
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
			timePicker.setOnTimeChangedListener(this);
		}
		setTitle();
	}

	/** A copy of the chosen time; changing it leaves the dialog's time as it is. */
	public Calendar getTime() {
		return (Calendar) time.clone();
	}

	/** Shows the chosen time in mTitleText; called whenever the time changes. */
	protected abstract void setTitle();

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dateSliderOkButton) {
			if (onDateSetListener != null)
				onDateSetListener.onDateSet(this, getTime());
			dismiss();
		} else if (v.getId() == R.id.dateSliderCancelButton) {
			dismiss();
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (showingTime)
			return;
		time.set(year, monthOfYear, dayOfMonth);
		timeChanged();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (showingTime)
			return;
		time.set(Calendar.HOUR_OF_DAY, hourOfDay);
		time.set(Calendar.MINUTE, minute);
		timeChanged();
	}

	private void timeChanged() {
		if (keepWithinBounds())
			showTime();
		setTitle();
	}

	/**
	 * Moves time into the bounds. When the minimum lies after the maximum, the maximum wins.
	 * 
	 * @return true if time was moved
	 */
	private boolean keepWithinBounds() {
		boolean moved = false;
		if (minTime != null && time.before(minTime)) {
			time.setTimeInMillis(minTime.getTimeInMillis());
			moved = true;
		}
		if (maxTime != null && time.after(maxTime)) {
			time.setTimeInMillis(maxTime.getTimeInMillis());
			moved = true;
		}
		return moved;
	}

	/** Sets the pickers to time. */
	private void showTime() {
		showingTime = true;
		datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
				time.get(Calendar.DAY_OF_MONTH));
		if (timePicker != null) {
			timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
		}
		showingTime = false;
	}
}
