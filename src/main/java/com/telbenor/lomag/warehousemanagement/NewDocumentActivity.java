/*
 * Collects the date for a new warehouse document and hands it to the next screen. The activity
 * hosts a NewDocumentFragment for the document type in the "doc_type" extra. The fragment calls
 * back here to open the date picker, to report too many documents, and to confirm. The picker is a
 * DateTimeSlider bounded by the newest stored document date and the current time, and its listener
 * adjusts the chosen value before passing it to the fragment. On confirm, a database flag picks
 * the no-scan or the scanning activity, which receives the type, id, formatted date and scan
 * formats, while the stock goes through a static field.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.telbenor.lomag.warehousemanagement.DateSlider.DateSlider;
import com.telbenor.lomag.warehousemanagement.DateSlider.DateTimeSlider;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.NewDocumentFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DateTimeDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewDocumentActivity extends ActionBarActivity
        implements NewDocumentFragment.StartNewDocumentListener,
        DateTimeDialogFragment.DateTimeDialogListener, ConfirmationDialog.OnButtonClicked {

	/**
	 * Document type from the "doc_type" extra, compared with the ScanningActivity type constants
	 * and forwarded to the fragment and to the next activity.
	 */
	int type;
	/**
	 * Reassigned in onFragmentCreated, so after recreation it points at the fragment the manager
	 * restored rather than the unattached instance built in onCreate.
	 */
	NewDocumentFragment fragment;
	Date date;
    /**
     * Date of the newest stored document, read once in onCreate and null when the database returns
     * none; the date listener keeps picks strictly after it.
     */
    Date lastDocDate;


	/**
	 * Seconds are zeroed first. A pick not strictly after lastDocDate becomes lastDocDate plus 1
	 * ms; otherwise a pick after now becomes now. Example: last document 10:00:30 and the user
	 * picks 10:00, so 10:00:00 is not after it and becomes 10:00:30.001.
	 */
	private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
        @Override
        public void onDateSet(DateSlider view, Calendar selectedDate) {
            // keep the new date after the last document and not in the future
            selectedDate.set(Calendar.SECOND, 0);
            Date selected = selectedDate.getTime();
            if (lastDocDate != null && selected.after(lastDocDate) == false) {
                selectedDate.setTime(lastDocDate);
                selectedDate.add(Calendar.MILLISECOND, 1);
            }
            else if(selected.after(new Date()))
                selectedDate.setTime(new Date());
            fragment.setDate((Date)selectedDate.getTime().clone());
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        setContentView(R.layout.activity_main);
        Bundle b = getIntent().getExtras();
		// getExtras() must not be null here, so the starting intent has to carry extras; a missing
		// "doc_type" key reads as 0 and matches no title case.
		type = b.getInt("doc_type");

        // A new fragment is built on every create but added only on a fresh start; after
        // recreation the restored fragment reports itself through onFragmentCreated.
        fragment = new NewDocumentFragment();
        Bundle arg = new Bundle();
        arg.putInt("doc_type", type);
        fragment.setArguments(arg);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,R.anim.pop_exit)
            .add(R.id.container, fragment).commit();
		}

        Database db = new Database(this);
        lastDocDate = db.getLastDocumentDate();
        db.close();
        // Keeps a separate copy of the date returned by the database.
        if(lastDocDate != null)
            lastDocDate = (Date)lastDocDate.clone();

        initActionBar();

	}

	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Any other value keeps the default title.
		switch (type) {
			case ScanningActivity.TYPE_RELEASE:
				actionBar
						.setTitle(getResources().getString(R.string.release_title));
				break;
			case ScanningActivity.TYPE_AQUIRE:
				actionBar
						.setTitle(getResources().getString(R.string.aquire_title));
				break;
			case ScanningActivity.TYPE_INVENTARIZATION:
				actionBar.setTitle(getResources().getString(
						R.string.inventarization_title));
				break;
		}

	}

	@Override
	public void onDateChooserClicked(String currentDate) {
        // With the managed dialog API, onCreateDialog builds the slider the first time id 0 is
        // shown.
        showDialog(0);
	}

	@Override
	public void onDateTimeDialogPositiveClick(Date date) {
		fragment.setDate(date);
	}

	private boolean isNoScanMode() {
		Database db = new Database(this);
		boolean isNoScanMode = db.isNoScanMode();
		db.close();
		return isNoScanMode;
	}
	
	@Override
	public Intent getSupportParentActivityIntent(){
		// Up navigation acts as Back; returning null gives the support library no parent intent to
		// navigate to.
		onBackPressed();
		return null;
	}

	@Override
	public void onNewDocumentDialogPositiveClick(long documentId, Date date, ArrayList<Item> stock) {
		Intent i;
		if (isNoScanMode()) {
			i = new Intent(this, NewNoScanDocElActivity.class);
		} else {
			i = new Intent(this, ScanningActivity.class);
		}
		i.putExtra("doc_type", type);
		i.putExtra("docId", documentId);
		i.putExtra("date", DateParser.parseDateToDbFormat(date));
        i.putExtra("SCAN_FORMATS", CodeFormatsGenerator.generateScanFormats(this));
        MainActivity.ActivityPassData.stock = stock;
		startActivity(i);
		finish();
		// Stores documentId as the unfinished document; NewNoScanDocElActivity later overwrites it
		// with -1 when the document is closed.
		Database db = new Database(this);
		db.updateUnfinishedDoc(documentId);
		db.close();
	}

    @Override
    public void onTooManyDocuments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        Bundle b = new Bundle();
        // Shows the confirmation dialog of type 7; its first button, handled below, opens the
        // store listing.
        b.putInt("type", 7);
        confirmationDialog.setArguments(b);
        confirmationDialog.show(fragmentManager, "dialog");
    }

    @Override
    public void onFirstButtonClicked(int type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the app store listing for the package id in the URI.
        intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
        startActivity(intent);
    }

    @Override
    public void onSecondButtonClicked(int type) {

    }

    @Override
    public void onThirdButtonClicked(int type) {

    }

    @Override
    public void onFourthButtonClicked(int type) {

    }

    @Override
    public void onFragmentCreated(NewDocumentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFifthButtonClicked(int type) {

    }

    @Override
    public void onExceptionOccured(Throwable e) {
        // Opens ErrorActivity with the throwable's message; CLEAR_TOP removes any activities above
        // an existing ErrorActivity in the task.
        Intent crashedIntent = new Intent(this, ErrorActivity.class);
        crashedIntent.putExtra("error", e.getMessage());
        crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(crashedIntent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The slider starts at the current time. When there are no documents, its lower bound
        // falls back to the epoch, and its upper bound is the time the dialog is built.
        Calendar c = Calendar.getInstance();

        Calendar lastCal = Calendar.getInstance();
        if(lastDocDate != null)
            lastCal.setTime(lastDocDate);
        else
            lastCal.setTime(new Date(0));

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date());

        return new DateTimeSlider(this, mDateTimeSetListener, c, lastCal, nowCal);
    }
}
