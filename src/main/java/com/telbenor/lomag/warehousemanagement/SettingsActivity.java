/*
 * Settings screen built on the legacy PreferenceActivity, whose toggles mirror flags held in the
 * app's Database. On creation it loads the full or free preference layout, then copies three
 * boolean flags from the Database into shared preferences, restarting itself if any of them
 * differed. After that, toggle changes flow the other way: the change listeners write each new
 * value back to the Database. Database actions such as export, import, clear and unlock do not run
 * here; their handlers return a "db_mode" code as this activity's result and finish. Every
 * Database use opens its own instance and closes it afterwards.
 */
package com.telbenor.lomag.warehousemanagement;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	public static final String INC_PRICE_KEY = "pref_price_included";
	public static final String NO_SCAN_MODE = "pref_mode_no_scan";
	public static final String KEY_LIST_PREFERENCE = "pref_count_on_remove";
	private static final String CLEAR_DB_KEY = "pref_clear_db";
	private static final String IMPORT_DB_KEY = "pref_import_db";
	private static final String EXPORT_DB_KEY = "pref_export_db";
	private static final String REM_UNITS_KEY = "pref_remove_units";
	private static final String UNLOCK_FULL = "pref_unlock_full";
	private static final String CHOOSE_CODES = "pref_choose_codes";
	private static final String AUTO_SCAN = "pref_auto_scan";
	private static final String IMPORT_DATA = "pref_import_data";
	/**
	 * Request code for ImportOptionsActivity; onActivityResult does not compare against it, so any
	 * RESULT_OK result is relayed.
	 */
	private final static int IMPORT_REQ_CODE = 123234;
	private static final String TITLE_KEY = "pref_title";
	private static final String SCREEN_KEY = "pref_screen";
	/**
	 * Public "db_mode" value for the clear action, so the caller can match the code it receives.
	 */
	public static final int CLEAR_TAG = 8;
	ListPreference mListPreference;
	// Held here: SharedPreferences keeps its listeners only weakly.
	SharedPreferences.OnSharedPreferenceChangeListener countOnRemoveListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 //Declare the UnCaughtException Handler
		 Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));

		 if (MainActivity.full_version){
		    addPreferencesFromResource(R.xml.preferances);
		 } else {
		   addPreferencesFromResource(R.xml.preferances_free);	 
		 }
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 // Runs before this activity registers as a listener, so copying the Database flags into
		 // the preferences does not trigger onSharedPreferenceChanged and write the same values
		 // back.
		 checkFields(prefs);
		 prefs.registerOnSharedPreferenceChangeListener(this);
		 //Change the special preferences
		 Preference removeUnitsPref = findPreference(REM_UNITS_KEY);
		 // The unit-removal preference uses this activity's own onPreferenceClick.
		 removeUnitsPref.setOnPreferenceClickListener(this);
		 Preference chooseCodePref = findPreference(CHOOSE_CODES);
		 chooseCodePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		        public boolean onPreferenceClick(Preference preference) {
		          startActivity(new Intent(SettingsActivity.this, ChooseCodesActivity.class));
				  return false;
		        }
		    });
		  mListPreference = (ListPreference) getPreferenceScreen()
	    			.findPreference(KEY_LIST_PREFERENCE);
		  
		  // This listener fires on every preference change, not only the count-on-remove list, and
		  // stores the position of the chosen value; findIndexOfValue gives -1 for a value outside
		  // the list's entry values.
		  getPreferenceScreen().getSharedPreferences().
		    registerOnSharedPreferenceChangeListener(countOnRemoveListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		       @Override
		       public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			    Database db = new Database(SettingsActivity.this);
		        db.updateCountOnRemove(mListPreference.findIndexOfValue(sharedPreferences.getString(KEY_LIST_PREFERENCE, null)));
		        Log.i(SettingsActivity.class.getName(), mListPreference.getEntry().toString() + " "+ mListPreference.findIndexOfValue(mListPreference.getEntry().toString()));  
		        db.close();
			   }
		  });
		  // When nothing is stored, the second entry becomes the default; setValueIndex persists
		  // it, so the listener registered just above also writes index 1 to the Database.
		  if (mListPreference.getValue() == null){
			   mListPreference.setValueIndex(1);
		  }
		  
		  // Each key looked up below must exist in the layout loaded earlier, because
		  // findPreference returns null for a key it cannot find.
		  if (MainActivity.full_version){
		   Preference prefExportDb = findPreference(EXPORT_DB_KEY);
		   prefExportDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
        
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// The chosen "db_mode" code (DB_SAVE, DB_LOAD, CLEAR_TAG, or 4 below) is handed
					// back to the calling activity, which acts on it after this screen finishes.
					Intent i = new Intent();
					i.putExtra("db_mode", FileSelectorFragment.DB_SAVE);
					setResult(RESULT_OK, i);
					finish();
					return false;
				}
		    
		   });
		   
		   Preference prefImportDb = findPreference(IMPORT_DB_KEY);
		   prefImportDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("db_mode", FileSelectorFragment.DB_LOAD);
				setResult(RESULT_OK, i);
				finish();
				return false;
			}
			   
		   });
		   
		   Preference prefClearDb = findPreference(CLEAR_DB_KEY);
		   prefClearDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("db_mode", CLEAR_TAG);
				setResult(RESULT_OK, i);
				finish();
				return false;
			}
			   
		   });

		   Preference prefImportData = findPreference(IMPORT_DATA);
		   prefImportData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(SettingsActivity.this, ImportOptionsActivity.class);
				// Started for a result, so a RESULT_OK from the import options is relayed to this
				// screen's caller by onActivityResult.
				SettingsActivity.this.startActivityForResult(intent, IMPORT_REQ_CODE);
				return false;
			}
			   
		   });
		  } else {
		   Preference prefUnlockFull = findPreference(UNLOCK_FULL);
		   prefUnlockFull.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent();
				i.putExtra("db_mode", 4);
				setResult(RESULT_OK, i);
				finish();
				return false;
			}
			   
		   }); 
		  }
		  // GINGERBREAD_MR1 is API 10, but getActionBar only exists from API 11; on API 10 the
		  // resulting NoSuchMethodError is caught and ignored in initActionBar.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			     initActionBar();
		   }
	}
	
	@SuppressLint("NewApi")
	public void initActionBar() {
		    try {
			  ActionBar actionBar = getActionBar();
		      if (actionBar!=null) {
			     actionBar.setTitle(getResources().getString(R.string.ustawienia));
		         // When an action bar shows the title, the title entry in the list is removed so
		         // the title is not shown twice.
		         PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(SCREEN_KEY);
		         preferenceScreen.removePreference(findPreference(TITLE_KEY));
		         
		         //add back/home button to the action bar
		         actionBar.setDisplayHomeAsUpEnabled(true);
		      }
		     } catch (NoSuchMethodError e) {

		     }
		
	}

	
	 @SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		 // Starts as true so that the Up button counts as consumed; other items get the
		 // superclass's answer.
		 boolean handled = true;
		 switch (item.getItemId()) {
		 //Respond to the action bar's Up/Home button
		 case android.R.id.home:
		    onBackPressed();
	        break;
		 default:
			 // pass on the options item to the super
	        handled = super.onOptionsItemSelected(item);
	        break;
		 }
		 return handled;
	}

	@Override
     public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		 Database db = new Database(this);
	     // Only these three keys reach the Database; the default of true applies only if the key
	     // has no stored value. A change to any other key opens and closes the Database without
	     // writing.
	     if (key.equals(INC_PRICE_KEY)){
	       db.updateIsPriceIncluded(sharedPreferences.getBoolean(key, true));
	     } else if (key.equals(NO_SCAN_MODE)){
		 	   db.updateIsNoScanMode(sharedPreferences.getBoolean(key, true));
		 } else if (key.equals(AUTO_SCAN)){
			   db.updateIsAutoScanMode(sharedPreferences.getBoolean(key, true));
		 }  
	     db.close();
	     
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Database db = new Database(this);
		// Runs on every tap, and the toast is shown after the removal returns.
		db.removeUnusedUnits();
		Toast.makeText(this, R.string.units_removed, Toast.LENGTH_LONG).show();
		db.close();
		return false;
	}
	
	/**
	 * Treats the Database as the source of truth for the three flags. For example, if the Database
	 * says no-scan is on but no preference is stored yet, the old value reads as the default
	 * false. The values then differ, so the screen restarts and its checkboxes are rebound from
	 * the updated preferences.
	 */
	private void checkFields(SharedPreferences pref){
		Database db = new Database(this);
		//Check price included
	    boolean incPrice = db.isPriceIncluded();
	    boolean noScan = db.isNoScanMode();
	    boolean autoScan = db.isAutoScanMode();
	    boolean oldIncPrice = pref.getBoolean(INC_PRICE_KEY, true);
	    boolean oldNoScan = pref.getBoolean(NO_SCAN_MODE, false);
	    boolean oldAutoScan = pref.getBoolean(AUTO_SCAN, true);
	    
	    SharedPreferences.Editor prefEdit = pref.edit();
	    prefEdit.putBoolean(INC_PRICE_KEY, incPrice);
	    prefEdit.putBoolean(NO_SCAN_MODE, noScan);
	    prefEdit.putBoolean(AUTO_SCAN, autoScan);
	    // commit writes synchronously, so the restarted screen reads the new values.
	    prefEdit.commit();
	    db.close();
	    //Restart the preferences activity if there have been any changes
	    if ((incPrice != oldIncPrice) || (noScan != oldNoScan) || (oldAutoScan != autoScan)){
	       // The new screen's result goes to this screen's caller.
	       startActivity(new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
	       finish();
	    } 
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// Relays the child's chosen mode, or -1 if the child sent none, as this screen's own
		// result, then closes so the caller can act on it.
		if (resultCode == RESULT_OK){
	      Intent i = new Intent();
	      i.putExtra("db_mode", data.getIntExtra("db_mode", -1));//pass the chosen mode on to the caller
	      setResult(RESULT_OK, i);
	      finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
