/*
 * Offers three import modes as tappable preferences. Tapping any one of them ends the screen with
 * `RESULT_OK` and an intent whose `"db_mode"` extra is the matching `FileSelectorFragment`
 * constant. The caller is therefore expected to start it for a result and read that extra. The
 * shared-preference listener and the activity's own click handler are registered or declared but
 * do nothing.
 */
package com.telbenor.lomag.warehousemanagement;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class ImportOptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	public static final int CLEAR_TAG = 5;
	/**
	 * Each key must exist in `R.xml.import_options`. `findPreference` returns null otherwise, and
	 * the listener call in `onCreate` throws.
	 */
	public static final String ONLY_ITEM_DATA = "only_item";
	public static final String ADD_ITEMS_AND_STOCKS = "add_items_and_stock";
	private final static String FILE_OVERRIDES_STOCK = "override_stock";
	private final static String TITLE_KEY = "pref_option_title";
	private final static String SCREEN_KEY = "import_data_pref";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		addPreferencesFromResource(R.xml.import_options);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		Preference onlyItemPref = findPreference(ONLY_ITEM_DATA);
		onlyItemPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i(ImportOptionsActivity.class.getName(), "only_item choosed");
				Intent resultIntent = new Intent();
				// The caller tells the modes apart only by this `"db_mode"` value. The three
				// handlers differ solely in the constant they put here.
				resultIntent.putExtra("db_mode", FileSelectorFragment.IMPORT_ITEMS);
				setResult(RESULT_OK, resultIntent);
				finish();
				// `finish` has already been requested, so the return value only tells the
				// preference framework that the click was not consumed.
				return false;
			}
		});
		Preference addItemsAndStockPref = findPreference(ADD_ITEMS_AND_STOCKS);
		addItemsAndStockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i(ImportOptionsActivity.class.getName(), "add_items_and_stock choosed");
				Intent resultIntent = new Intent();
				resultIntent.putExtra("db_mode", FileSelectorFragment.IMPORT_ADD_STOCK);
				setResult(RESULT_OK, resultIntent);
				finish();
				return false;
			}
		});
		Preference overrideStockPref = findPreference(FILE_OVERRIDES_STOCK);
		overrideStockPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i(ImportOptionsActivity.class.getName(), "add_items_and_stock choosed");
				Intent resultIntent = new Intent();
				resultIntent.putExtra("db_mode", FileSelectorFragment.IMPORT_OVERRIDE_STOCK);
				setResult(RESULT_OK, resultIntent);
				finish();
				return false;
			}
		});		
		// Below API 11 the framework action bar is unavailable. `initActionBar` also catches
		// `NoSuchMethodError` for that case.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			initActionBar();
		}
	}
	
	@SuppressLint("NewApi")
	public void initActionBar() {
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(this.getResources().getString(R.string.import_options_title));
				PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(SCREEN_KEY);
				Preference titlePref = findPreference(TITLE_KEY);
				// The action bar carries the title, so the duplicate title entry is removed from
				// the screen.
				preferenceScreen.removePreference(titlePref);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		} catch (NoSuchMethodError e) {
			// do nothing, ActionBar is not supported on Android versions prior 3.0
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// None of the three import preferences uses this handler, because each has its own
		// anonymous listener.
		return false;
	}
}
