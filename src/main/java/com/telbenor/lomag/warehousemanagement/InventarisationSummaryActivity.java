/*
 * Hosts the stock-taking summary fragment, which receives the old stock list from the launching
 * intent. The activity answers the fragment's OK and cancel actions and the delete confirmation.
 * OK clears the unfinished-document marker and closes the screen. Cancel asks whether to delete
 * the document. Confirming deletes the document and clears the marker. Back reopens a
 * still-unfinished document if the database reports one.
 */
package com.telbenor.lomag.warehousemanagement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.InventarisationSummaryDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.util.ArrayList;
import java.util.HashMap;

public class InventarisationSummaryActivity extends ActionBarActivity implements InventarisationSummaryDialogFragment.InventarisationSummaryListener, ConfirmationDialog.OnButtonClicked {

	private InventarisationSummaryDialogFragment fragment;
	private HashMap<String, Item> newStock;
	private ArrayList<Item> oldStock;
	long docId;
	public static final String NEW_STOCK_TAG = "new";
	public static final String OLD_STOCK_TAG = "old";

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_main);
		oldStock = getIntent().getParcelableArrayListExtra(OLD_STOCK_TAG);
		// A missing `docId` extra yields -1, which is then what a confirmed delete passes to
		// `deleteDocument`.
		docId = getIntent().getLongExtra("docId", -1);
		fragment = new InventarisationSummaryDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(OLD_STOCK_TAG, oldStock);
		fragment.setArguments(bundle);
		// On recreation the fragment manager restores the earlier fragment. The new instance built
		// above is then never attached.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.container, fragment).commit();
		}
		initActionBar();
	}

	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.inventarization_title));
	}

	@Override
	public void okButtonClick() {
		Database db = new Database(this);
		// -1 is the value `onBackPressed` treats as "no unfinished document".
		db.updateUnfinishedDoc(-1);
		db.close();
		finish();
	}

	@Override
	public void cancelButtonClicked() {
		// Asks whether to delete the document.
		showConfDialog(ConfirmationDialog.TYPE_DOCUMENT_REMOVE, 0);
	}

	/**
	 * The only caller passes 0 for `"miss"`.
	 */
	private void showConfDialog(int type, int missingItem) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		ConfirmationDialog dialog = new ConfirmationDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("miss", missingItem);
		dialog.setArguments(bundle);
		dialog.show(fragmentManager, "dialog");
	}

	@Override
	public void onFirstButtonClicked(int type) {
		// Every button-one click is treated as a confirmed delete, whatever the dialog type.
		Database db = new Database(this);
		db.deleteDocument(docId);
		db.updateUnfinishedDoc(-1);
		db.close();
		finish();
	}

	@Override
	public void onSecondButtonClicked(int type) {
	}

	@Override
	public void onThirdButtonClicked(int type) {
	}

	@Override
	public void onFourthButtonClicked(int type) {
		// nothing to do
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Database db = new Database(this);
		long docToContinue = -1;
		if (db != null) {
			docToContinue = db.getUnfinishedDoc();
		}
		if (docToContinue != -1) {
			Document toCont = db.getSimpleDocument(docToContinue);
			db.close();
			MainActivity.continueDoc(this, toCont);
			finish();
		} else {
			db.close();
		}
	}

	@Override
	public void onFifthButtonClicked(int type) {
	}
}
