/*
 * Runs the barcode-scanning screen for one warehouse document: an inventory, an acquisition or a
 * release. The parent capture activity decodes barcodes, and handleDecode decides whether a decode
 * may pass. A passing decode opens a NewDocumentElementDialog built from the barcode, the document
 * id, type and date, and snapshots from StockControl. The dialog and the ConfirmationDialog call
 * back into this activity, which either resumes scanning through startNextScan or ends the
 * document. Ending an inventory goes through a chain of confirmation codes handled by the
 * onXButtonClicked methods. Other ways of ending, and ending other document types, clear the
 * unfinished-document marker in Database with updateUnfinishedDoc(-1).
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.zxing.Result;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.AskDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NewDocumentElementDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.NotUsedElementsDialogFragment;
import com.telbenor.lomag.warehousemanagement.utils.DialogUtils;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.telbenor.lomag.warehousemanagement.utils.StockControl;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jim.h.common.android.lib.zxing.CaptureActivity;
import jim.h.common.android.lib.zxing.camera.CameraManager;

/**
 * Implements the listener interfaces of the four dialogs it opens, so each dialog reports its
 * button presses and its own creation back to this activity.
 */
public class ScanningActivity extends CaptureActivity implements
		NewDocumentElementDialog.NewDocumentElementDialogListener, ConfirmationDialog.OnButtonClicked,
		NotUsedElementsDialogFragment.NotUsedElementsListener, AskDialog.OnQuestionAnswerd {

	/**
	 * Holds one of the TYPE_ constants read from the intent. When the extra is missing it is 0:
	 * initActionBar then sets no title, and every inventory-only branch is skipped.
	 */
	private int type;

	public static final int TYPE_INVENTARIZATION = 1;
	public static final int TYPE_AQUIRE = 2;
	public static final int TYPE_RELEASE = 3;

	private String date;
	/**
	 * Stays -1 when the intent carries no document id.
	 */
	private long documentId = -1;
	/**
	 * Filled from the static MainActivity.ActivityPassData.stock field, not from the intent, so
	 * the caller must set that field before starting this activity.
	 */
	private ArrayList<Item> initStock;

	/**
	 * These keys are used both for this activity's intent extras and for the argument bundle
	 * handed to NewDocumentElementDialog.
	 */
	public static final String DOCUMENT_TYPE_TAG = "doc_type";
	public static final String DOCUMENT_TAG = "docId";
	public static final String DATE_TAG = "date";
	public static final String NEW_ITEM_MODE = "new_item_mode";
	public static final String NEW_EL_TAG = "new_el";
	public static final String STOCK_ID = "stock";
	public static final String STOCK_EXTRA_ID = "stock_ex";

	/**
	 * Holds the item waiting for the TYPE_EXISTING_NAME confirmation, between itemWithSameName and
	 * onFirstButtonClicked.
	 */
	private Item itemToSave;

	private HashMap<String, Item> newElements;

	/**
	 * Set only from a non-null decode result, so calls to handleDecode(null, null) reuse the
	 * previous code. The keyboard path clears it first so that the dialog opens without a code.
	 */
	private String lastBarcode;

	Camera.Parameters params;
	Camera camera;
	/**
	 * isFlashOn tracks the torch state actually applied to the camera. shouldFlashBeOn records the
	 * user's choice, so that startNextScan can turn the torch back on after handleDecode turned it
	 * off.
	 */
	private boolean isFlashOn;
	private boolean shouldFlashBeOn = false;
	private boolean hasFlash;

	/**
	 * Set after a successful search result; onPostResume then lets one decode through handleDecode
	 * to reopen the dialog.
	 */
	private boolean isNewEl = false;

	private Handler handler;
	private boolean forceClose = false;

	private boolean fromKeyboard = false;

	/**
	 * When true, the activity only returns the scanned text to its caller and never opens the
	 * element dialog.
	 */
	private boolean newItemMode = false;

	private StockControl stockControl;
	private boolean autoScan = true;

	/**
	 * Stays null until the dialog reports itself through onCreate(NewDocumentElementDialog).
	 * Methods that call into it depend on that callback having run.
	 */
	private NewDocumentElementDialog newDocElFragment;

	NotUsedElementsDialogFragment notUsedDialog;

	private Item currentItem;

	private boolean isAddItem = false;

	/**
	 * The manual-mode gate: set by the start button, or kept set in auto-scan mode. Each accepted
	 * decode resets it.
	 */
	private boolean isScanningAllowed = false;

	/**
	 * Used only for release documents: one merged entry per barcode, shared with the element
	 * dialog as the same map instance.
	 */
	private HashMap<String, Item> removedItems = new HashMap<String, Item>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Routes uncaught exceptions on every thread to UnCaughtException for the rest of the
		// process.
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
		Database db = new Database(this);
		// The persisted scan mode is read before the UI is set up, so the start button can be
		// hidden below.
		autoScan = db.isAutoScanMode();
		db.close();

		type = getIntent().getIntExtra(DOCUMENT_TYPE_TAG, 0);
		documentId = getIntent().getLongExtra(DOCUMENT_TAG, -1);
		date = getIntent().getStringExtra(DATE_TAG);
		initStock = MainActivity.ActivityPassData.stock;
		newItemMode = getIntent().getBooleanExtra(NEW_ITEM_MODE, false);
		MapItemParcel mapParcel = getIntent().getParcelableExtra(
				NEW_EL_TAG);

		handler = new Handler();

		statusView.setText(R.string.scan_info);
		hasFlash = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		initActionBar();
		// A parcelled element map resumes a document with its already-scanned elements. Without
		// it, StockControl starts from the date and the initial stock.
		if (mapParcel != null) {
			stockControl = new StockControl(this, documentId, initStock,
					mapParcel.getMap());
		} else {
			stockControl = new StockControl(this, date, documentId, initStock);
		}

		startScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isScanningAllowed = true;
			}
		});
		// In auto-scan mode the gate starts open and the start button is not needed.
		if (autoScan) {
			isScanningAllowed = true;
			startScan.setVisibility(View.GONE);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		switch (type) {
		case TYPE_INVENTARIZATION:
			actionBar.setTitle(getResources().getString(
					R.string.inventarization_title));
			break;
		case TYPE_AQUIRE:
			actionBar.setTitle(getResources()
					.getString(R.string.aquire_title));
			break;

		case TYPE_RELEASE:
			actionBar.setTitle(getResources()
					.getString(R.string.release_title));
			break;
		}
	}

	@Override
	protected void resetStatusView() {
		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// A decode passes if any one of the four flags is set. All four are cleared together, so
		// one permission admits exactly one decode. Any other decode is dropped and scanning
		// restarts.
		if (isScanningAllowed || fromKeyboard || isNewEl || isAddItem) {
			fromKeyboard = false;
			isScanningAllowed = false;
			isNewEl = false;
			isAddItem = false;
		} else {
			startNextScan();
			return;
		}
		super.handleDecode(rawResult, barcode);

		// The barcode text goes back to the caller as the NEW_ITEM_MODE extra, and the
		// unfinished-document marker is cleared. The keyboard menu item is hidden in this mode.
		if (newItemMode) {
			Intent i = new Intent();
			i.putExtra(NEW_ITEM_MODE, rawResult.getText());
			setResult(RESULT_OK, i);
			finish();

			Database db = new Database(this);
			db.updateUnfinishedDoc(-1);
			db.close();
		} else {
			// The torch goes off while the dialog is shown. shouldFlashBeOn is left untouched, so
			// the next scan can restore it.
			turnOffFlash();

			if (rawResult != null) {
				lastBarcode = rawResult.getText();
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			Bundle arguments = new Bundle();
			if (lastBarcode != null) {
				String afterScan = String.format(getResources().getString(
						R.string.after_scan_info), lastBarcode);
				statusView.setText(afterScan);
			}

			NewDocumentElementDialog docElDialog;

			docElDialog = new NewDocumentElementDialog();
			

			arguments.putString("code", lastBarcode);
			arguments.putLong(DOCUMENT_TAG, documentId);
			arguments.putInt(DOCUMENT_TYPE_TAG, type);
			arguments.putString(DATE_TAG, date);
			// The old stock goes both into the dialog arguments and into the static pass-data
			// field.
			arguments.putParcelableArrayList(STOCK_ID, stockControl.getOldStock());
			MainActivity.ActivityPassData.stock = stockControl.getOldStock();
			arguments.putParcelable("stock_new", new MapItemParcel(stockControl.getNewStock()));
			arguments.putBoolean("fullsc", false);
			if (currentItem != null) {
				arguments.putParcelable(Item.class.getName(), currentItem);
			}
			// An item from the add button or from a search is handed to exactly one dialog and
			// then dropped.
			currentItem = null;

			docElDialog.setArguments(arguments);

			docElDialog.show(fragmentManager, "dialog");
		}
	}

	public void startNextScan() {
		// Posted so it runs on the main thread after the dialog callback returns. In auto-scan mode
		// it reopens the gate; in manual mode only the start button does. It restores the torch
		// when the user had it on, since handleDecode turns it off.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (autoScan) {
					isScanningAllowed = true;
				}
				if (shouldFlashBeOn) {
					if (hasFlash) {
						turnOnFlash();
					}
				}
				new Date();
				startNewscan();
				statusView.setText(R.string.scan_info);
			}
		});
	}

	@Override
	public void onNewDocumentElementDialogPositiveClick() {
		// Keep scanning

		startNextScan();
	}

	@Override
	public void onNewDocumentElementDialogNegativeClick() {
		// End scanning
		if (type == TYPE_INVENTARIZATION) {
			// countItemsNotUsed returns how many stock items were not scanned; a positive count asks
			// how to handle them, zero goes straight to the finish question.
			int notUsedElements = stockControl.countItemsNotUsed();
			if (notUsedElements > 0) {
				showConfDialog(ConfirmationDialog.TYPE_INV_Q, notUsedElements);
			} else {
				showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
			}
		} else {
			// For non-inventory documents, ownOnBackPressed marks the document finished and closes
			// it. forceClose makes onDialogDestroyed finish as well, in case the dialog outlives
			// that call.
			finishActivity();
			ownOnBackPressed();
			forceClose = true;
			Database db = new Database(this);
			db.updateUnfinishedDoc(-1);
			db.close();
		}
	}

	@Override
	public void onNewDocumentElementBackButtonClicked() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();

		// The menu variant depends on whether the device reports a camera flash.
		if (hasFlash) {
			inflater.inflate(R.menu.scan_menu, menu);
		} else {
			inflater.inflate(R.menu.scan_menu_without_flash, menu);
		}

		if (newItemMode) {
			menu.findItem(R.id.action_keyboard).setVisible(false);
		}

		MenuItem item = menu.findItem(R.id.action_auto_scan);
		// The icon from the menu resource is kept in auto mode and replaced only in manual mode.
		if (!autoScan) {
			item.setIcon(R.drawable.ic_manual_scan);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_keyboard) {
			// The keyboard path clears the previous code, and fromKeyboard lets the null decode
			// through the gate, so the dialog opens empty for typed entry.
			lastBarcode = null;

			fromKeyboard = true;
			handleDecode(null, null);
		} else if (item.getItemId() == R.id.action_flash) {
			// The stored choice becomes the opposite of the current torch state. For example, with
			// the torch on it becomes false and the off branch runs. The choice is recorded even
			// on devices without a flash.
			shouldFlashBeOn = isFlashOn ? false : true;
			if (hasFlash) {
				if (isFlashOn) {
					item.setIcon(R.drawable.ic_flash_out);
					turnOffFlash();
				} else {
					item.setIcon(R.drawable.ic_flash);
					turnOnFlash();
				}
			}

		} else if (item.getItemId() == R.id.action_auto_scan) {
			// The persisted mode is flipped, and the field takes the new value. The local variable
			// holds the old value and shadows the field.
			Database db = new Database(this);
			boolean autoScan = db.isAutoScanMode();
			db.updateIsAutoScanMode(!autoScan);
			db.close();
			this.autoScan = !autoScan;

			// Switching to auto opens the gate at once. Switching to manual closes it until the
			// start button is pressed.
			if (this.autoScan) {
				startScan.setVisibility(View.GONE);
				isScanningAllowed = true;
				item.setIcon(R.drawable.ic_auto_scan);
			} else {
				startScan.setVisibility(View.VISIBLE);
				isScanningAllowed = false;
				item.setIcon(R.drawable.ic_manual_scan);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	private void getCamera() {
		if (camera == null) {
			try {
				camera = CameraManager.get().getCamera();
				if (camera == null) {
					throw new RuntimeException();
				}
			} catch (RuntimeException e) {
				Log.e("Camera Error. Failed to Open. Error: ", e.getMessage());
			}
		}
	}

	/**
	 * Retries setting the torch mode, swallowing every exception. Once the counter passes 100,
	 * success is set before the attempt, so the 101st pass is the last. isFlashOn becomes true
	 * only when setParameters returns normally.
	 */
	private void turnOnFlash() {
		if (!isFlashOn) {
			camera = CameraManager.get().getCamera();
			int triesCounter = 0;
			boolean success = false;
			while (!success) {
				triesCounter++;
				if (triesCounter > 100) {
					success = true;
				}
				try {
					params = camera.getParameters();
					if (camera == null || params == null) {
						return;
					}
					// Cameras that report no flash mode get their parameters written back
					// unchanged, yet the torch is still counted as on.
					if (params.getFlashMode() != null) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					}
					camera.setParameters(params);
					isFlashOn = true;
					success = true;
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Mirrors turnOnFlash, with the same 101-pass limit, but sets FLASH_MODE_OFF and clears
	 * isFlashOn.
	 */
	private void turnOffFlash() {
		if (isFlashOn) {
			camera = CameraManager.get().getCamera();
			int triesCounter = 0;
			boolean success = false;
			while (!success) {
				triesCounter++;
				if (triesCounter > 100) {
					success = true;
				}
				try {
					params = camera.getParameters();
					if (camera == null || params == null) {
						return;
					}
					if (params.getFlashMode() != null) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					}
					camera.setParameters(params);
					isFlashOn = false;
					success = true;
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * type picks the dialog variant, and the same code comes back to the onXButtonClicked
	 * handlers; miss is the count of unused elements, used with TYPE_INV_Q.
	 */
	private void showConfDialog(int type, int miss) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		ConfirmationDialog confirmationDialog = new ConfirmationDialog();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putInt("miss", miss);

		confirmationDialog.setArguments(b);

		confirmationDialog.show(fragmentManager, "dialog");
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		// The action-bar Up button takes the same path as hardware back. Returning null gives the
		// support library no parent intent to navigate to.
		ownOnBackPressed();
		return null;
	}

	@Override
	public void onFirstButtonClicked(int type) {
		// On the not-used-items question, the first button lists the unscanned stock items in
		// NotUsedElementsDialogFragment.
		if (type == ConfirmationDialog.TYPE_INV_Q) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			notUsedDialog = new NotUsedElementsDialogFragment();
			Bundle b = new Bundle();
			b.putParcelableArrayList(NotUsedElementsDialogFragment.LIST_TAG,
					stockControl.getItemsNotUsed());

			notUsedDialog.setArguments(b);

			notUsedDialog.show(fragmentManager, "dialog");
		} else if (type == ConfirmationDialog.TYPE_INV_CONF) {
			// Confirming the inventory closes the scanner and opens the summary with the old stock
			// and the document id.
			finish();

			Intent i = new Intent(this, InventarisationSummaryActivity.class);
			i.putParcelableArrayListExtra("old", stockControl.getOldStock());
			i.putExtra(DOCUMENT_TAG, documentId);

			startActivity(i);

		} else if (type == ConfirmationDialog.TYPE_DOCUMENT_REMOVE) {
			// Discards the document and clears the unfinished-document marker.
			finish();
			Database db = new Database(this);
			db.deleteDocument(documentId);
			db.updateUnfinishedDoc(-1);
			db.close();
			db.close();
		} else if (type == 6) {
			// Code 6 is the one that toManyItems puts in its dialog. Its first button opens the
			// store URI with ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
			startActivity(intent);
		} else if (type == ConfirmationDialog.TYPE_EXISTING_NAME) {
			// This confirms saving an item whose name already exists; itemToSave was set in
			// itemWithSameName.
			newDocElFragment.saveItemWithSameName(itemToSave);
		}
	}

	@Override
	public void onSecondButtonClicked(int type) {
		if (type == ConfirmationDialog.TYPE_INV_Q) {
			// Add existing not used items to inventarization document
			// Add adequite number and then show inventarization summary
			// activity
			ProgressDialog progress = ProgressDialog.show(this, "", "", true);
			// addMissingItems runs on the main thread between showing and dismissing the progress
			// dialog. Then the inventory confirmation is asked.
			stockControl.addMissingItems();
			progress.dismiss();
			showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
		} else if (type == ConfirmationDialog.TYPE_INV_CONF) {
			// Declining the final inventory confirmation returns to scanning.
			startNextScan();
		}
	}

	@Override
	public void onThirdButtonClicked(int type) {
		if (type == ConfirmationDialog.TYPE_INV_Q) {
			ProgressDialog progress = ProgressDialog.show(this, "", "", true);
			// Same as the second button, but the missing items are added through
			// addMissingItemsWithZero.
			stockControl.addMissingItemsWithZero();
			progress.dismiss();
			showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
		}
	}

	private void setDocFinished() {
		Database db = new Database(this);
		db.updateUnfinishedDoc(-1);
		db.close();
	}

	/**
	 * Left empty so that the framework's default back action never runs. Hardware back is handled
	 * in onKeyDown, and Up is handled through getSupportParentActivityIntent.
	 */
	@Override
	public void onBackPressed() {
	}

	private void ownOnBackPressed() {
		turnOffFlash();

		// An inventory must be confirmed, by the not-used-elements
		// dialog when any are left, before it can close; other documents are marked finished and
		// closed.
		if (type == TYPE_INVENTARIZATION) {
			int notUsedElements = stockControl.countItemsNotUsed();
			if (notUsedElements > 0) {
				showConfDialog(ConfirmationDialog.TYPE_INV_Q, notUsedElements);
			} else {
				showConfDialog(ConfirmationDialog.TYPE_INV_CONF, 0);
			}
		} else {
			setDocFinished();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pressed = false;
		// Back is consumed here and routed to ownOnBackPressed. Every other key goes to the
		// parent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ownOnBackPressed();
			pressed = true;
		} else {
			pressed = super.onKeyDown(keyCode, event);
		}
		return pressed;
	}

	@Override
	public void savingNewItem(Item i) {
		// Every saved element is recorded in StockControl. Release documents also merge it into
		// removedItems by barcode.
		stockControl.rememberNewElement(i);
		if (type == TYPE_RELEASE) {
			Item it = removedItems.get(i.getBarcode());
			if (it != null) {
				// The merged value is a quantity-weighted average. For example, 2 at 10 plus 3 at
				// 20 gives (2*10+3*20)/(2+3) = 16, with quantity 5. The first item saved for a
				// barcode is stored as is, and later merges change that same object.
				it.setValue((it.getValue() * it.getQuantity() + i.getValue()
						* i.getQuantity())
						/ (it.getQuantity() + i.getQuantity()));
				it.setQuantity(it.getQuantity() + i.getQuantity());
			} else {
				removedItems.put(i.getBarcode(), i);
			}
			// This relies on newDocElFragment having been set by the dialog's onCreate callback.
			newDocElFragment.setRemovedItems(removedItems);
		}
	}

	@Override
	public void onAddButtonClick(Item i) {
		// The chosen item passes through the gate on the null decode and is handed to the next
		// dialog.
		currentItem = i;
		isAddItem = true;
		handleDecode(null, null);
	}

	@Override
	public void onFourthButtonClicked(int type) {
		// Ignores its argument and always asks for confirmation before the document is removed.
		showConfDialog(ConfirmationDialog.TYPE_DOCUMENT_REMOVE, 0);
	}

	@Override
	public void onFifthButtonClicked(int type) {
		// Finish scan
		Database db = new Database(this);
		// Records this document with updateUnfinishedRem before the unfinished-document marker is
		// cleared, then closes the scanner.
		db.updateUnfinishedRem(documentId);
		db.updateUnfinishedDoc(-1);
		db.close();
		finish();
	}

	@Override
	public void onCreate(NotUsedElementsDialogFragment dialog) {
		notUsedDialog = dialog;
	}

	@Override
	public void onSearchButtonClicked(HashMap<String, Item> stock) {
		Intent i = new Intent(this, StockActivity.class);
		// The stock list goes through a static field, not the intent; the request code is matched
		// in onActivityResult.
		StockActivity.stockForSearch = new ArrayList<Item>(stock.values());
		i.putExtra("search", true);
		// Uses the same request code as NewNoScanDocElActivity, so onActivityResult treats the
		// search result like an item picked there.
		startActivityForResult(i, NewNoScanDocElActivity.REQUEST_CODE);
	}

	@Override
	protected void onPostResume() {
		// onActivityResult runs before the activity resumes, so the isNewEl it sets is seen here
		// and reopens the dialog with the picked item.
		if (isNewEl) {
			handleDecode(null, null);
		}

		super.onPostResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search leaves currentItem as it was. Any other non-matching result,
		// including a cancelled photo, clears it.
		if (requestCode == NewNoScanDocElActivity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				currentItem = data.getParcelableExtra("item");
				isNewEl = true;
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			if (newDocElFragment != null) {
				// The photo path comes from the static field set by createImageFile. The image is
				// passed on only when the dialog has registered.
				newDocElFragment.setImage(mCurrentPhotoPath);
			}
		} else {
			currentItem = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void toManyItems() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		ConfirmationDialog confirmationDialog = new ConfirmationDialog();
		Bundle b = new Bundle();
		// Shows the confirmation variant with code 6, whose first button is handled in
		// onFirstButtonClicked.
		b.putInt("type", 6);

		confirmationDialog.setArguments(b);

		confirmationDialog.show(fragmentManager, "dialog");
	}

	@Override
	public void onDialogDestroyed() {
		// Finishes the activity only after an end-of-document path has set forceClose.
		if (forceClose) {
			finish();
		}
	}

	@Override
	public void itemWithSameName(Item item) {
		// The item is kept until the user confirms in the TYPE_EXISTING_NAME dialog.
		itemToSave = item;

		FragmentManager fragmentManager = getSupportFragmentManager();
		ConfirmationDialog confirmationDialog = new ConfirmationDialog();
		Bundle b = new Bundle();
		b.putInt("type", ConfirmationDialog.TYPE_EXISTING_NAME);

		confirmationDialog.setArguments(b);

		confirmationDialog.show(fragmentManager, "dialog");
		
	}

	@Override
	public void onCreate(NewDocumentElementDialog dialog) {
		newDocElFragment = dialog;
		// Each new element dialog gets the same removedItems map, so release totals carry over
		// from one dialog to the next.
		newDocElFragment.setRemovedItems(removedItems);
	}

	@Override
	public void onAskForUnits() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		AskDialog dialog = new AskDialog();
		dialog.show(fragmentManager, "dialog");
	}

	@Override
	public void onAnswer(String units) {
		// The units chosen in AskDialog go to the current element dialog.
		newDocElFragment.setUnit(units);
	}

	/**
	 * This must stay different from the search request code NewNoScanDocElActivity.REQUEST_CODE.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;

	/**
	 * Static, so the path set before the camera app starts can still be read when its result
	 * arrives.
	 */
	private static String mCurrentPhotoPath;

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile inserts generated characters between the prefix and the suffix, so two
		// shots within the same second still get different files.
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
		);

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				Log.e(getClass().getName(), "", ex);
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority is chosen by MainActivity.full_version and has to match a
				// FileProvider declared for the app. Otherwise getUriForFile throws.
				Uri photoURI = FileProvider.getUriForFile(this,
						"com.example.android.fileprovider"
	 + (MainActivity.full_version ? "full" : "free"),
						photoFile);
				// Every activity that can handle the capture intent gets read and write access to
				// the content URI, since whichever one the system picks writes the image there.
				List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
		        for (ResolveInfo resolveInfo : resInfoList) {
		            String packageName = resolveInfo.activityInfo.packageName;
		            grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        }
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						photoURI);
				// The result comes back to onActivityResult under REQUEST_IMAGE_CAPTURE.
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		}
	}

	@Override
	public void onCreatePhotoButtonClicked() {
		dispatchTakePictureIntent();
	}

	@Override
	public void onImageClicked(String imagePath) {
		// A null path means no image, so no dialog is shown.
		if (imagePath != null) {
			DialogUtils.showImageDialog(this, imagePath);
		}
	}
}
