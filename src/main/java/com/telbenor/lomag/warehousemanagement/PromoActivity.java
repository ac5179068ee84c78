/*
 * Shows PromoFragment in the mode given by the "mode" extra, passes that mode on as the fragment's
 * argument, and titles the action bar to match.
 */
package com.telbenor.lomag.warehousemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.telbenor.lomag.warehousemanagement.fragments.PromoFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class PromoActivity extends ActionBarActivity {

	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		setContentView(R.layout.activity_main);

		// Without the extra, the mode defaults to MainActivity.BUY_MODE.
		mode = getIntent().getIntExtra("mode", MainActivity.BUY_MODE);
		Fragment newFragment = new PromoFragment();
		Bundle b = new Bundle();
		b.putInt("mode", mode);
		newFragment.setArguments(b);
		// Runs on every create, so after recreation a new fragment replaces the restored one.
		FragmentReplace(newFragment, "main fragment", false);

		initActionBar();
	}
	
	private void FragmentReplace(Fragment fragment, String tag,
			boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,R.anim.pop_exit);
		ft.replace(R.id.container, fragment, tag);
		ft.commit();
	}
	
	@Override
	public Intent getSupportParentActivityIntent(){
		// Up navigation acts as Back; returning null leaves the support library no parent to
		// navigate to.
		onBackPressed();
		return null;
	}

	public void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Any other mode keeps the default title.
		switch (mode) {
		case MainActivity.BUY_MODE:
			actionBar.setTitle(getResources().getString(R.string.buy));
			break;
		case MainActivity.INSTR_MODE:
			actionBar.setTitle(getResources().getString(R.string.instruction));
			break;
		case MainActivity.CONTACT_MODE:
			actionBar.setTitle(getResources().getString(R.string.help));
			break;
		}

	}
}
