/*
 * Builds the form for a new document of the type given in the "doc_type" argument. The number
 * field and add button stay disabled until a background task counts existing documents of that
 * type and proposes a number one past that count. The date defaults to now and can be replaced
 * through setDate after the host's date picker returns. Pressing add inserts the document, unless
 * full_version is false and 50 or more documents exist. On success it passes the host the new id,
 * a moment just before the document date, and the stock at the time of the click.
 */
package com.telbenor.lomag.warehousemanagement.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.ScanningActivity;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewDocumentFragment extends Fragment implements View.OnClickListener{
	
	private EditText editTextNr;
	private EditText editTextDate;
	private EditText editTextRemarks;
	private Button buttonAddDocument;

	/**
	 * date starts in the database format, but setDate stores the display format, and it is what
	 * onDateChooserClicked receives; dateFull always holds the database format and is what gets
	 * saved.
	 */
	private String date;
	private String dateFull;
	private StartNewDocumentListener mListener;
	private int type;
	
	/**
	 * Each pattern takes the document-name string and the next sequence number padded to three
	 * digits; a count of 6 gives IN_007, while a count of 999 gives 1000 with no padding.
	 */
	private static final String DOC_AQ_NR_FORMAT = "%s IN_%03d";
	private static final String DOC_INV_NR_FORMAT = "%s REM_%03d";
	private static final String DOC_RE_NR_FORMAT = "%s OUT_%03d";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mListener = (StartNewDocumentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement StatrtNewDocumentListener");
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		type = getArguments().getInt("doc_type");
		View view = inflater.inflate(R.layout.new_aquire_fragment, null);
		editTextNr = (EditText)view.findViewById(R.id.editTextNr);
		editTextDate = (EditText)view.findViewById(R.id.editTextDate);
		editTextRemarks = (EditText)view.findViewById(R.id.editTextRemarks);
		buttonAddDocument = (Button)view.findViewById(R.id.buttonAddDocument);
		buttonAddDocument.setOnClickListener(this);
		// Must come after setOnClickListener, which makes the view clickable again; the button
		// stays inert until the count task fills in the number.
		buttonAddDocument.setClickable(false);
		editTextDate.setOnClickListener(this);
		date = DateParser.parseDateToDbFormat(new Date());
		dateFull = DateParser.parseDateToDbFormat(new Date());
		editTextDate.setText(DateParser.parseDateToDisplayFormat(new Date()));
		editTextNr.setEnabled(false);
		new DownloadDocumentCount().execute();
		mListener.onFragmentCreated(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == buttonAddDocument) {
			Database db = new Database(this.getActivity());
			// The 50 limit counts documents of every type; with full_version set, the count is
			// never queried.
			if (MainActivity.full_version || (db.getDocumentCount() < 50)) {
				// Stock is taken as of the click time and read before the new document is
				// inserted.
				ArrayList<Item> items = db.getStock(new Date());
			
				long docId = db.insertDocument(type, dateFull, editTextRemarks.getText().toString(), editTextNr.getText().toString());
				db.close();
				Calendar d = Calendar.getInstance();
				d.setTime(DateParser.parseDateFromDbFormat(dateFull));
				// Steps back one millisecond, so a date of 12:00:00.000 becomes 11:59:59.999.
				d.add(Calendar.MILLISECOND, -1);
				Date oneMiliSecBack = d.getTime();
				mListener.onNewDocumentDialogPositiveClick(docId, oneMiliSecBack, items);
			}
			else {
				db.close();
				mListener.onTooManyDocuments();
			}
		} else {
			if (v == editTextDate) {
				mListener.onDateChooserClicked(date);
			}
		}
	}
	
	/**
	 * Called by the host with the picked date; it writes to editTextDate, so the view must already
	 * exist.
	 */
	public void setDate(Date date) {
		this.date = DateParser.parseDateToDisplayFormat(date);
		this.dateFull = DateParser.parseDateToDbFormat(date);
		
		editTextDate.setText(this.date);
	}
	
	public interface StartNewDocumentListener {
		public void onNewDocumentDialogPositiveClick(long docId, Date date, ArrayList<Item> items);
		public void onDateChooserClicked(String date);
		public void onFragmentCreated(NewDocumentFragment fragment);
		public void onTooManyDocuments();
	}

    private class DownloadDocumentCount extends AsyncTask<Void, Void, Integer> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

		@Override
		protected Integer doInBackground(Void... params) {
			Database database = new Database(getActivity());
    		int docCount = database.getCountOfDocumentType(type);
    		database.close();
			return docCount;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// A type outside the three cases leaves the number field empty but still enables it
			// and the button.
			switch (type) {
			case ScanningActivity.TYPE_INVENTARIZATION : editTextNr.setText(String.format(DOC_INV_NR_FORMAT, getString(R.string.document_name), (result+1)));  break;
			case ScanningActivity.TYPE_AQUIRE : editTextNr.setText(String.format(DOC_AQ_NR_FORMAT, getString(R.string.document_name), (result+1))); break; 
			case ScanningActivity.TYPE_RELEASE : editTextNr.setText(String.format(DOC_RE_NR_FORMAT, getString(R.string.document_name), (result+1))); break;
			}
			editTextNr.setEnabled(true);
			buttonAddDocument.setClickable(true);
		}    	
    }
}
