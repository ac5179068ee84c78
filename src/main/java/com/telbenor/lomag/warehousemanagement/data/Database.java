package com.telbenor.lomag.warehousemanagement.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.telbenor.lomag.warehousemanagement.MainActivity;
import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.ImportResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class is responsible for supply data from database
 * 
 */
public class Database extends SQLiteOpenHelper {

	private static int TYPE_AQ = 2;

	private static int TYPE_RE = 3;

	// inventory
	private static int TYPE_INV = 1;

	/** DB version */
	private static final int DATABASE_VERSION = 2;

	public static final String DATABASE_NAME = "Warehouse management database";
	/**
	 * Base URI of the other edition's content provider. Each getter appends a table name.
	 */
	public static final String FREE_VER_PROVIDER_CONT_PATH = "content://com.telbenor.lomag.warehousemanagementfree.provider";
	private Context context;

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

	}

	/**
	 * True until clear() runs. It decides whether onCreate tries to import.
	 */
	private boolean firstRun = true;

	/** Create tables from schema */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// create new tables
		db.execSQL(ITEMS_TABLE_NAME_CREATE);
		db.execSQL(DOCUMENT_ELEMENTS_TABLE_NAME_CREATE);
		db.execSQL(DOCUMENT_TYPE_TABLE_NAME_CREATE);
		db.execSQL(DOCUMENTS_TABLE_NAME_CREATE);
		db.execSQL(RELATION_IN_OUT_TABLE_NAME_CREATE);
		db.execSQL(UNITS_TABLE_NAME_CREATE);
		db.execSQL(DOCUMENTS_TABLE_NAME_CREATE);
		db.execSQL(SETTINGS_TABLE_NAME_CREATE);

		// insertDefaults stays true unless the import finds settings rows, and then defaults are
		// inserted. firstRun is true for a fresh helper and false after clear(), so a cleared
		// database gets defaults without another import.
		boolean insertDefaults = true;
		// if data doesn't exists
		if (firstRun) {
			// Only the full version tries to copy the other edition's data. The tables above are
			// created first so the copied rows have somewhere to go.
			if (MainActivity.full_version)
				insertDefaults = downloadDBFromContentProvider(db);
		}

		// insert values
		if (!firstRun || insertDefaults) {
			// Skipped when settings were imported, because the imported units, document types and
			// settings take the place of the defaults.
			insertUnits(db);
			insertDocumentTypes(db);
			insertDefaultsSettings(db);

		}
	}

	/**
	 * Try to get data from free version of application
	 * 
	 * @param db
	 * @return true if no settings were found and default values are needed
	 */
	private boolean downloadDBFromContentProvider(SQLiteDatabase db) {
		// Returns false as soon as a settings cursor comes back with rows, and onCreate then
		// inserts no default rows.
		boolean noSettings = true;
		AlertDialog dialog = null;
		int dataExist = 0;
		// ContentResolver.query returns null when no provider answers the URI, and that table is
		// then left empty.
		Cursor settingsCur = getSettingsFromContentProvider();
		if (settingsCur != null) {
			noSettings = settingsCur.getCount() == 0;
			insertSettingsFromCursor(settingsCur, db);
			settingsCur.close();
		}

		// Tables are copied in reference order: settings, document types and units first, then
		// items and documents, then document elements, then the relations between elements.
		Cursor docTypesCur = getDocumentTypesFromContentProvider();
		if (docTypesCur != null) {
			insertDocumentTypesFromCursor(docTypesCur, db);
			docTypesCur.close();
		}
		Cursor unitsCur = getUnitsFromContentProvider();
		if (unitsCur != null) {
			insertUnitsFromCursor(unitsCur, db);
			unitsCur.close();
		}

		Cursor itemsCur = getItemsFromContentProvider();
		if (itemsCur != null) {
			insertItemsFromCursor(itemsCur, db);
			itemsCur.close();
		}

		Cursor documentsCur = getDocumentsFromContentProvider();
		if (documentsCur != null) {
			insertDocumentsFromCursor(documentsCur, db);
			documentsCur.close();
		}

		Cursor documentsElementsCur = getDocumentsElementsFromContentProvider();
		if (documentsElementsCur != null) {
			insertDocumentsElementsFromCursor(documentsElementsCur, db);
			documentsElementsCur.close();
		}

		Cursor inOutRelCur = getRelInOutFromContentProvider();
		if (inOutRelCur != null) {
			insertRelationInOutFromCursor(inOutRelCur, db);
			inOutRelCur.close();
		}

		if (dataExist != 0) {
			dialog.dismiss();
		}

		return noSettings;
	}

	/**
	 * Try to get units defined in free version
	 * 
	 * @return
	 */
	private Cursor getUnitsFromContentProvider() {
		// The projection order fixes the indexes the matching insert method reads, here 0 id and 1
		// name. Each getter below follows the same rule.
		String[] projection = new String[] { UNITS_ID, UNITS_NAME };
		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + "Units"),
						projection, null, null, null);
		return cursor;
	}

	/**
	 * Try to get items defined in free version
	 * 
	 * @return
	 */
	private Cursor getItemsFromContentProvider() {
		String[] projection = new String[] { ITEMS_ID, ITEMS_NAME,
				ITEMS_BARCODE, ITEMS_UNIT_ID, ITEMS_REMARKS };
		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + "Items"),
						projection, null, null, null);
		return cursor;
	}

	/**
	 * Try to get documents defined in free version
	 * 
	 * @return
	 */
	private Cursor getDocumentsFromContentProvider() {
		String[] projection = new String[] { DOCUMENTS_ID,
				DOCUMENTS_DOCUMENT_TYPE, DOCUMENTS_DATE, DOCUMENTS_NUMBER,
				DOCUMENTS_REMARKS };
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + "Documents"),
				projection, null, null, null);
		return cursor;
	}

	/**
	 * Try to get items from documents defined in free version
	 * 
	 * @return
	 */
	private Cursor getDocumentsElementsFromContentProvider() {
		String[] projection = new String[] { DOCUMENT_ELEMENTS_ID,
				DOCUMENT_ELEMENTS_ID_DOCUMENT, DOCUMENT_ELEMENTS_ID_ITEM,
				DOCUMENT_ELEMENTS_QUANTITY, DOCUMENT_ELEMENTS_UNIT_PRICE };
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/"
						+ "DocumentElements"), projection, null, null, null);
		return cursor;
	}

	/**
	 * Try to get relations between items defined in free version
	 * 
	 * @return
	 */
	private Cursor getRelInOutFromContentProvider() {
		String[] projection = new String[] { RELATION_IN_OUT_ID,
				RELATION_IN_OUT_ID_IN, RELATION_IN_OUT_ID_OUT,
				RELATION_IN_OUT_QUANTITY };
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/"
						+ "RelationInOut"), projection, null, null, null);
		return cursor;
	}

	/**
	 * Try to get document types defined in free version
	 * 
	 * @return
	 */
	private Cursor getDocumentTypesFromContentProvider() {
		String[] projection = new String[] { DOCUMENT_TYPE_ID,
				DOCUMENT_TYPE_NAME, DOCUMENT_TYPE_OPERATOR };
		Cursor cursor = context
				.getContentResolver()
				.query(Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/DocumentTypes"),
						projection, null, null, null);
		return cursor;
	}

	/**
	 * Try to get settings defined in free version
	 * 
	 * @return
	 */
	private Cursor getSettingsFromContentProvider() {
		String[] projection = new String[] { SETTINGS_ID, SETTING_UNITS_TYPES,
				SETTINGS_VALUE };
		Cursor cursor = context.getContentResolver().query(
				Uri.parse(FREE_VER_PROVIDER_CONT_PATH + "/" + "Settings"),
				projection, null, null, null);
		return cursor;
	}

	/**
	 * Insert free version units to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertUnitsFromCursor(Cursor c, SQLiteDatabase db) {
		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				// The source id is written explicitly, so copied rows that refer to it still
				// match. The same holds in every insert method below.
				cv.put(UNITS_ID, c.getLong(0));
				cv.put(UNITS_NAME, c.getString(1));
				db.insert(UNITS_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Insert free version settings to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertSettingsFromCursor(Cursor c, SQLiteDatabase db) {
		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(SETTINGS_ID, c.getLong(0));
				cv.put(SETTING_UNITS_TYPES, c.getString(1));
				cv.put(SETTINGS_VALUE, c.getString(2));
				db.insert(SETTINGS_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Insert free version document types to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertDocumentTypesFromCursor(Cursor c, SQLiteDatabase db) {

		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(DOCUMENT_TYPE_ID, c.getLong(0));
				long docTypeId = c.getLong(0);

				Log.i("docType", "doc type" + docTypeId);
				cv.put(DOCUMENT_TYPE_NAME, c.getString(1));
				cv.put(DOCUMENT_TYPE_OPERATOR, c.getInt(2));
				db.insert(DOCUMENT_TYPE_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Insert free version items to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertItemsFromCursor(Cursor c, SQLiteDatabase db) {
		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(ITEMS_ID, c.getLong(0));
				cv.put(ITEMS_NAME, c.getString(1));
				cv.put(ITEMS_BARCODE, c.getString(2));
				cv.put(ITEMS_UNIT_ID, c.getLong(3));
				cv.put(ITEMS_REMARKS, c.getString(4));
				db.insert(ITEMS_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Insert free version documents to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertDocumentsFromCursor(Cursor c, SQLiteDatabase db) {
		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(DOCUMENTS_ID, c.getLong(0));
				cv.put(DOCUMENTS_DOCUMENT_TYPE, c.getLong(1));
				cv.put(DOCUMENTS_DATE, c.getString(2));
				cv.put(DOCUMENTS_NUMBER, c.getString(3));
				cv.put(DOCUMENTS_REMARKS, c.getString(4));
				db.insert(DOCUMENTS_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Insert free version items from documents to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertDocumentsElementsFromCursor(Cursor c, SQLiteDatabase db) {

		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(DOCUMENT_ELEMENTS_ID, c.getLong(0));
				cv.put(DOCUMENT_ELEMENTS_ID_DOCUMENT, c.getLong(1));
				cv.put(DOCUMENT_ELEMENTS_ID_ITEM, c.getLong(2));
				cv.put(DOCUMENT_ELEMENTS_QUANTITY, c.getDouble(3));
				cv.put(DOCUMENT_ELEMENTS_UNIT_PRICE, c.getDouble(4));
				db.insert(DOCUMENT_ELEMENTS_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Insert free version items relation between documents to new database
	 * 
	 * @param c
	 * @param db
	 */
	private void insertRelationInOutFromCursor(Cursor c, SQLiteDatabase db) {

		if (c != null && c.moveToFirst()) {
			do {
				ContentValues cv = new ContentValues();
				cv.put(RELATION_IN_OUT_ID, c.getLong(0));
				cv.put(RELATION_IN_OUT_ID_IN, c.getLong(1));
				cv.put(RELATION_IN_OUT_ID_OUT, c.getLong(2));
				cv.put(RELATION_IN_OUT_QUANTITY, c.getDouble(3));
				db.insert(RELATION_IN_OUT_TABLE_NAME, null, cv);
			} while (c.moveToNext());
		}

	}

	/**
	 * Remove all data from the database
	 */
	public void clear() {
		// Set before onCreate so the rebuilt schema gets the default rows instead of another
		// import. Nothing sets the flag back to true.
		firstRun = false;
		SQLiteDatabase db = getWritableDatabase();
		MainActivity.t2 = System.currentTimeMillis();
		// All seven tables are dropped, so every item, document, relation and setting is lost.
		// onCreate then recreates them and refills the defaults.
		db.execSQL("DROP TABLE IF EXISTS " + ITEMS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_ELEMENTS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DOCUMENTS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + RELATION_IN_OUT_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + UNITS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_TYPE_TABLE_NAME);
		onCreate(db);
	}
	
	/** Upgrade DB to new version */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DATABASE_VERSION is 2, so this helper only upgrades to 2. That adds the Photo column
		// fresh databases already get from ITEMS_TABLE_NAME_CREATE. Any other target runs
		// onCreate: existing tables stay because of IF NOT EXISTS, but the default inserts run
		// again.
		if (newVersion == 2)
			db.execSQL(UPDATE_ITEMS_ADD_PHOTO);
		else
			onCreate(db);

	}

	/**
	 * Insert large value of items and documents to the database (for tests only)
	 */
	@SuppressWarnings("unused")
	private void fillWithTestData(SQLiteDatabase db) {
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month.
		// Creates 1000 documents one second apart, then 1001 items, then 100000 elements.
		Date date = new Date(0, 1, 1);
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < 1000; i++) {
			insertDocument(db, TYPE_AQ, DateParser.parseDateToDbFormat(date),
					"dfsfd", "test" + i);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.add(Calendar.SECOND, 1);
			date = c.getTime();

		}
		// items
		for (int i = 0; i <= 1000; i++) {
			Item it = new Item(-1, "item" + i, "bar" + i, "kg",
					Math.random() * 100, Math.random() * 100, null);
			items.add(it);
			it.setId(insertItem(db, it));
		}
		// document elements
		for (int i = 0; i < 100000; i++) {
			// The index is 0 to 998, so items 999 and 1000 never get elements. Document ids are
			// drawn from 0 to 999.
			int itemIndex = (int) (Math.random() * 999);
			insertDocumentElement((long) (Math.random() * 1000), items.get(itemIndex),
					items.get(itemIndex).getId(), db);

		}
	}

	/**
	 * Insert any array to the database
	 * 
	 * @param database
	 * @param valuesArray
	 * @param tableName
	 * @param columnName
	 */
	private void insertArray(SQLiteDatabase database, String[] valuesArray,
			String tableName, String columnName) {
		// Each value becomes one row, with AUTOINCREMENT ids following array order.
		for (int i = 0; i < valuesArray.length; i++) {
			final ContentValues values = new ContentValues();
			values.put(columnName, valuesArray[i]);
			database.insert(tableName, null, values);
		}
	}

	public String getDatabasePath() {
		return context.getDatabasePath(DATABASE_NAME).toString();
	}

	/**
	 * Insert units to the database
	 * 
	 * @param database
	 */
	private void insertUnits(SQLiteDatabase database) {

		String[] valuesArray = context.getResources().getStringArray(
				R.array.units);

		insertArray(database, valuesArray, UNITS_TABLE_NAME, UNITS_NAME);
	}

	/**
	 * Add single unit to the database
	 * 
	 * @param db
	 * @param unit
	 * @return
	 */
	private long insertUnit(SQLiteDatabase db, String unit) {
		ContentValues cv = new ContentValues();
		cv.put(UNITS_NAME, unit);
		return db.insert(UNITS_TABLE_NAME, null, cv);
	}

	/**
	 * Add single unit to the database
	 * 
	 * @param unit
	 * @return
	 */
	public long insertUnit(String unit) {
		SQLiteDatabase db = getWritableDatabase();
		return insertUnit(db, unit);
	}

	/**
	 * Insert document types to the database
	 * 
	 * @param database
	 */
	private void insertDocumentTypes(SQLiteDatabase database) {
		String[] valuesArray = context.getResources().getStringArray(
				R.array.documents_type);
		// AUTOINCREMENT assigns ids in array order. On a fresh table the first three entries get
		// ids 1, 2 and 3, the values of TYPE_INV, TYPE_AQ and TYPE_RE. R.array.documents_type must
		// therefore keep inventory, acquire, release as its first three entries.
		for (int i = 0; i < valuesArray.length; i++) {
			final ContentValues values = new ContentValues();
			values.put(DOCUMENT_TYPE_NAME, valuesArray[i]);
			// Indexes 0 and 1 (inventory and acquire) get operator 1, index 2 (release) gets -1.
			// Entries past index 2 get no operator and store NULL.
			switch (i) {
			case 0:
			case 1:
				values.put(DOCUMENT_TYPE_OPERATOR, 1);
				break;
			case 2:
				values.put(DOCUMENT_TYPE_OPERATOR, -1);
				break;
			}
			database.insert(DOCUMENT_TYPE_TABLE_NAME, null, values);
		}
	}

	/**
	 * Insert single setting (default).
	 * 
	 * @param settingId
	 * @param valueType
	 * @param value
	 * @param database
	 * @return
	 */
	private long insertSetting(int settingId, String valueType, String value,
			SQLiteDatabase database) {
		// IDSettings is a plain INTEGER PRIMARY KEY, so inserting an id that already exists breaks
		// the key. SQLiteDatabase.insert then returns -1 and the stored value stays as it was.
		// updateSetting is the way to overwrite.
		final ContentValues values = new ContentValues();
		values.put(SETTING_UNITS_TYPES, valueType);
		values.put(SETTINGS_VALUE, value);
		values.put(SETTINGS_ID, settingId);
		return database.insert(SETTINGS_TABLE_NAME, null, values);
	}

	/**
	 * Update setting new value.
	 * 
	 * @param settingId
	 * @param valueType
	 * @param value
	 * @param database
	 * @return
	 */
	private long updateSetting(int settingId, String valueType, String value,
			SQLiteDatabase database) {
		// Only the value column is updated, so an existing row keeps its old type tag. When no row
		// has this id, a full row is inserted; the returned 0 then means "inserted", not "failed".
		final ContentValues values = new ContentValues();
		values.put(SETTINGS_VALUE, value);
		int rows = database.update(SETTINGS_TABLE_NAME, values, SETTINGS_ID
				+ "=?", new String[] { String.valueOf(settingId) });
		if (rows == 0) {
			values.put(SETTING_UNITS_TYPES, valueType);
			values.put(SETTINGS_ID, settingId);
			database.insert(SETTINGS_TABLE_NAME, null, values);
		}
		return rows;
	}

	/**
	 * Update item.
	 * 
	 * @param item
	 */
	public void updateItem(Item item) {
		SQLiteDatabase db = getWritableDatabase();
		// The unit is looked up by name but, unlike insertItem, not created here. An unknown unit
		// name stores -1 as UnitID. Remarks are always reset to an empty string.
		Cursor c = db
				.rawQuery(
						SqlReader
								.getSqlFromFile(context.getResources()
										.openRawResource(R.raw.get_unit_id)),
						new String[] { item.getUnit() });
		long unitId = -1;
		if (c.moveToFirst()) {
			unitId = c.getLong(0);
		}
		ContentValues cv = new ContentValues();
		cv.put(ITEMS_BARCODE, item.getBarcode());
		cv.put(ITEMS_NAME, item.getName());
		cv.put(ITEMS_REMARKS, "");
		cv.put(ITEMS_UNIT_ID, unitId);
		cv.put(ITEMS_PHOTO_PATH, item.getImagePath());
		c.close();
		db.update(ITEMS_TABLE_NAME, cv, ITEMS_ID + "=?",
				new String[] { String.valueOf(item.getId()) });
		db.close();

	}

	/**
	 * Update setting: price included
	 * 
	 * @param isPriceIncluded
	 */
	public void updateIsPriceIncluded(boolean isPriceIncluded) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_INCLUDE_PRICE, BOOLEAN_TYPE,
				new Boolean(isPriceIncluded).toString(), db);
		db.close();
	}

	/**
	 * Update setting: unfinished document
	 * 
	 * @param documentId
	 */
	public void updateUnfinishedDoc(long documentId) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_DOC_UNFINISHED, LONG_TYPE, new Long(documentId)
				.toString(), db);
		db.close();
	}
	

	public void updateUnfinishedRem(long remId) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_REM_UNFINISHED, LONG_TYPE, new Long(remId)
				.toString(), db);
		db.close();
	}

	/**
	 * Update setting: unfinished document
	 * 
	 * @param documentId
	 */
	public void updateDocumentId(long documentId) {
		SQLiteDatabase db = getWritableDatabase();

		// Writes the same setting (5) as updateUnfinishedDoc.
		updateSetting(SETTINGS_DOC_UNFINISHED, LONG_TYPE, new Long(documentId)
				.toString(), db);
		db.close();
	}

	/**
	 * Update setting: no scan mode
	 * 
	 * @param noScanMode
	 */
	public void updateIsNoScanMode(boolean noScanMode) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_NO_SCAN_MODE, BOOLEAN_TYPE, new Boolean(
				noScanMode).toString(), db);
		db.close();
	}

	/**
	 * Update setting: auto scan mode
	 */
	public void updateIsAutoScanMode(boolean autoScanMode) {

		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_AUTO_SCAN, BOOLEAN_TYPE, new Boolean(
				autoScanMode).toString(), db);
		db.close();
	}

	/**
	 * Update setting: number of scans needed to remove item
	 */
	public void updateCountOnRemove(int count) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_COUNT_ON_REMOVE, INTEGER_TYPE, new Integer(count)
				.toString(), db);
		db.close();

	}

	/**
	 * Setting: is qr code used
	 */
	public void updateIsQr(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_QR_CODE, BOOLEAN_TYPE, new Boolean(enabled)
				.toString(), db);
		db.close();
	}

	/**
	 * Setting: is datamatrix used
	 */
	public void updateIsDm(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_DATAMATRIX, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is upce used
	 */
	public void updateIsUpce(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_UPCE, BOOLEAN_TYPE, new Boolean(enabled)
				.toString(), db);
		db.close();
	}

	/**
	 * Setting: is upca used
	 */
	public void updateIsUpca(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_UPCA, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is ean8 used
	 */
	public void updateIsEan8(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_EAN8, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is ean13 used
	 */
	public void updateIsEan13(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_EAN13, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is code128 used
	 */
	public void updateIsCode128(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_CODE128, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is code39 used
	 */
	public void updateIsCode39(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_CODE39, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is code93 used
	 */
	public void updateIsCode93(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_CODE93, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is itf used
	 */
	public void updateIsItf(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_ITF, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is pdf417 used
	 */
	public void updateIsPdf(boolean enabled) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_PDF417, BOOLEAN_TYPE,
				new Boolean(enabled).toString(), db);
		db.close();
	}

	/**
	 * Setting: is full version used
	 * 
	 * @param full
	 */
	public void updateIsFull(boolean full) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_FULL, BOOLEAN_TYPE, new Boolean(full).toString(),
				db);
		db.close();
	}

	/**
	 * Setting: default file path
	 * 
	 * @param path
	 */
	public void updateDefaultFilePath(String path) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_DEFAULT_FILE_PATH, STRING_TYPE, path, db);
		db.close();
	}

	/**
	 * Setting: mail address
	 * 
	 * @param mail
	 */
	public void updateMail(String mail) {
		SQLiteDatabase db = getWritableDatabase();
		updateSetting(SETTINGS_MAIL, STRING_TYPE, mail, db);
		db.close();
	}

	/**
	 * Return setting value of setting with id = settingId
	 * 
	 * @param settingId
	 * @param db
	 * @return setting (Object)
	 */
	private Object getSetting(int settingId, SQLiteDatabase db) {
		String[] columns = new String[] { SETTINGS_ID, SETTING_UNITS_TYPES,
				SETTINGS_VALUE };
		Cursor c = db.query(SETTINGS_TABLE_NAME, columns, SETTINGS_ID + "=?",
				new String[] { String.valueOf(settingId) }, null,
				null, null);
		Object result = null;
		if (c.moveToFirst()) {
			String valueType = c.getString(1);
			String value = c.getString(2);
			// The type tag stored with the row decides how the text is parsed. An unknown tag
			// leaves the result null, the same as a missing row. Integer, Long and Double parse
			// failures throw NumberFormatException. Boolean.parseBoolean returns false for
			// anything except "true" in any letter case. A null tag makes the String switch throw
			// NullPointerException.
			switch (valueType) {
			case STRING_TYPE:
				result = value;
				break;
			case INTEGER_TYPE:
				result = Integer.parseInt(value);
				break;
			case LONG_TYPE:
				result = Long.parseLong(value);
				break;
			case BOOLEAN_TYPE:
				result = Boolean.parseBoolean(value);
				break;
			case DOUBLE_TYPE:
				result = Double.parseDouble(value);
				break;
			}
		}
		c.close();
		return result;
	}

	/** Return setting value of setting with id = settingId */
	private Object getSetting(int settingId) {
		SQLiteDatabase db = getReadableDatabase();
		Object o = getSetting(settingId, db);
		db.close();
		return o;
	}

	public String getDocName(long documentId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_doc_name)), new String[] { ""
				+ documentId });
		String name = "";
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		db.close();
		c.close();
		return name;
	}
	
	public String getDocBasicInfo(long documentId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_doc_name)), new String[] { ""
				+ documentId });
		String data = "";
		if (c.moveToFirst()) {
			data = c.getString(0);
		}
		db.close();
		c.close();
		return data;
	}

	
	public void removeUnusedUnits(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(SqlReader.getSqlFromFile(context.getResources()
						.openRawResource(R.raw.remove_units)));
		db.close();
	}
	
	
	public String rawQuery(String sqlString, int operationType) {
		String result = "";
		try {
			SQLiteDatabase db = getWritableDatabase();
			// operation type 1: query returning rows
			if (operationType == 1) {
				// Type 1 returns every row as its columns joined by "; " plus a newline. Example:
				// rows (1, kg) and (2, g) give "1; kg; \n2; g; \n". A NULL column shows as "null;
				// ". Any other type runs execSQL and returns a fixed confirmation text. An
				// SQLiteException returns its message instead of being thrown.
				Cursor c = db.rawQuery(sqlString, null);
				if (c.moveToFirst()) {
					do {
						for (int i = 0; i < c.getColumnCount(); i++) {
							result += c.getString(i) + "; ";
						}
						result += "\n";
					} while (c.moveToNext());
				}
				c.close();
				db.close();
			} else {
				db.execSQL(sqlString);
				result = "wykonano";
			}
		} catch (SQLiteException e) {
			result = e.getMessage();
		}
		return result;
	}

	/** Qr code mode is enabled? */
	public boolean isScanQr() {
		Object result = getSetting(SETTINGS_QR_CODE);
		// A missing row counts as enabled. No barcode format setting is among the defaults, so
		// these fallbacks apply until an update method writes a row. Missing rows count as enabled
		// for QR, Data Matrix, UPC-A, EAN-13, Code 128, Code 39, Code 93, ITF and PDF417. They
		// count as disabled for UPC-E, EAN-8 and the full version.
		return result == null ? true : (Boolean) result;
	}

	/** Datamatrix code mode is enabled? */
	public boolean isScanDm() {
		Object result = getSetting(SETTINGS_DATAMATRIX);
		return result == null ? true : (Boolean) result;
	}

	/** UPCE code mode is enabled? */
	public boolean isScanUpce() {
		Object result = getSetting(SETTINGS_UPCE);
		// A missing row counts as disabled here, unlike most other formats.
		return result == null ? false : (Boolean) result;
	}

	/** Full version is enabled? */
	public boolean isFullVersion() {
		Object result = getSetting(SETTINGS_FULL);
		return result == null ? false : (Boolean) result;
	}

	/** UPCA code mode is enabled? */
	public boolean isScanUpca() {
		Object result = getSetting(SETTINGS_UPCA);
		return result == null ? true : (Boolean) result;
	}

	/** EAN 8 code mode is enabled? */
	public boolean isScanEan8() {
		Object result = getSetting(SETTINGS_EAN8);
		return result == null ? false : (Boolean) result;
	}

	/** Ean 13 code mode is enabled? */
	public boolean isScanEan13() {
		Object result = getSetting(SETTINGS_EAN13);
		return result == null ? true : (Boolean) result;
	}

	/** Code 128 mode is enabled? */
	public boolean isScanCode128() {
		Object result = getSetting(SETTINGS_CODE128);
		return result == null ? true : (Boolean) result;
	}

	/** Code 39 mode code mode is enabled? */
	public boolean isScanCode39() {
		Object result = getSetting(SETTINGS_CODE39);
		return result == null ? true : (Boolean) result;
	}

	/** Code 93 mode code mode is enabled? */
	public boolean isScanCode93() {
		Object result = getSetting(SETTINGS_CODE93);
		return result == null ? true : (Boolean) result;
	}

	/** ITF code mode is enabled? */
	public boolean isScanItf() {
		Object result = getSetting(SETTINGS_ITF);
		return result == null ? true : (Boolean) result;
	}

	/** PDF417 code mode is enabled? */
	public boolean isScanPdf() {
		Object result = getSetting(SETTINGS_PDF417);
		return result == null ? true : (Boolean) result;
	}

	/** Is price included in any document? */
	public boolean isPriceIncluded(SQLiteDatabase db) {
		// There is no null fallback. If setting 1 is missing, unboxing throws
		// NullPointerException. insertDefaultsSettings writes this row when the database is
		// created. The passed database is left open.
		return (boolean) getSetting(SETTINGS_INCLUDE_PRICE, db);
	}

	/** Is price included in any document? */
	public boolean isPriceIncluded() {
		// Same rule as above, but read through getSetting(int), which opens and closes its own
		// database.
		return (boolean) getSetting(SETTINGS_INCLUDE_PRICE);
	}

	/** Is no scan mode enabled? */
	public boolean isNoScanMode(SQLiteDatabase db) {
		// There is no null fallback. If setting 2 is missing, unboxing throws
		// NullPointerException.
		return (boolean) getSetting(SETTINGS_NO_SCAN_MODE, db);
	}

	/** Is no scan mode enabled? */
	public boolean isNoScanMode() {
		return (boolean) getSetting(SETTINGS_NO_SCAN_MODE);
	}

	/**
     * Is auto scan mode enabled?
     */
	public boolean isAutoScanMode() {
		Object result = getSetting(SETTINGS_AUTO_SCAN);
		// A missing row counts as enabled, the same value insertDefaultsSettings writes.
		return result == null ? true : (Boolean) result;
	}

	/**
     * Returns number of scans needed to remove item
     */
	public int getCountOnRemove() {
		Object set = getSetting(SETTINGS_COUNT_ON_REMOVE);
		// Casting the Object to int unboxes an Integer, so the row must carry the Integer type tag
		// or a ClassCastException is thrown. A missing row gives 0.
		return set == null ? 0 : (int) set;
	}

	/**
	 * Return default file path
	 * 
	 * @return default file path
	 */
	public String getDefaultFilePath() {
		return (String) getSetting(SETTINGS_DEFAULT_FILE_PATH);
	}

	/**
	 * Return mail address
	 * 
	 * @return mail address
	 */
	public String getMail() {
		return (String) getSetting(SETTINGS_MAIL);
	}

	public Long getUnfinishedDoc() {
		Object set = getSetting(SETTINGS_DOC_UNFINISHED);
		// The conditional mixes int -1 with Long, so both arms become long and the result is boxed
		// as a Long. The cast below relies on that. A missing setting gives -1.
		set = set == null ? -1 : (Long) set;
		return (Long) set;
	}

	public Long getUnfinishedRem() {
		Object set = getSetting(SETTINGS_REM_UNFINISHED);
		// As in getUnfinishedDoc, a missing setting gives a Long -1.
		set = set == null ? -1 : (Long) set;
		return (Long) set;
	}

	/** Insert default settings */
	private void insertDefaultsSettings(SQLiteDatabase database) {
		// No barcode format or full-version setting is inserted here; their getters fall back to
		// fixed values. The -1 for the unfinished ids matches the fallback getUnfinishedDoc and
		// getUnfinishedRem use. The file path is worked out once, at creation.
		insertSetting(SETTINGS_INCLUDE_PRICE, BOOLEAN_TYPE, "true", database);
		insertSetting(SETTINGS_NO_SCAN_MODE, BOOLEAN_TYPE, "false", database);
		insertSetting(SETTINGS_AUTO_SCAN, BOOLEAN_TYPE, "true", database);
		insertSetting(SETTINGS_DEFAULT_FILE_PATH, STRING_TYPE,
				getDefaultInitFilePath(), database);
		insertSetting(SETTINGS_MAIL, STRING_TYPE, "", database);
		insertSetting(SETTINGS_DOC_UNFINISHED, LONG_TYPE, "-1", database);
		insertSetting(SETTINGS_REM_UNFINISHED, LONG_TYPE, "-1", database);
		insertSetting(SETTINGS_COUNT_ON_REMOVE, INTEGER_TYPE, "0", database);
	}

	/**
	 * Insert price included setting
	 * 
	 * @param isIncluded
	 */
	public void insertIsPriceIncluded(boolean isIncluded) {
		SQLiteDatabase db = getWritableDatabase();
		insertSetting(SETTINGS_INCLUDE_PRICE, BOOLEAN_TYPE,
				new Boolean(isIncluded).toString(), db);
		db.close();
	}

	/**
	 * Insert auto scan mode setting
	 * 
	 * @param isAutoScan
	 */
	public void insertAutoScanMode(boolean isAutoScan) {
		SQLiteDatabase db = getWritableDatabase();
		insertSetting(SETTINGS_AUTO_SCAN, BOOLEAN_TYPE,
				new Boolean(isAutoScan).toString(), db);
		db.close();
	}

	/**
	 * Insert count on remove setting
	 * 
	 * @param count
	 */
	public void insertCountOnRemove(int count) {
		SQLiteDatabase db = getWritableDatabase();
		insertSetting(SETTINGS_COUNT_ON_REMOVE, INTEGER_TYPE,
				new Integer(count).toString(), db);
		db.close();
	}

	/**
	 * Return all items (only id, code, name)
	 * 
	 * @return all items
	 */
	public ArrayList<Item> getSimpleItems() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Item> items = new ArrayList<Item>();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_items)), null);
		if (c.moveToFirst()) {
			do {
				items.add(getSimpleItemFromCursor(c, db));
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		return items;
	}

	/** Return all documents (only id, date, note) */
	public ArrayList<Document> getSimpleDocuments() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Document> documents = new ArrayList<Document>();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_documents)), null);
		if (c.moveToFirst()) {
			do {
				documents.add(getSimpleDocumentFromCursor(c, db));
			} while (c.moveToNext());
		}
		db.close();
		c.close();
		return documents;
	}

	/** Return a document (only id, date, remarks) */
	public Document getSimpleDocument(long id) {
		SQLiteDatabase db = getReadableDatabase();
		// Returned when no document has this id: number "0", id -1, type -1, dated now.
		Document doc = new Document("0", "", new Date(), -1, -1);
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_document)), new String[] { "" + id });
		if (c.moveToFirst()) {
			doc = getSimpleDocumentFromCursor(c, db);
		}
		db.close();
		c.close();
		return doc;

	}

	public int getDocumentCount() {
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_documents_count)), null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		db.close();
		c.close();
		return count;
	}

	public int getItemsCount() {// return count of items
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_items_count)), null);
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		db.close();
		c.close();
		return count;
	}

	/**
	 * Return all items with count in document with id=docId
	 * 
	 * @param docId
	 * @return
	 */
	public ArrayList<Item> getDocumentsItems(long docId) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Item> items = new ArrayList<Item>();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_document_elements_from_document)),
				new String[] { docId + "" });
		if (c.moveToFirst()) {
			do {
				items.add(getStockValueFromCursor(c, db));
			} while (c.moveToNext());
		}
		db.close();
		c.close();
		return items;
	}

	/**
	 * Return stock for the date
	 * 
	 * @param date
	 * @return
	 */
	public ArrayList<Item> getStock(Date date) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Item> items = new ArrayList<Item>();
		String stringDate = DateParser.parseDateToDbFormat(date);
		// All four placeholders in stoc_value get the same date string.
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.stoc_value)), new String[] {
				stringDate, stringDate, stringDate, stringDate });
		if (c.moveToFirst()) {
			do {
				items.add(getStockValueFromCursor(c, db));
			} while (c.moveToNext());
		}
		db.close();
		c.close();
		return items;
	}

	/**
	 * Returns new elements mapped by item id
	 * 
	 * @return
	 */
	public HashMap<String, Item> getNewElements() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Item> items = new ArrayList<Item>();
		Cursor c = db.rawQuery(
				SqlReader.getSqlFromFile(context.getResources()
						.openRawResource(R.raw.new_elements)), null);
		if (c.moveToFirst()) {
			do {
				items.add(getSimpleItemValuesFromCursor(c, db));
			} while (c.moveToNext());
		}
		db.close();
		c.close();

		// Keys are item ids as strings. If an id repeats, the later row replaces the earlier one.
		HashMap<String, Item> itemsMap = new HashMap<String, Item>();
		for (Item i : items) {
			itemsMap.put(String.valueOf(i.getId()), i);
		}

		return itemsMap;
	}

	/**
	 * Return stock for the date (with unfinished documents)
	 * 
	 * @param date
	 * @return
	 */
	public ArrayList<Item> getStockWithUnfinished(Date date) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Item> items = new ArrayList<Item>();
		String stringDate = DateParser.parseDateToDbFormat(date);
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.stoc_value_with_unfinished)),
				new String[] { stringDate, stringDate, stringDate, stringDate });
		if (c.moveToFirst()) {
			do {
				items.add(getStockValueFromCursor(c, db));
			} while (c.moveToNext());
		}
		db.close();
		c.close();
		return items;
	}

	/**
	 * Return item name (for the item with id=itemId)
	 * 
	 * @param itemId
	 * @return
	 */
	public String getItemName(long itemId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db
				.rawQuery(
						SqlReader
								.getSqlFromFile(context.getResources()
										.openRawResource(R.raw.get_item_name)),
						new String[] { itemId + "" });
		String name = "";
		if (c.moveToFirst()) {
			name = c.getString(0);

		}

		db.close();
		c.close();

		return name;
	}

	/**
	 * Checks if barcode is unique in items.
	 * 
	 * @param barcode
	 *            barocde to check
	 * @return true if barcode already exists in database
	 */
	public boolean containsItem(String barcode) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_barcode)),
				new String[] { barcode + "" });
		boolean result = false;
		if (c.moveToFirst()) {
			result = true;
		}

		db.close();
		c.close();

		return result;
	}

	/**
	 * Checks if item name is unique (for all items).
	 * 
	 * @param name
	 *            name to check
	 * @return true if name already exists in database
	 */
	public boolean containsName(String name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_name)),
				new String[] { name.toUpperCase() + "" });
		boolean result = false;
		if (c.moveToFirst()) {
			result = true;
		}

		db.close();
		c.close();

		return result;
	}

	/**
	 * Return item with barcode = barcodeString
	 * 
	 * @param db
	 *            sqllite database
	 * @param barcodeString
	 *            barcode to check
	 * @return item which barcode = barcodeString or null if not found
	 */
	public Item getItem(SQLiteDatabase db, String barcodeString) {
		Item result = null;
		Cursor c = db
				.rawQuery(
						SqlReader
								.getSqlFromFile(context.getResources()
										.openRawResource(R.raw.get_item)),
						new String[] { barcodeString });
		if (c.moveToFirst()) {
			do {
				// Keeps the last row read, so when several items share a barcode the last row
				// returned wins. Returns null when none match.
				result = getItemFromCursor(c, db);
			} while (c.moveToNext());
		}
		c.close();
		return result;

	}

	/**
	 * Return item with barcode = barcodeString
	 * 
	 * @param barcodeString
	 * @return item which barcode = barcodeString or null if not found
	 */
	public Item getItem(String barcodeString) {
		SQLiteDatabase db = getReadableDatabase();
		Item result = getItem(db, barcodeString);
		db.close();
		return result;
	}

	/** Return item history (for the item with id=itemId) */
	public ArrayList<ItemState> getItemHistory(long itemId) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<ItemState> items = new ArrayList<ItemState>();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.item_history)), new String[] { ""
				+ itemId });
		if (c.moveToFirst()) {
			do {
				items.add(getHistoryValueFromCursor(c, db));
			} while (c.moveToNext());
		}
		db.close();
		c.close();
		return processItemHistory(items);
	}

	/**
	 * For every state of history return stock state and unit price
	 * 
	 * @param h
	 *            history of item
	 * @return history filled by added remarks
	 */
	private ArrayList<ItemState> processItemHistory(ArrayList<ItemState> h) {
		// Walks the history from its last entry to its first and prepends each result. The
		// returned list keeps the input order while the stock figure builds up from the end. An
		// entry of type TYPE_INV replaces the running stock with its own difference; every other
		// type adds to it.
		LinkedList<ItemState> result = new LinkedList<ItemState>();
		double stockState = 0;
		double sum = 0;
		double count = 0;
		for (int i = h.size() - 1; i >= 0; i--) {
			ItemState state = h.get(i);
			if (state.getDocTyp() == TYPE_INV) {
				stockState = state.getStockDiff();
			} else {
				stockState += state.getStockDiff();
			}
			// count and sum are reset after every entry, so each result holds only that entry's
			// own quantity and value. Example: list [release -3 at price 2, acquire +10 at 1.5].
			// The acquire is processed first, giving stock 10, count 10, sum 15. The release then
			// gives stock 7, count -3, sum 6.
			count += state.getStockDiff();
			// Math.abs keeps the value positive for entries with a negative difference.
			sum += Math.abs(state.getStockDiff()) * state.getPrice();
			result.addFirst(new ItemState(state.getDate(), state.getDocNr(),
					stockState, count, state.getPrice(), sum, state.getDocTyp()));
			sum = 0;
			count = 0;

		}

		return new ArrayList<>(result);
	}

	/** Return item from cursor which is at row (cursor = done sql query) */
	private Item getStockValueFromCursor(Cursor c, SQLiteDatabase db) {
		long id = c.getLong(StockFields.ID.value);
		String name = c.getString(StockFields.NAME.value);
		String barcode = c.getString(StockFields.BARCODE.value);
		String unit = c.getString(StockFields.UNIT.value);
		double stockVal = c.getDouble(StockFields.STOCK.value);
		double value = c.getDouble(StockFields.VALUE.value);
		String imagePath = c.getString(StockFields.PHOTO.value);
		return new Item(id, name, barcode, unit, stockVal, value, imagePath);
	}

	/** Return item state from cursor which is at row (cursor = done sql query) */
	private ItemState getHistoryValueFromCursor(Cursor c, SQLiteDatabase db) {
		String date = c.getString(HistoryItemFields.DATE.value);
		String number = c.getString(HistoryItemFields.NUMBER.value);
		double count = c.getDouble(HistoryItemFields.QUANTITY.value);
		double price = c.getDouble(HistoryItemFields.PRICE.value);
		int docTyp = c.getInt(HistoryItemFields.DOC_TYPE.value);
		return new ItemState(DateParser.parseDateFromDbFormat(date), number, 0,
				count, price, 0, docTyp);
	}

	/** Ruturn document element from cursor which is at row (cursor = done sql query) */
	private DocumentElement getDocElementFromCursor(Cursor c, SQLiteDatabase db) {
		DocumentElement docEl = new DocumentElement();
		docEl.id = c.getLong(DocElementFields.ID.value);
		docEl.quantity = c.getDouble(DocElementFields.QUANTITY.value);
		return docEl;
	}

	/** Insert relation in/out */
	public void insertRelInOut(long idOutput, long idItem, double quantity) {
		// Spreads the released quantity over the item's earlier inserted elements, in the order
		// document_element_added returns them. What earlier releases already took is skipped.
		// Everything runs in one transaction, so the relation rows are committed together or not
		// at all.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		LinkedList<DocumentElement> inserted = getInsertedElements(idItem, db);
		double removedQuantity = getRemovedQuantity(idItem, db);
		for (DocumentElement docElement : inserted) {
			// removedQuantity is what earlier releases took, charged against the elements first to
			// last. Example: elements of 5 and 10, 7 already removed, 6 requested. The first
			// element has 5-7, so 0 available, and a relation of 0 is written with 2 left to
			// charge. The second has 10-2 = 8, min(6, 8) = 6 is written, quantity drops to 0 and
			// the loop stops.
			double available = docElement.quantity - removedQuantity;
			double availablePositive = Math.max(available, 0);
			double minValue = Math.min(quantity, availablePositive);
			// The element drawn from goes into the IDIn column and idOutput into the IDOut column.
			insertRelInOut(docElement.id, idOutput, minValue, db);
			// This runs after available is computed. Doing it first would charge an element's own
			// quantity against itself.
			removedQuantity -= docElement.quantity;
			removedQuantity = Math.max(removedQuantity, 0);
			quantity -= minValue;
			// If the elements run out before quantity reaches 0, the rest gets no relation row.
			if (quantity <= 0)
				break;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	private LinkedList<DocumentElement> getInsertedElements(long idItem,
			SQLiteDatabase db) {
		LinkedList<DocumentElement> inserted = new LinkedList<DocumentElement>();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.document_element_added)),
				new String[] { "" + idItem });
		if (c.moveToFirst()) {
			do {
				inserted.add(getDocElementFromCursor(c, db));
			} while (c.moveToNext());
		}
		c.close();
		return inserted;
	}

	private double getRemovedQuantity(long idItem, SQLiteDatabase db) {
		double removedQuantity = 0;
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.removed_items_quantity)),
				new String[] { "" + idItem });
		if (c.moveToFirst()) {
			removedQuantity = c.getDouble(0);
		}
		c.close();
		return removedQuantity;
	}

	/**
	 * Return date of the last document on the list
	 * 
	 * @return
	 */
	public Date getLastDocumentDate() {
		Date date = null;
		String result = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.last_document_date)), null);
		if (c.moveToFirst()) {
			result = c.getString(0);
		}
		c.close();
		db.close();
		// A NULL first column leaves the date null. If the query returns no row, the empty string
		// is kept and passed to DateParser.
		if (result != null)
			date = DateParser.parseDateFromDbFormat(result);
		return date;
	}

	/**
	 * 
	 * @param itemId
	 * @return
	 */
	public double getCurrentStocQuantityOfItem(long itemId) {
		SQLiteDatabase db = getReadableDatabase();
		double stock = 0;
		String stringDate = DateParser.parseDateToDbFormat(new Date());
		// The six arguments follow the placeholder order of stock_value_of_item: item id, date,
		// date, item id, date, date. The date is the current moment.
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.stock_value_of_item)), new String[] {
				itemId + "", stringDate, stringDate, itemId + "", stringDate,
				stringDate });
		if (c.moveToFirst()) {
			Item i = getStockValueFromCursor(c, db);
			stock = i.getQuantity();
		}

		db.close();
		c.close();

		return stock;
	}

	/** Returns count of records with document type = accquire */
	public int getAquireCount() {
		return getCountOfDocumentType(TYPE_AQ);
	}

	/** Returns count of records with document type = inventario */
	public int getInventarisationCount() {
		return getCountOfDocumentType(TYPE_INV);
	}

	/** Returns count of records with document type = release */
	public int getReleaseCount() {
		return getCountOfDocumentType(TYPE_RE);
	}

	/**
	 * Returns count of all documents with selected type.
	 * 
	 * @param type
	 *            type of document in count
	 * @return number of documents in database with selected type
	 */
	public int getCountOfDocumentType(int type) {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.count_documents_with_type)), new String[] { type
				+ "" });
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		db.close();
		return count;
	}

	/**
	 * Returns list of all units in database
	 * 
	 * @return List of all units
	 */
	public ArrayList<String> getUnits() {
		ArrayList<String> result = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context.getResources()
				.openRawResource(R.raw.get_units)), null);
		if (c.moveToFirst()) {
			do {
				result.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		db.close();

		return result;
	}

	// ************************************************
	// ********** section of insert and update things ***************
	// ************************************************
	/** Insert document to db */
	private long insertDocument(SQLiteDatabase db, int docType, String date,
			String remarks, String number) {
		ContentValues cv = new ContentValues();
		cv.put(DOCUMENTS_NUMBER, number);
		cv.put(DOCUMENTS_DATE, date);
		cv.put(DOCUMENTS_REMARKS, remarks);
		cv.put(DOCUMENTS_DOCUMENT_TYPE, docType);
		return db.insert(DOCUMENTS_TABLE_NAME, null, cv);
	}

	/**
	 * Insert document to database
	 * 
	 * @param docType
	 *            type of document in inserted record
	 * @param date
	 *            date of document in inserted record
	 * @param remarks
	 *            remarks of document in inserted record
	 * @param number
	 *            number of document in inserted record
	 * @return document id
	 */
	public long insertDocument(int docType, String date, String remarks,
			String number) {
		SQLiteDatabase db = getWritableDatabase();
		return insertDocument(db, docType, date, remarks, number);
	}

	/**
	 * Insert relation between input and output document elements
	 * 
	 * @param idIn
	 *            id of input document element
	 * @param idOut
	 *            id of output document element
	 * @param quantity
	 *            quantity taken from input element
	 * @return relation id
	 */
	private long insertRelInOut(long idIn, long idOut, double quantity,
			SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put(RELATION_IN_OUT_ID_IN, idIn);
		cv.put(RELATION_IN_OUT_ID_OUT, idOut);
		cv.put(RELATION_IN_OUT_QUANTITY, quantity);
		return db.insert(RELATION_IN_OUT_TABLE_NAME, null, cv);
	}

	private long insertItem(SQLiteDatabase db, Item item) {
		Cursor c = db
				.rawQuery(
						SqlReader
								.getSqlFromFile(context.getResources()
										.openRawResource(R.raw.get_unit_id)),
						new String[] { item.getUnit() });
		long unitId = -1;
		if (c.moveToFirst()) {
			unitId = c.getLong(0);
		}
		// A unit name not yet in Units is added first. The item then gets a real unit id unless
		// that insert returns -1.
		if (unitId == -1) {
			// The public insertUnit opens the helper's writable database, the same instance as db,
			// so the insert joins any transaction open on it.
			unitId = insertUnit(item.getUnit());
		}
		ContentValues cv = new ContentValues();
		cv.put(ITEMS_BARCODE, item.getBarcode());
		cv.put(ITEMS_NAME, item.getName());
		cv.put(ITEMS_REMARKS, "");
		cv.put(ITEMS_UNIT_ID, unitId);
		cv.put(ITEMS_PHOTO_PATH, item.getImagePath());
		c.close();
		long id = db.insert(ITEMS_TABLE_NAME, null, cv);
		return id;
	}

	/**
	 * Insert item to database
	 * 
	 * @param item
	 *            item fields
	 * @return inserted item id
	 */
	public long insertItem(Item item) {
		SQLiteDatabase db = getWritableDatabase();
		long id = insertItem(db, item);
		db.close();
		return id;
	}

	/**
	 * Return all items which barcode is like barcode
	 * 
	 * @param barcode
	 *            expected barcode
	 * @return all items with barcode looks like expected
	 */
	public ArrayList<Item> getItemsWithBarcode(String barcode,
			String currentDate) {
		ArrayList<Item> items = new ArrayList<Item>();
		// A null or empty barcode returns an empty list without touching the database.
		if (barcode != null && barcode.length() > 0) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor c = db.rawQuery(SqlReader.getSqlFromFile(context
					.getResources().openRawResource(R.raw.items_with_code)),
					new String[] { barcode, currentDate, currentDate });
			if (c.moveToFirst()) {
				do {
					items.add(getItemWithBarcodeFromCursor(c, db));
				} while (c.moveToNext());
			}
			db.close();
			c.close();
		}
		return items;
	}

	private Item getItemWithBarcodeFromCursor(Cursor c, SQLiteDatabase db) {
		long id = c.getLong(ItemsFields.ID.value);
		String name = c.getString(ItemsFields.NAME.value);
		String barcode = c.getString(ItemsFields.BARCODE.value);
		String unit = c.getString(ItemsFields.UNIT.value);
		double price = c.getDouble(ItemsFields.PRICE.value);
		return new Item(id, name, barcode, unit, 0, price, null);
	}

	private Item getItemFromCursor(Cursor c, SQLiteDatabase db) {
		long id = c.getLong(ItemsFields.ID.value);
		String name = c.getString(ItemsFields.NAME.value);
		String barcode = c.getString(ItemsFields.BARCODE.value);
		String unit = c.getString(ItemsFields.UNIT.value);
		return new Item(id, name, barcode, unit, 0, 0, null);
	}

	private Item getSimpleItemValuesFromCursor(Cursor c, SQLiteDatabase db) {
		// new_elements column order is 0 id, 1 quantity, 2 value, 3 barcode, 4 name. The unit is
		// left empty.
		long id = c.getLong(0);
		double quantity = c.getDouble(1);
		double value = c.getDouble(2);
		String name = c.getString(4);
		String barcode = c.getString(3);
		return new Item(id, name, barcode, "", quantity, value, null);
	}

	private Item getSimpleItemFromCursor(Cursor c, SQLiteDatabase db) {
		long id = c.getLong(ItemsFields.ID.value);
		String name = c.getString(ItemsFields.NAME.value);
		String barcode = c.getString(ItemsFields.BARCODE.value);
		return new Item(id, name, barcode, null, 0, 0, null);
	}

	private Document getSimpleDocumentFromCursor(Cursor c, SQLiteDatabase db) {
		String nr = c.getString(DocumentFields.NR.value);
		String date = c.getString(DocumentFields.DATE.value);
		String remarks = c.getString(DocumentFields.REMARKS.value);
		long id = c.getLong(DocumentFields.ID.value);
		int type = c.getInt(DocumentFields.TYPE.value);

		return new Document(nr, remarks, DateParser.parseDateFromDbFormat(date),
				id, type);
	}

	public long insertDocumentElement(long docId, Item item, long itemId) {

		SQLiteDatabase db = getWritableDatabase();
		return insertDocumentElement(docId, item, itemId, db);
	}

	/**
	 * Insert items (given by item list) to the document (docId)
	 * 
	 * @param docId
	 * @param items
	 */
	public void insertDocumentElements(long docId, ArrayList<Item> items) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// Each item is stored under its own id and quantity, all in one transaction.
		for (Item i : items) {
			insertDocumentElement(docId, i, i.getId(), db);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();

	}

	/**
	 * Insert document element (item + relation to document) to database.
	 * 
	 * @param docId
	 *            document containing item
	 * @param item
	 *            item in document element
	 * @param itemId
	 *            id of item in database
	 * @return document element id
	 */
	private long insertDocumentElement(long docId, Item item, long itemId,
			SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put(DOCUMENT_ELEMENTS_ID_DOCUMENT, docId);
		cv.put(DOCUMENT_ELEMENTS_ID_ITEM, itemId);
		cv.put(DOCUMENT_ELEMENTS_QUANTITY, item.getQuantity());
		// The unit price is derived from the item's total value. Example: a value of 12.5 for
		// quantity 5 stores 2.5. This is double division, so quantity 0 gives Infinity, or NaN
		// when the value is also 0.
		cv.put(DOCUMENT_ELEMENTS_UNIT_PRICE, item.getValue()
				/ item.getQuantity());
		long id = db.insert(DOCUMENT_ELEMENTS_TABLE_NAME, null, cv);
		return id;
	}

	public void deleteItems(ArrayList<Long> itemsToRemove) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (Long id : itemsToRemove) {
			String[] queryArgs = { id + "" };
			// Each item's elements are deleted before the item, all in one transaction.
			// RelationInOut rows pointing at those elements are left as they are.
			db.delete(DOCUMENT_ELEMENTS_TABLE_NAME, DOCUMENT_ELEMENTS_ID_ITEM
					+ "=?", queryArgs);
			db.delete(ITEMS_TABLE_NAME, ITEMS_ID + "=?", queryArgs);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	public void deleteDocument(Long docId) {

		SQLiteDatabase db = getWritableDatabase();

		String[] queryArgs = { docId + "" };
		// There is no transaction here; the document and its elements go in two separate
		// statements. Relations are left as they are.
		db.delete(DOCUMENTS_TABLE_NAME, DOCUMENTS_ID + "=?", queryArgs);
		db.delete(DOCUMENT_ELEMENTS_TABLE_NAME, DOCUMENT_ELEMENTS_ID_DOCUMENT
				+ "=?", queryArgs);

		db.close();
	}

	/**
	 * Return external storage path if readable, otherwise root directory path
	 * 
	 * @return
	 */
	public String getDefaultInitFilePath() {
		// Falls back to the system root directory when external storage cannot be read.
		File sdCard = Environment.getExternalStorageDirectory();
		String path;
		if (sdCard.canRead())
			path = sdCard.getAbsolutePath();
		else
			path = Environment.getRootDirectory().getAbsolutePath();
		return path;
	}

	/**
	 * Indexes must match the column order of stoc_value, stoc_value_with_unfinished,
	 * stock_value_of_item and get_document_elements_from_document. PHOTO at 6 means each must
	 * return at least seven columns.
	 */
	private enum StockFields {
		ID(0), NAME(1), BARCODE(2), UNIT(3), STOCK(4), VALUE(5), PHOTO(6);
		protected int value;

		private StockFields(int num) {
			value = num;
		}
	}

	/**
	 * Follows the column order of item_history. ID at 0 is never read.
	 */
	private enum HistoryItemFields {
		ID(0), DATE(1), NUMBER(2), QUANTITY(3), PRICE(4), DOC_TYPE(5);
		protected int value;

		private HistoryItemFields(int num) {
			value = num;
		}
	}

	/**
	 * Follows the column order of get_item, items_with_code and get_items. PRICE is read only when
	 * building items from items_with_code.
	 */
	private enum ItemsFields {
		ID(0), NAME(1), BARCODE(2), UNIT(3), PRICE(4);
		protected int value;

		private ItemsFields(int num) {
			value = num;
		}
	}

	/**
	 * Follows the column order of get_documents and get_document. The id is the fourth column, not
	 * the first.
	 */
	private enum DocumentFields {
		NR(0), DATE(1), REMARKS(2), ID(3), TYPE(4);
		protected int value;

		private DocumentFields(int num) {
			value = num;
		}
	}

	/**
	 * Follows the column order of document_element_added.
	 */
	private enum DocElementFields {
		ID(0), QUANTITY(1);
		protected int value;

		private DocElementFields(int num) {
			value = num;
		}
	}

	private class DocumentElement {
		protected long id;
		protected double quantity;
	}

	// *************************************************************************
	// *************************************************************************
	// *************************************************************************
	/**
	 * Import section
	 */
	private class DialogHolder {

		public AlertDialog dialog;

	}

	private AlertDialog showLoadingDialog() {
		final DialogHolder holder = new DialogHolder();
		Runnable runnable = new Runnable() {
			public void run() {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						LayoutInflater inflater = ((Activity) context)
								.getLayoutInflater();
						View dialoglayout = inflater.inflate(
								R.layout.loading_data_progress_bar, null);

						AlertDialog alert = new AlertDialog.Builder(context)
								.setView(dialoglayout).create();
						alert.show();
						holder.dialog = alert;
					}
				});
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
		return holder.dialog;

	}

	/**
	 * Insert all items from importResult which doesn't exists in db (based on
	 * barcode) to database
	 * 
	 * @param importResult
	 *            result of file import
	 */
	public void insertItems(ImportResult importResult) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		// The barcode check runs on the same connection inside the transaction. An item inserted
		// earlier in this loop is found again, so a barcode repeated in one import is added only
		// once. The MainActivity counters only ever go up here.
		for (Item i : importResult.getImportedItems()) {
			Item item = getItem(db, i.getBarcode());
			// if not exists add to database
			if (item == null) {
				insertItem(db, i);
				MainActivity.importedNr++;
			} else {
				MainActivity.alreadyExNr++;
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	/**
	 * Insert result of import (all document elements in importResult) to
	 * database and document to database
	 * 
	 * @param docType
	 *            document type of inserted document
	 * @param date
	 *            date of inserted document
	 * @param importResult
	 *            result of import
	 * @param number
	 *            document number
	 */
	public void insertDocumentElements(int docType, String dateFull, Date date,
			ImportResult importResult, String number) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		long docId = insertDocument(db, docType, dateFull,
				"import_" + DateParser.parseDateToDisplayFormat(date), number);
		// importConflicts later adds its elements to this document through
		// MainActivity.importDocId.
		MainActivity.importDocId = docId;
		for (Item i : importResult.getImportedItems()) {
			long itemId;
			Item item = getItem(db, i.getBarcode());
			if (item == null) {
				itemId = insertItem(db, i);
			} else {
				itemId = item.getId();
			}
			// An element is added only for a new item or for a stored item whose name and unit
			// match. Otherwise the imported and the stored item are appended to itemsWithConflicts
			// and itemsExisting at the same index. makeImportItem depends on these two lists
			// staying parallel.
			if (item == null
					|| (item.getName().equals(i.getName()) && item.getUnit()
							.equals(i.getUnit()))) {
				insertDocumentElement(docId, i, itemId, db);
				MainActivity.importedNr++;
			} else {
				MainActivity.itemsWithConflicts.add(i);
				MainActivity.itemsExisting.add(item);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	private Item makeImportItem(int i) {

		// The conflicting item keeps its imported quantity, value and barcode. It takes id, name,
		// unit and unit id from the stored item at the same index.
		Item item = MainActivity.itemsWithConflicts.get(i);
		item.setId(MainActivity.itemsExisting.get(i).getId());
		item.setName(MainActivity.itemsExisting.get(i).getName());
		item.setUnit(MainActivity.itemsExisting.get(i).getUnit());
		item.setUnitId(MainActivity.itemsExisting.get(i).getUnitId());

		return item;
	}

	/**
	 * Import all kept conflicts to database
	 * 
	 * @param startIndex
	 */
	public void importConflicts(int startIndex) {

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		// Entries before startIndex are not imported. Every entry from startIndex to the end is
		// added to the document in importDocId.
		for (int i = startIndex; i < MainActivity.itemsWithConflicts.size(); i++) {
			Item item = makeImportItem(i);
			insertDocumentElement(MainActivity.importDocId, item, item.getId(),
					db);
			MainActivity.importedNr++;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}

	// *************************************************************************
	// Units table
	public static final String UNITS_TABLE_NAME = "Units";
	private static final String UNITS_ID = "IDUnit";
	private static final String UNITS_NAME = "UnitName";

	private static final String UNITS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ UNITS_TABLE_NAME
			+ " ("
			+ UNITS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UNITS_NAME
			+ " TEXT);";
	// Items table

	public static final String ITEMS_TABLE_NAME = "Items";
	private static final String ITEMS_ID = "IdItem";
	private static final String ITEMS_NAME = "ItemName";
	private static final String ITEMS_BARCODE = "BarCode";
	private static final String ITEMS_UNIT_ID = "UnitID";
	private static final String ITEMS_REMARKS = "Remarks";
	private static final String ITEMS_PHOTO_PATH = "Photo";

	private static final String ITEMS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ ITEMS_TABLE_NAME
			+ " ("
			+ ITEMS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ ITEMS_NAME
			+ " TEXT, "
			+ ITEMS_BARCODE
			+ " TEXT, "
			+ ITEMS_UNIT_ID
			+ " INTEGER, "
			+ ITEMS_REMARKS
			+ " TEXT, "
			+ ITEMS_PHOTO_PATH
			+ " TEXT, "
			+ "FOREIGN KEY ("
			+ ITEMS_UNIT_ID
			+ ") REFERENCES "
			+ UNITS_TABLE_NAME
			+ " (" + UNITS_ID + "));";

	// Document types
	public static final String DOCUMENT_TYPE_TABLE_NAME = "DocumentTypes";
	private static final String DOCUMENT_TYPE_ID = "IDDocumentType";
	private static final String DOCUMENT_TYPE_NAME = "DocumentTypeName";
	private static final String DOCUMENT_TYPE_OPERATOR = "Operator";

	private static final String DOCUMENT_TYPE_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DOCUMENT_TYPE_TABLE_NAME
			+ " ("
			+ DOCUMENT_TYPE_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DOCUMENT_TYPE_NAME
			+ " TEXT, " + DOCUMENT_TYPE_OPERATOR + " INTEGER);";

	// Documents table
	public static final String DOCUMENTS_TABLE_NAME = "Documents";
	private static final String DOCUMENTS_ID = "IdDocument";
	private static final String DOCUMENTS_DOCUMENT_TYPE = "IdDocumentType";
	private static final String DOCUMENTS_DATE = "Date";
	private static final String DOCUMENTS_NUMBER = "Number";
	private static final String DOCUMENTS_REMARKS = "Remarks";
	/**
	 * Number is declared INTEGER but written as text. By SQLite type affinity, numeric-looking
	 * strings are stored as integers and all others as text.
	 */
	private static final String DOCUMENTS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DOCUMENTS_TABLE_NAME
			+ " ("
			+ DOCUMENTS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DOCUMENTS_DOCUMENT_TYPE
			+ " INTEGER, "
			+ DOCUMENTS_DATE
			+ " TEXT, "
			+ DOCUMENTS_NUMBER
			+ " INTEGER, "
			+ DOCUMENTS_REMARKS
			+ " TEXT, "
			+ "FOREIGN KEY ("
			+ DOCUMENTS_DOCUMENT_TYPE
			+ ") REFERENCES "
			+ DOCUMENT_TYPE_TABLE_NAME
			+ " (" + DOCUMENT_TYPE_ID + "));";

	// Document Element table

	public static final String DOCUMENT_ELEMENTS_TABLE_NAME = "DocumentElements";
	private static final String DOCUMENT_ELEMENTS_ID = "IdDocumentElement";
	private static final String DOCUMENT_ELEMENTS_ID_DOCUMENT = "IdDocument";
	private static final String DOCUMENT_ELEMENTS_ID_ITEM = "IdItem";
	private static final String DOCUMENT_ELEMENTS_QUANTITY = "Quantity";
	private static final String DOCUMENT_ELEMENTS_UNIT_PRICE = "UnitPrice";
	private static final String DOCUMENT_ELEMENTS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ DOCUMENT_ELEMENTS_TABLE_NAME
			+ " ("
			+ DOCUMENT_ELEMENTS_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DOCUMENT_ELEMENTS_ID_DOCUMENT
			+ " INTEGER, "
			+ DOCUMENT_ELEMENTS_ID_ITEM
			+ " INTEGER, "
			+ DOCUMENT_ELEMENTS_QUANTITY
			+ " REAL, "
			+ DOCUMENT_ELEMENTS_UNIT_PRICE
			+ " REAL, "
			+ "FOREIGN KEY ("
			+ DOCUMENT_ELEMENTS_ID_DOCUMENT
			+ ") REFERENCES "
			+ DOCUMENTS_TABLE_NAME
			+ " ("
			+ DOCUMENTS_ID
			+ "), "
			+ "FOREIGN KEY ("
			+ DOCUMENT_ELEMENTS_ID_ITEM
			+ ") REFERENCES "
			+ ITEMS_TABLE_NAME
			+ " ("
			+ ITEMS_ID
			+ "));";

	// Relations between document's elements
	public static final String RELATION_IN_OUT_TABLE_NAME = "RelationInOut";
	private static final String RELATION_IN_OUT_ID = "IDRelationInOut";
	private static final String RELATION_IN_OUT_ID_IN = "IDIn";
	private static final String RELATION_IN_OUT_ID_OUT = "IDOut";
	private static final String RELATION_IN_OUT_QUANTITY = "Quantity";
	private static final String RELATION_IN_OUT_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ RELATION_IN_OUT_TABLE_NAME
			+ " ("
			+ RELATION_IN_OUT_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ RELATION_IN_OUT_ID_IN
			+ " INTEGER, "
			+ RELATION_IN_OUT_ID_OUT
			+ " INTEGER, "
			+ RELATION_IN_OUT_QUANTITY
			+ " REAL, "
			+ "FOREIGN KEY ("
			+ RELATION_IN_OUT_ID_IN
			+ ") REFERENCES "
			+ DOCUMENT_ELEMENTS_TABLE_NAME
			+ " ("
			+ DOCUMENT_ELEMENTS_ID
			+ "), "
			+ "FOREIGN KEY ("
			+ RELATION_IN_OUT_ID_OUT
			+ ") REFERENCES "
			+ DOCUMENT_ELEMENTS_TABLE_NAME
			+ " ("
			+ DOCUMENT_ELEMENTS_ID
			+ ")); ";

	// Document settings
	public static final String SETTINGS_TABLE_NAME = "Settings";
	private static final String SETTINGS_ID = "IDSettings";
	private static final String SETTING_UNITS_TYPES = "SettingsUnitsTypes";
	private static final String SETTINGS_VALUE = "SettingsValue";

	/**
	 * These ids are stored in the database, so renumbering one leaves its existing row unread.
	 */
	private static final int SETTINGS_INCLUDE_PRICE = 1;
	private static final int SETTINGS_NO_SCAN_MODE = 2;
	private static final int SETTINGS_DEFAULT_FILE_PATH = 3;
	private static final int SETTINGS_MAIL = 4;
	private static final int SETTINGS_DOC_UNFINISHED = 5;
	private static final int SETTINGS_REM_UNFINISHED = 6;
	private static final int SETTINGS_QR_CODE = 7;
	private static final int SETTINGS_DATAMATRIX = 8;
	private static final int SETTINGS_UPCE = 9;
	private static final int SETTINGS_UPCA = 10;
	private static final int SETTINGS_EAN8 = 11;
	private static final int SETTINGS_EAN13 = 12;
	private static final int SETTINGS_CODE128 = 13;
	private static final int SETTINGS_CODE39 = 14;
	private static final int SETTINGS_ITF = 15;
	private static final int SETTINGS_PDF417 = 16;
	private static final int SETTINGS_FULL = 17;
	private static final int SETTINGS_AUTO_SCAN = 18;
	private static final int SETTINGS_COUNT_ON_REMOVE = 19;
	private static final int SETTINGS_CODE93 = 20;

	/**
	 * IDSettings has no AUTOINCREMENT; its ids are the fixed SETTINGS_* constants.
	 * SettingsUnitsTypes holds the type tag.
	 */
	private static final String SETTINGS_TABLE_NAME_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ SETTINGS_TABLE_NAME
			+ " ("
			+ SETTINGS_ID
			+ " INTEGER PRIMARY KEY, "
			+ SETTING_UNITS_TYPES
			+ " TEXT, "
			+ SETTINGS_VALUE + " TEXT);";
	/**
	 * Run by onUpgrade. It adds the same column ITEMS_TABLE_NAME_CREATE declares.
	 */
	private static final String UPDATE_ITEMS_ADD_PHOTO = "ALTER TABLE "
			+ ITEMS_TABLE_NAME + " ADD " + ITEMS_PHOTO_PATH
			+ " TEXT";

	// Value types
	private static final String STRING_TYPE = "String";
	/**
	 * These tags, like STRING_TYPE above, are stored in every settings row and matched in
	 * getSetting. Changing one makes existing rows read as null.
	 */
	private static final String INTEGER_TYPE = "Integer";
	private static final String LONG_TYPE = "Long";
	private static final String BOOLEAN_TYPE = "Boolean";
	private static final String DOUBLE_TYPE = "Double";
}
