/*
 * Lets the user pick a date and time, starting from the date passed in the arguments, and returns
 * it to the activity through DateTimeDialogListener. Two buttons toggle between the DatePicker and
 * TimePicker, which share one view. Unless DATE_ALLOW_TAG is true, a background task loads the
 * last document date from Database. Every later picker change then runs checkDate, which blocks
 * confirmation for future dates or dates before that last document date.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogFragment extends DialogFragment implements
		View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener
{
	public static final String DATE_TAG = "date";
	public static final String DATE_ALLOW_TAG = "allow";
	public static final String LAST_DOC_DATE_TAG = "last_date";
	
	private DateTimeDialogListener mListener;
	private Button negative;
	private Button positive;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private Button dateButton;
	private Button timeButton;
	private TextView errorMessage;
	private Date lastDocDate;
	/**
	 * Set by checkDate; while true the OK button is ignored.
	 */
	private boolean isError = false;
	/**
	 * When true, validation is skipped and the last document date is never loaded.
	 */
	private boolean allowMore;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (DateTimeDialogListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement DateTimeDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.date_time_layout, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker1);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		positive = (Button) view.findViewById(R.id.buttonOK);
		negative = (Button) view.findViewById(R.id.buttonCancel);
		dateButton = (Button) view.findViewById(R.id.buttonDate);
		timeButton = (Button) view.findViewById(R.id.buttonTime);
		errorMessage = (TextView) view.findViewById(R.id.textViewErrorMessage);

		positive.setOnClickListener(this);
		negative.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);

		// Arguments are required here, and DATE_TAG must hold a date in the database format
		// DateParser reads.
		Bundle arguments = getArguments();
		Date date = DateParser.parseDateFromDbFormat(arguments.getString(DATE_TAG));
		allowMore = arguments.getBoolean(DATE_ALLOW_TAG, false);
		if (!allowMore)
		{
			DownloadLastDocumentDate downloadLastDocumentDate = new DownloadLastDocumentDate();
			downloadLastDocumentDate.execute();
		}

		// The pickers start at the passed date read in the default time zone; checkDate is only
		// triggered by later changes, so the starting value itself is not validated.
		Calendar calendar = dateToCalendar(date);
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);

		timePicker.setOnTimeChangedListener(this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// 24-hour mode avoids an AM/PM toggle, so getCurrentHour directly gives the hour of day.
		timePicker.setIs24HourView(true);
		AlertDialog dialog = builder.setView(view).create();

		// The date picker is shown first and its button marked selected; onClick repeats the same
		// toggle.
		datePicker.setVisibility(View.VISIBLE);
		timePicker.setVisibility(View.GONE);
		dateButton.setSelected(true);
		timeButton.setSelected(false);

		return dialog;
	}

	public static Calendar dateToCalendar(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	private Date getDate()
	{
		// The deprecated Date constructor counts years from 1900, so the picker year minus 1900 is
		// passed; both sides use 0-based months, so the month passes unchanged.
		Date date = new Date(datePicker.getYear() - 1900,
				datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());
		return date;
	}

	@Override
	public void onClick(View v)
	{
		// While isError is set, OK neither reports nor dismisses; Cancel always dismisses.
		if (v == positive && !isError)
		{
			Date date = getDate();

			mListener.onDateTimeDialogPositiveClick(date);

			this.dismiss();
		} else if (v == negative)
		{
			this.dismiss();
		} else if (v == dateButton)
		{
			datePicker.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			dateButton.setSelected(true);
			timeButton.setSelected(false);
		} else if (v == timeButton)
		{
			datePicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.VISIBLE);
			dateButton.setSelected(false);
			timeButton.setSelected(true);
		}
	}

	/**
	 * Cancelling through back or an outside touch reports nothing to the listener.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
	}
	
	/**
	 * The future check runs first, so a date both in the future and before the last document shows
	 * only the future-date message.
	 */
	private void checkDate()
	{
		Date actualDate = getDate();
		if (actualDate.after(new Date())) 
		{
			errorMessage.setVisibility(View.VISIBLE);
			isError = true;
			errorMessage.setText(R.string.date_error_future);
		}
		else if (lastDocDate != null && actualDate.before(lastDocDate))
		{
			errorMessage.setVisibility(View.VISIBLE);
			errorMessage.setText(R.string.date_error);
			isError = true;
		} else
		{
			isError = false;
			errorMessage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth)
	{
		if (!allowMore) checkDate();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
	{
		if (!allowMore) checkDate();
	}

	/**
	 * Fetches the newest document date off the UI thread; the result is only stored and is not
	 * checked against the current picker value.
	 */
	private class DownloadLastDocumentDate extends
			AsyncTask<Void, Void, Date>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Date doInBackground(Void... params)
		{
			Database dbManager = new Database(getActivity());
			
			Date date = dbManager.getLastDocumentDate();

			dbManager.close();
			
			return date;
		}

		@Override
		protected void onPostExecute(Date result)
		{
			lastDocDate = result;
		}
	}

	public interface DateTimeDialogListener
	{
		public void onDateTimeDialogPositiveClick(Date date);
		public void onExceptionOccured(Throwable e);
	}
}
