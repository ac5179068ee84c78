/*
 * Shows the document list from `ItemFragment` and reacts to its callbacks. Opening a document
 * starts `StockActivity` with its id. `remove` records the id and shows a confirmation dialog. Its
 * first button deletes that document and tells the fragment to refresh. The pending id survives
 * recreation through the saved state. `onFragmentCreated` keeps `docFragment` pointing at the
 * fragment that is actually live.
 */
package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.fragments.ItemFragment;
import com.telbenor.lomag.warehousemanagement.fragments.StockFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class ItemActivity extends ActionBarActivity implements ItemFragment.DocumentListener, ConfirmationDialog.OnButtonClicked {

	private boolean tabletScreen;
	private StockFragment sf;
	private ItemFragment docFragment;
	/**
	 * Set by `remove` and read when the confirmation's first button is pressed. It stays 0 until
	 * `remove` is called.
	 */
	private long docToRemove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.documents_view);
		initActionBar();
		docFragment = new ItemFragment();
		if (savedInstanceState == null) {
			// The fragment is added only on a first start. After recreation the restored fragment
			// reports itself through `onFragmentCreated`.
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.container, docFragment).commit();
		} else {
			// A restored delete confirmation still deletes the document it asked about.
			docToRemove = savedInstanceState.getLong("docToRemove");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("docToRemove", docToRemove);
	}

	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.documents_title));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The item is still passed to `super` after going back.
		if (id == R.id.homeAsUp) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDocumentClick(long documentId) {
		Intent intent = new Intent(this, StockActivity.class);
		intent.putExtra("docId", documentId);
		startActivity(intent);
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Returning null leaves no parent intent to navigate to, so Up behaves like Back.
		onBackPressed();
		return null;
	}

	public void remove(long id) {
		// The id must be stored before the dialog appears, because the dialog's callback carries
		// only the type.
		docToRemove = id;
		FragmentManager fragmentManager = getSupportFragmentManager();
		ConfirmationDialog dialog = new ConfirmationDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("type", ConfirmationDialog.TYPE_DOCUMENT_REMOVE);
		dialog.setArguments(bundle);
		dialog.show(fragmentManager, "dialog");
	}

	public void onDocPreviewClicked(long id) {
		onDocumentClick(id);
	}

	@Override
	public void onFirstButtonClicked(int type) {
		Database db = new Database(this);
		db.deleteDocument(docToRemove);
		db.close();
		// Refreshes the fragment so the deleted document disappears from the list.
		docFragment.update();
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
	public void onFragmentCreated(ItemFragment itemFragment) {
		// Replaces the instance created in `onCreate` so that after recreation `update` reaches
		// the attached fragment.
		this.docFragment = itemFragment;
	}

	@Override
	public void onFifthButtonClicked(int type) {
		// We don't use it in this activity.
	}
}
