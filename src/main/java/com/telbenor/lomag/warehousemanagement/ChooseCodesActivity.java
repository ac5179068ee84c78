/*
 * Shows a settings screen of barcode-type switches and keeps them in step with the flags stored
 * through `Database`. `onCreate` first runs `checkFields`, which copies every flag from the
 * database into the default shared preferences. If any copied value differs from what the
 * preferences held, `checkFields` relaunches the screen. Only after that does the activity
 * register itself as the preference-change listener. From then on, each toggle reaches
 * `onSharedPreferenceChanged`, which writes that one flag back through the matching `Database`
 * update call.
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
import android.view.MenuItem;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class ChooseCodesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

	public final static int CLEAR_TAG = 5;
	/**
	 * These strings are both the preference keys in `R.xml.choose_codes` and the keys in the
	 * default shared preferences. If a key is missing from the XML, `findPreference` returns null
	 * and the listener call in `onCreate` throws a `NullPointerException`.
	 */
	public final static String QR_CODE = "qr_code";
	private final static String EAN8 = "ean8";
	private final static String EAN13 = "ean13";
	private final static String UPCE = "upce";
	private final static String UPCA = "upca";
	private final static String ITF = "itf";
	private final static String PDF417 = "pdf417";
	private final static String CODE128 = "code_128";
	private final static String CODE93 = "code_93";
	private final static String CODE39 = "code_39";
	public final static String DATAMATRIX = "data_matrix";
	private final static String TITLE_KEY = "pref_title";
	private final static String SCREEN_KEY = "choose_codes_pref";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		addPreferencesFromResource(R.xml.choose_codes);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The sync runs before the listener is registered, so the values committed in
		// `checkFields` are not echoed back into the database as changes.
		checkFields(prefs);
		prefs.registerOnSharedPreferenceChangeListener(this);
		Preference qrCodePref = findPreference(QR_CODE);
		// The activity's `onPreferenceClick` returns false, so each preference still carries out
		// its normal click handling, such as toggling its checkbox.
		qrCodePref.setOnPreferenceClickListener(this);
		Preference dmCodePref = findPreference(DATAMATRIX);
		dmCodePref.setOnPreferenceClickListener(this);
		Preference upcaCodePref = findPreference(UPCA);
		upcaCodePref.setOnPreferenceClickListener(this);
		Preference upceCodePref = findPreference(UPCE);
		upceCodePref.setOnPreferenceClickListener(this);
		Preference e13CodePref = findPreference(EAN13);
		e13CodePref.setOnPreferenceClickListener(this);
		Preference e8CodePref = findPreference(EAN8);
		e8CodePref.setOnPreferenceClickListener(this);
		Preference itfCodePref = findPreference(ITF);
		itfCodePref.setOnPreferenceClickListener(this);
		Preference pdfCodePref = findPreference(PDF417);
		pdfCodePref.setOnPreferenceClickListener(this);
		Preference c128CodePref = findPreference(CODE128);
		c128CodePref.setOnPreferenceClickListener(this);
		Preference c39CodePref = findPreference(CODE39);
		c39CodePref.setOnPreferenceClickListener(this);
		Preference c93CodePref = findPreference(CODE93);
		c93CodePref.setOnPreferenceClickListener(this);
		// `GINGERBREAD_MR1` still predates the framework action bar, so `initActionBar` guards
		// itself against the missing method as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			initActionBar();
		}
	}

	@SuppressLint("NewApi")
	public void initActionBar() {
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(this.getResources().getString(R.string.scan_only));
				PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(SCREEN_KEY);
				Preference titlePref = findPreference(TITLE_KEY);
				// With a visible action bar the title is shown there, so the title entry in the
				// list is dropped to avoid showing it twice.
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
			// The Up arrow behaves exactly like Back. Returning true marks the item as handled.
			this.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A fresh `Database` is opened for every change and closed at the end, whichever key
		// changed.
		Database db = new Database(this);
		if (key.equals(QR_CODE)) {
			// The default true applies only when the key is absent.
			db.updateIsQr(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(DATAMATRIX)) {
			db.updateIsDm(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(CODE128)) {
			db.updateIsCode128(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(CODE39)) {
			db.updateIsCode39(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(EAN8)) {
			db.updateIsEan8(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(EAN13)) {
			db.updateIsEan13(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(UPCA)) {
			db.updateIsUpca(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(UPCE)) {
			db.updateIsUpce(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(CODE93)) {
			db.updateIsCode93(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(ITF)) {
			db.updateIsItf(sharedPreferences.getBoolean(key, true));
		} else if (key.equals(PDF417)) {
			db.updateIsPdf(sharedPreferences.getBoolean(key, true));
		}
		// Keys that match none of the barcode types fall through all branches, so the database is
		// only opened and closed.
		db.close();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returning false means the click is not consumed.
		return false;
	}

	private void checkFields(SharedPreferences pref) {
		Database db = new Database(this);		
		// These are the values the screen was about to show. `UPCE` and `EAN8` default to false
		// when absent, and every other type defaults to true.
		boolean oldQr = pref.getBoolean(QR_CODE,true);
		boolean oldDm = pref.getBoolean(DATAMATRIX,true);
		boolean oldUpce = pref.getBoolean(UPCE,false);
		boolean oldUpca = pref.getBoolean(UPCA,true);
		boolean oldEan8 = pref.getBoolean(EAN8,false);
		boolean oldEan13 = pref.getBoolean(EAN13,true);
		boolean oldCode128 = pref.getBoolean(CODE128,true);
		boolean oldCode39 = pref.getBoolean(CODE39,true);
		boolean oldItf = pref.getBoolean(ITF,true);
		boolean oldPdf = pref.getBoolean(PDF417,true);
		boolean oldCode93 = pref.getBoolean(CODE93,true);
		
		boolean qr_code = db.isScanQr();
		boolean data_matrix = db.isScanDm();
		boolean upca = db.isScanUpca();
		boolean upce = db.isScanUpce();
		boolean ean8 = db.isScanEan8();
		boolean ean13 = db.isScanEan13();
		boolean code128 = db.isScanCode128();
		boolean code39 = db.isScanCode39();
		boolean itf = db.isScanItf();
		boolean pdf417 = db.isScanPdf();
		boolean code93 = db.isScanCode93();
		
		// `commit` writes synchronously, so the preferences already hold the database values when
		// the comparison below runs.
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean(QR_CODE, qr_code);
		prefEdit.putBoolean(DATAMATRIX, data_matrix);
		prefEdit.putBoolean(UPCA, upca);
		prefEdit.putBoolean(UPCE, upce);
		prefEdit.putBoolean(EAN8, ean8);
		prefEdit.putBoolean(EAN13, ean13);
		prefEdit.putBoolean(CODE128, code128);
		prefEdit.putBoolean(CODE39, code39);
		prefEdit.putBoolean(ITF, itf);
		prefEdit.putBoolean(PDF417, pdf417);
		prefEdit.putBoolean(CODE93, code93);
		prefEdit.commit();
		db.close();
		
		// Restart the screen so the preferences show the values taken from the database
		if(oldQr!=qr_code||oldDm!=data_matrix||oldCode128!=code128||oldCode39!=code39||oldEan13!=ean13||oldEan8!=ean8||oldItf!=itf||oldPdf!=pdf417||oldUpca!=upca||oldUpce!=upce||oldCode93!=code93){
			// For example, if `ean8` was absent (read as false) but `db.isScanEan8()` returns
			// true, the values differ and the screen restarts. On the relaunch the preferences
			// already hold true, so it stays open as long as the database returns the same values.
			Intent reload = new Intent(this, ChooseCodesActivity.class);
			startActivity(reload);
			finish();
		}
	}
}
