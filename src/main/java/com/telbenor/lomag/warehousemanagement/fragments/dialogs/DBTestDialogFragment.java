/*
 * Runs SQL typed by the user, or a script loaded by the activity, against the app Database and
 * prints the result of each statement. onCreateDialog hands this fragment to the activity through
 * DBTestListener.onCreate, so the activity can later push a script in through setQuery. onClick
 * splits the current text on semicolons and runs the parts in order with one of two rawQuery
 * modes, or asks the activity to load a script.
 */
package com.telbenor.lomag.warehousemanagement.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Database;

public class DBTestDialogFragment extends DialogFragment implements
		View.OnClickListener
{

	private TextView queryResult;
	private TextView queryTextView;
	private Button executeQuery;
	private Button executeQuery2;
	private Button buttonLoad;
	private EditText query;
	private DBTestListener mListener;
	/**
	 * Once setQuery has run, the source of SQL switches from the editable field to the read-only
	 * text view for good.
	 */
	boolean loadedQuery = false;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (DBTestListener) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement DBTestListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Gives the activity a reference to this dialog before its views exist; setQuery uses the
		// views, so it must not run before onCreateView.
		mListener.onCreate(this);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.test_db_layout, null);

		executeQuery = (Button) view.findViewById(R.id.buttonExecuteQuery);
		executeQuery2 = (Button) view.findViewById(R.id.buttonExecuteQueryOther);
		queryResult = (TextView) view.findViewById(R.id.textViewQueryResult);
		query = (EditText) view.findViewById(R.id.editTextQuery);
		buttonLoad = (Button) view.findViewById(R.id.buttonLoadScript);
		queryTextView = (TextView) view.findViewById(R.id.textViewQuery);

		executeQuery.setOnClickListener(this);
		executeQuery2.setOnClickListener(this);
		buttonLoad.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v)
	{
		String sqlText;
		if (!loadedQuery)
		{
			sqlText = query.getText().toString();
		}
		else 
		{
			sqlText = queryTextView.getText().toString();
		}
		
		// Java's split drops trailing empty parts, so "a;b;" gives two statements, while empty
		// text still gives one empty statement.
		String[] queries = sqlText.split(";");
		if (v == executeQuery)
		{
			// Each button opens its own Database, runs every statement, prefixes each result with
			// its index and newline, then closes it before showing the text.
			Database dbManager = new Database(getActivity());

			String output = "";
			
			for (int i = 0; i < queries.length; i++)
			{
				// Only the second argument, 1 here and 2 for the other button, differs between the
				// two buttons.
				output += i + ": " + dbManager.rawQuery(queries[i], 1);
				output += "\n";
			}
			
			dbManager.close();
			
			queryResult.setText(output);
		}
		else if (v == executeQuery2)
		{
			Database dbManager = new Database(getActivity());
			
			String output = "";
			
			for (int i = 0; i < queries.length; i++)
			{
				output += i + ": " + dbManager.rawQuery(queries[i], 2);
				output += "\n";
			}

			dbManager.close();
			
			queryResult.setText(output);
		}
		else if (v == buttonLoad)
		{
			mListener.onLoadScriptButtonClick();
		}
	}

	/**
	 * Hides the editable field and shows the loaded script in its place.
	 */
	public void setQuery(String query)
	{
		this.queryTextView.setText(query);
		loadedQuery = true;
		this.query.setVisibility(View.GONE);
		this.queryTextView.setVisibility(View.VISIBLE);
	}

	public interface DBTestListener
	{
		public void onCreate(DBTestDialogFragment fragment);
		public void onLoadScriptButtonClick();
	}

}
