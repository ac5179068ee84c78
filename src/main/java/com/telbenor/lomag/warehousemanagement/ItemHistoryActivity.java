/*
 * Sets up the item history screen: installs the crash handler, adds the history fragment on first
 * creation only, and gives the action bar an Up arrow that acts as Back.
 */
package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.telbenor.lomag.warehousemanagement.fragments.ItemStateFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

/**
 * Shows the history of one item, whose id comes under the "docId" extra, in an
 * ItemStateFragment.
 */
public class ItemHistoryActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread, so any later uncaught failure opens
		// ErrorActivity started from this activity.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.item_history_activity);
		// After recreation the fragment manager restores the fragment with its arguments.
		if (savedInstanceState == null) {
			ItemStateFragment fragment = new ItemStateFragment();
			Bundle b = new Bundle();
			// When the intent has no "docId", the fragment gets -1.
			b.putLong("docId", getIntent().getLongExtra("docId", -1));
			fragment.setArguments(b);
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit).add(R.id.itemHistoryContainer, fragment).commit();
		}
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getResources().getString(R.string.item_history_title));
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// Up returns to whichever screen opened this one; returning null means no parent intent is
		// built.
		onBackPressed();
		return null;
	}
}
