/*
 * Runs the main menu of a warehouse app: it routes menu callbacks to other screens, reopens any
 * unfinished document on each post-resume, and carries out the database tasks picked in settings.
 * Settings returns a mode through onActivityResult. That mode arms a flag, which onPostResume
 * turns into a confirmation, unlock or file-selector dialog. Those dialogs call back here to copy
 * a database file, load a script into the test dialog, clear the database, or run a spreadsheet
 * import on an AsyncTask. An import shares static counters and two index-aligned lists with the
 * conflict dialogs, which step through conflicts by position and end in a summary dialog.
 */
package com.telbenor.lomag.warehousemanagement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.MainFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ConfirmationDialog;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.DBTestDialogFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ImportConflictFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.ImportSummaryFragment;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.UnlockDialog;
import com.telbenor.lomag.warehousemanagement.utils.CodeFormatsGenerator;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;
import com.telbenor.lomag.warehousemanagement.utils.ImportResult;
import com.telbenor.lomag.warehousemanagement.utils.MapItemParcel;
import com.telbenor.lomag.warehousemanagement.utils.StockControl;
import com.telbenor.lomag.warehousemanagement.utils.UnCaughtException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;

/**
 * Acts as the listener for the main menu fragment, confirmation dialogs, file selector, database
 * test dialog and import conflict dialog, so each of their button presses lands in a method of
 * this class.
 */
public class MainActivity extends ActionBarActivity implements MainFragment.OnMainMenuButtonClickedListener, ConfirmationDialog.OnButtonClicked,
        FileSelectorFragment.OnDBImport, DBTestDialogFragment.DBTestListener, ImportConflictFragment.ImportConflictListener {
    /**
     * Intent extra key that tells PromoActivity which mode to open in, for example INSTR_MODE or
     * CONTACT_MODE.
     */
    public static final String MODE_TAG = "mode";
    public static final String PAYED_VERSION_TAG = "payed";
    /**
     * Request code for the settings screen; onActivityResult only reacts to results carrying this
     * code.
     */
    public final static int REQ_CODE = 123;
    public final static int BUY_MODE = 0;
    public final static int INSTR_MODE = 1;
    public final static int CONTACT_MODE = 2;

    /**
     * Set by onActivityResult and cleared by onPostResume once it has shown the chosen dialog, so
     * each settings return shows at most one dialog.
     */
    private boolean shouldImpExp = false;
    private int mode = FileSelectorFragment.FILE_SAVE;
    /**
     * Reference used by LOAD_SCRIPT imports to push script text into the test dialog; it is set
     * when the logo opens the dialog and again when the dialog reports its creation.
     */
    private DBTestDialogFragment dbTestDialogFragment;
    /**
     * The folder and file name last picked in the file selector, kept until the import
     * confirmation arrives.
     */
    private String path;
    private String file;
    /**
     * Import counters are public static so other classes can read them; each spreadsheet import
     * resets importedNr and alreadyExNr to zero and seeds wrongImportNr from the parser's count.
     */
    public static int importedNr, alreadyExNr, wrongImportNr;
    /**
     * makeImportItem reads itemsWithConflicts and itemsExisting at the same index, so the two
     * lists must keep matching length and order.
     */
    public static ArrayList<Item> itemsWithConflicts;
    public static ArrayList<Item> itemsExisting;
    /**
     * Document that conflict items imported one at a time are appended to.
     */
    public static long importDocId;
    public static long t1;
    public static long t2;
    public static long t3;

    /**
     * Selects the loading dialog's text: the layout's default text for loading, or the
     * import-in-progress string for imports.
     */
    private static final int PROGRESS_LOADING_TYPE = 0;
    private static final int PROGRESS_IMPORT_TYPE = 1;


    /**
     * Global flag that onCreate and onStart recompute from a string resource; onStart can also
     * raise it from the database.
     */
    public static boolean full_version = false;
    /**
     * Counts logo taps toward the hidden database test dialog; it is reset each time the dialog
     * opens.
     */
    private int logoTapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
        // resource text leaves the app in the limited version.
        full_version = Boolean.parseBoolean(getResources().getString(
                R.string.full_version));

        init();
    }

    @Override
    protected void onStart() {
        // Re-reads the resource first, then lets the database only switch the flag on, never off.
        full_version = Boolean.parseBoolean(getResources().getString(
                R.string.full_version));

        Database db = new Database(this);
        if (db.isFullVersion()) {
            full_version = true;
        }

        // Google Analytics
        Tracker tracker = ((WarehouseManagementApplication) getApplication())
                .getTracker();
        // The application may hand back no tracker, in which case no screen hit is sent.
        if (tracker != null) {
            tracker.setScreenName(getClass().getName());
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        super.onStart();
    }

    @Override
    protected void onPostResume() {
        // The unfinished-document check runs before the pending settings dialog is handled, on
        // every post-resume.
        resumeDoc();
        if (shouldImpExp) {
            // CLEAR_TAG asks for the confirmation that clears the database. Mode 4 opens the
            // unlock dialog, and any other mode opens the file selector with that mode.
            if (mode == SettingsActivity.CLEAR_TAG) {
                FragmentManager fragmentManager = getSupportFragmentManager();

                ConfirmationDialog confirmationDialog = new ConfirmationDialog();
                Bundle b = new Bundle();
                b.putInt("type", ConfirmationDialog.TYPE_DB_REMOVE_ALL);
                confirmationDialog.setArguments(b);
                confirmationDialog.show(fragmentManager, "dialog");

            } else if (mode == 4) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                UnlockDialog unlockDialog = new UnlockDialog();
                unlockDialog.show(fragmentManager, "dialog");

            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FileSelectorFragment fileSelectorFragment = new FileSelectorFragment();
                Bundle b = new Bundle();
                // Suggests a default file name that includes the current date.
                b.putString("name", DateParser.getDbNameWithDate(new Date()));
                // Passes the mode on, so the selector knows which action to report back through
                // onImportButtonClicked.
                b.putInt("db_mode", mode);
                fileSelectorFragment.setArguments(b);

                fileSelectorFragment.show(fragmentManager, "dialog");
            }
            // Cleared here so that resuming again later does not show the same dialog a second
            // time.
            shouldImpExp = false;
        }
        super.onPostResume();

    }

    @Override
    protected void onResume() {

        // Replaces the default uncaught-exception handler on each resume, so the handler holds
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        super.onResume();

    }

    /**
     * Shows the main menu fragment without animation, hides the action bar, and sets up the shared
     * image loader with a default configuration.
     */
    private void init() {

        MainFragment newFragment = new MainFragment();
        // Not added to the back stack, so Back leaves the activity instead of removing the menu.
        FragmentReplace(newFragment, "main fragment", false);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // set the back
        // button

        // Create global configuration and initialize ImageLoader with this
        // configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * getUnfinishedDoc returns -1 when no document is pending; any other id is loaded and reopened
     * through continueDoc.
     */
    private void resumeDoc() {

        Database db = new Database(this);
        long id = -1;
        if (db != null) {
            id = db.getUnfinishedDoc();
        }

        if (id != -1) {
            Document doc = db.getSimpleDocument(id);
            db.close();
            continueDoc(this, doc);
        }
    }

    /**
     * Replaces whatever is in the container with the given fragment under the tag; the enter, exit
     * and pop animations apply only when anim is true.
     */
    private void FragmentReplace(Fragment fragment, String tag, boolean anim) {

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        if (anim) {
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter,
                    R.anim.pop_exit);
        }

        ft.replace(R.id.container, fragment, tag);
        ft.commit();
    }

    @Override
    public void goToSettings() {
        // Started for a result so that the mode chosen in settings comes back to onActivityResult.
        startActivityForResult(
                new Intent(MainActivity.this, SettingsActivity.class), REQ_CODE);
    }

    @Override
    public void onFragmentResume() {
        getSupportActionBar().hide();
    }

    /**
     * Treats the action bar's Up button like Back and returns null, so no parent activity is
     * started.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        this.onBackPressed();
        return null;
    }

    @Override
    public void onLogoClicked() {
        // every tenth tap on the logo opens the database test dialog
        logoTapCount++;
        // Because the count goes back to 0 at 10, taps 10, 20, 30 and so on each open the dialog.
        if (logoTapCount >= 10) {
            logoTapCount = 0;

            FragmentManager fm = getSupportFragmentManager();
            DBTestDialogFragment dbTestDialog = new DBTestDialogFragment();
            dbTestDialog.show(fm, "dialog");

            // Kept so that a script chosen later can be loaded into this dialog instance.
            dbTestDialogFragment = dbTestDialog;
        }
    }

    @Override
    public void openItems() {

        startActivity(new Intent(MainActivity.this, ItemActivity.class));
    }

    @Override
    public void openStock() {
        startActivity(new Intent(MainActivity.this, StockActivity.class));
    }

    /**
     * A new receipt is refused while getUnfinishedRem reports an unfinished inventory; otherwise
     * the new-document screen opens with the receipt type.
     */
    @Override
    public void aquire() {

        Database db = new Database(this);

        if (db.getUnfinishedRem() != -1) {
            Toast.makeText(this, getString(R.string.uninished_inv),
                    Toast.LENGTH_LONG).show();

        } else {
            Intent i = new Intent(MainActivity.this,
                    NewDocumentActivity.class);
            i.putExtra("doc_type", ScanningActivity.TYPE_AQUIRE);
            startActivity(i);
        }
    }

    /**
     * Same guard as aquire, but it opens the new-document screen with the release type.
     */
    @Override
    public void release() {
        Database db = new Database(this);

        if (db.getUnfinishedRem() != -1) {
            Toast.makeText(this, getString(R.string.uninished_inv),
                    Toast.LENGTH_LONG).show();

        } else {
            Intent i = new Intent(MainActivity.this,
                    NewDocumentActivity.class);
            i.putExtra("doc_type", ScanningActivity.TYPE_RELEASE);
            startActivity(i);
        }
    }

    /**
     * Unlike receipts and releases, an unfinished inventory is not refused here: it is reopened
     * through continueDoc instead of starting a new one.
     */
    @Override
    public void inventarization() {
        Database db = new Database(this);
        Intent i;
        long unfinishedInvId = db.getUnfinishedRem();
        if (unfinishedInvId != -1) {
            MainActivity.continueDoc(this, db.getSimpleDocument(unfinishedInvId));

        } else {
            i = new Intent(MainActivity.this, NewDocumentActivity.class);
            i.putExtra("doc_type", ScanningActivity.TYPE_INVENTARIZATION);
            startActivity(i);
        }
    }

    /**
     * Hands the stock snapshot to the next screen through a static field rather than the intent;
     * continueDoc fills it just before starting that screen.
     */
    public static class ActivityPassData {
        public static ArrayList<Item> stock;
    }

    @Override
    public void onBuyButtonClicked() {

        // Opens the store listing through the market scheme; with no app that handles it,
        // startActivity throws.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.telbenor.lomag.warehousemanagementpay"));
        startActivity(intent);
    }

    @Override
    public void onInstructionButtonClicked() {
        Intent i = new Intent(this, PromoActivity.class);
        i.putExtra(MODE_TAG, INSTR_MODE);
        startActivity(i);
    }

    @Override
    public void onContactButtonClicked() {
        Intent i = new Intent(this, PromoActivity.class);
        i.putExtra(MODE_TAG, CONTACT_MODE);
        startActivity(i);
    }

    /**
     * Reopens a document in either the no-scan element screen or the scanning screen, depending on
     * a database setting. It passes the type, id, a stock date and the document's merged lines.
     * Being static, it can run from any Context.
     */
    public static void continueDoc(Context context, Document doc) {

        Intent i;
        Database db = new Database(context);
        boolean isNoScanMode = db.isNoScanMode();
        // Stores -1 as the unfinished inventory id before the document is reopened.
        db.updateUnfinishedRem(-1);
        db.close();

        if (isNoScanMode) {
            i = new Intent(context, NewNoScanDocElActivity.class);
        } else {

            i = new Intent(context, ScanningActivity.class);
            // Only the scanning screen gets the list of barcode formats to accept.
            i.putExtra("SCAN_FORMATS", CodeFormatsGenerator.generateScanFormats(context));
        }

        Date d;

        if (doc.getType() == ScanningActivity.TYPE_RELEASE) {

            d = new Date();
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(doc.getDate());
            // Every type but a release takes stock one millisecond before the document's own date,
            // as a new document does, so the snapshot excludes that document but not one dated
            // just before it; a release uses the current time.
            c.add(Calendar.MILLISECOND, -1);
            d = c.getTime();
        }

        // For example, an acquisition dated 10:00:00.000 is sent with the date 09:59:59.999, and
        // the stock is taken at that same moment.
        i.putExtra("doc_type", doc.getType());
        i.putExtra("docId", doc.getId());
        i.putExtra("date", DateParser.parseDateToDbFormat(d));
        // Computed on the calling thread, with the same date d that goes into the "date" extra.
        ActivityPassData.stock = StockControl
                .getStock(d, context);

        Database dbElements = new Database(context);
        ArrayList<Item> el = dbElements.getDocumentsItems(doc.getId());
        // Entries are stored under the item id as a string, and the whole map is passed as a
        // MapItemParcel under "new_el", which both element screens read.
        HashMap<String, Item> elHash = new HashMap<>();
        // Lines for the same item id are merged: for example, lines for item 7 with quantity 2 and
        // value 10 and with quantity 3 and value 15 become one entry with quantity 5 and value 25.
        // The first Item object from the list is the one changed.
        for (Item it : el) {

            if (elHash.containsKey(it.getId() + "")) {
                Item it1 = elHash.get(it.getId() + "");
                it1.setQuantity(it1.getQuantity() + it.getQuantity());
                it1.setValue(it1.getValue() + it.getValue()
                );
            } else {

                elHash.put(it.getId() + "", it);
            }
        }

        // Values stay totals, as the element screens expect: they divide by the quantity to
        // propose the unit price.
        i.putExtra("new_el", new MapItemParcel(elHash));
        context.startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == MainActivity.REQ_CODE) {
            // Only a successful return from settings arms shouldImpExp. A missing "db_mode" falls
            // back to DB_LOAD, which opens the file selector.
            if (resultCode == RESULT_OK) {
                // A missing data intent here would throw, because only the result code is checked.
                mode = data.getIntExtra("db_mode", FileSelectorFragment.DB_LOAD);
                shouldImpExp = true;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFirstButtonClicked(int type) {
        // Both the database-import and the clear-database confirmations are set up here.
        if (type == ConfirmationDialog.TYPE_DB_IMPORT_CONF) {
            // Uses the path and file saved by onImportButtonClicked when the confirmation was
            // shown.
            importDB(path, file);

        } else if (type == ConfirmationDialog.TYPE_DB_REMOVE_ALL) {
            // Clearing runs in the background behind a loading dialog.
            new ClearDb().execute();

            Log.i("time", t1 + " " + t2 + " " + t3 + " " + (t2 - t1) + " "
                    + (t3 - t2));
        }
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

    /**
     * Overwrites the live database file with the chosen file, copying from position 0 for the
     * whole size of the source. A missing source throws FileNotFoundException, which is an
     * IOException, so it shows the same error toast as a failed copy.
     */
    private void importDB(String path, String file) {

        Database db = new Database(this);
        String currentDBPath = db.getDatabasePath();
        String backupDBPath = path + File.separator + file;
        File backupDB = new File(backupDBPath);
        File currentDB = new File(currentDBPath);
        try {
            FileChannel src = new FileInputStream(backupDB).getChannel();
            FileChannel dst = new FileOutputStream(currentDB).getChannel();

            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            Toast.makeText(this,
                    String.format(getString(R.string.db_imported), path),
                    Toast.LENGTH_LONG).show();

        } catch (IOException e) {

            e.printStackTrace();
            Toast.makeText(this, getString(R.string.import_error),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the file line by line and joins the lines with the platform line separator, so the
     * result ends with one separator even if the file did not. A missing file yields an empty
     * string.
     */
    private String getFileContent(String path, String file) {

        Database db = new Database(this);
        db.getDatabasePath();
        String scriptPath = path + File.separator + file;
        File scriptFile = new File(scriptPath);
        // The capacity comes from the file's length in bytes, as a sizing hint only.
        StringBuilder text = new StringBuilder((int) scriptFile.length());
        try {
            Scanner scanner = new Scanner(scriptFile);
            String NL = System.getProperty("line.separator");
            while (scanner.hasNextLine()) {
                text.append(scanner.nextLine() + NL);
            }
            scanner.close();
            return text.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onImportButtonClicked(int type, String path, String file) {

        // path and file are kept so the confirmation callback (TYPE_DB_IMPORT_CONF) can call
        // importDB with them later.
        this.path = path;
        this.file = file;
        // DB_LOAD copies a database file only after confirmation. LOAD_SCRIPT loads a script into
        // the test dialog. Every other type runs the spreadsheet import.
        if (type == FileSelectorFragment.DB_LOAD) {
            FragmentManager fm = getSupportFragmentManager();
            ConfirmationDialog confirmationDialog = new ConfirmationDialog();
            Bundle b = new Bundle();
            b.putInt("type", ConfirmationDialog.TYPE_DB_IMPORT_CONF);
            confirmationDialog.setArguments(b);
            confirmationDialog.show(fm, "dialog");

        } else if (type == FileSelectorFragment.LOAD_SCRIPT) {

            String script = getFileContent(path, file);
            // The script text goes straight into the test dialog's query field; nothing is run
            // here.
            dbTestDialogFragment.setQuery(script);
        } else {

            String importFilePath = path + File.separator + file;
            // The full path and the import type travel together as one AsyncTask argument.
            new importExcel().execute(new FileAndImportType(importFilePath, type));

        }

    }

    /**
     * Shows the loading dialog on the main thread, clears the database on a worker thread, then
     * dismisses the dialog back on the main thread.
     */
    private class ClearDb extends AsyncTask<Void, Void, Void> {

        AlertDialog alert;

        @Override
        protected void onPreExecute() {
            alert = showLoadingDialog(PROGRESS_LOADING_TYPE);

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... v) {

            Database db = new Database(MainActivity.this);
            db.clear();
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            alert.dismiss();
        }
    }

    /**
     * Parses the chosen file on a worker thread and writes the result to the database according to
     * the import type. It also resets the shared counters and conflict lists that the dialogs read
     * afterwards.
     */
    private class importExcel extends AsyncTask<FileAndImportType, Void, Void> {

        AlertDialog alert;

        @Override
        protected void onPreExecute() {
            alert = showLoadingDialog(PROGRESS_IMPORT_TYPE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(FileAndImportType... v) {

            int type = v[0].getType();
            ImportResult importResult = FileGenerator.importFromFile(
                    v[0].getFile(), type, MainActivity.this);

            // Lines the parser rejected count as failed from the start; conflicts the user skips
            // are added to this count later.
            wrongImportNr = importResult.getWrongItemsNr();
            alreadyExNr = 0;
            importedNr = 0;
            itemsWithConflicts = new ArrayList<>();
            itemsExisting = new ArrayList<>();

            // Types other than the three import cases write nothing to the database.
            switch (type) {

                case FileSelectorFragment.IMPORT_ITEMS:
                    Database db = new Database(MainActivity.this);
                    db.insertItems(importResult);
                    db.close();
                    break;
                case FileSelectorFragment.IMPORT_ADD_STOCK:
                case FileSelectorFragment.IMPORT_OVERRIDE_STOCK:

                    int docType = -1;
                    String name = "";
                    // Added stock becomes a receipt and overriding stock an inventory, each with its
                    // own fixed name. IMPORT_ITEMS inserts items only and creates no document.
                    if (type == FileSelectorFragment.IMPORT_ADD_STOCK) {
                        docType = ScanningActivity.TYPE_AQUIRE;
                        name = "IN_IMPORT";
                    } else if (type == FileSelectorFragment.IMPORT_OVERRIDE_STOCK) {
                        docType = ScanningActivity.TYPE_INVENTARIZATION;
                        name = "REM_IMPORT";
                    }

                    // One moment supplies both the text date and the Date object of the created
                    // document.
                    Date date = new Date();
                    String dateFull = DateParser.parseDateToDbFormat(date);

                    Database db1 = new Database(MainActivity.this);
                    db1.insertDocumentElements(docType, dateFull, date,
                            importResult, name);
                    db1.close();

                    break;

            }
            Log.i(MainActivity.class.getName(), "Imorting file: " + path + "\\" + file);

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            alert.dismiss();
            // Dialogs are shown here, on the main thread. The conflict list starts empty, so only
            // entries added during insertDocumentElements start the step-by-step conflict dialogs.
            if (itemsWithConflicts.isEmpty()) {
                showImportSummaryDialog();
            } else {
                showImportConflictDialog(0, itemsWithConflicts.get(0)
                        .getBarcode());
            }
        }
    }

    /**
     * Runs the import-all choice from a conflict dialog: it passes the current position to
     * importConflicts on a worker thread, then shows the summary.
     */
    private class importExcelConflicts extends AsyncTask<Integer, Void, Void> {

        AlertDialog alert;

        @Override
        protected void onPreExecute() {

            alert = showLoadingDialog(PROGRESS_IMPORT_TYPE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Integer... v) {

            int pos = v[0];
            Database db = new Database(MainActivity.this);
            db.importConflicts(pos);

            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            alert.dismiss();
            showImportSummaryDialog();
        }
    }

    /**
     * Builds and shows a loading dialog with no buttons and returns it, so the caller's
     * onPostExecute can dismiss it.
     */
    private AlertDialog showLoadingDialog(int type) {
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.loading_data_progress_bar,
                null);

        // PROGRESS_LOADING_TYPE keeps the text that comes with the layout.
        if (type == PROGRESS_IMPORT_TYPE) {
            TextView text = (TextView) dialoglayout.findViewById(R.id.textViewProgress);
            text.setText(getString(R.string.import_in_progress));
        }

        AlertDialog alert = new AlertDialog.Builder(this).setView(dialoglayout)
                .create();

        alert.show();

        return alert;
    }

    /**
     * Holds the file path and the import type together, because the import task takes a single
     * parameter type.
     */
    private class FileAndImportType {
        private String file;
        private int type;

        public FileAndImportType(String file, int type) {
            this.file = file;
            this.type = type;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    /**
     * Opens the file selector in LOAD_SCRIPT mode with no suggested name; the picked file comes
     * back through onImportButtonClicked.
     */
    @Override
    public void onLoadScriptButtonClick() {
        FragmentManager fm = getSupportFragmentManager();
        FileSelectorFragment fileSelectorFragment = new FileSelectorFragment();
        Bundle b = new Bundle();

        b.putInt("db_mode", FileSelectorFragment.LOAD_SCRIPT);
        fileSelectorFragment.setArguments(b);
        fileSelectorFragment.show(fm, "dialog");
    }

    private void showImportSummaryDialog() {

        FragmentManager fm = getSupportFragmentManager();
        ImportSummaryFragment isf = new ImportSummaryFragment();

        isf.show(fm, "dialog");
    }

    /**
     * Shows the conflict dialog for one position, passing the barcode to show; the dialog answers
     * through the import or skip callbacks with that same position.
     */
    private void showImportConflictDialog(int pos, String code) {

        FragmentManager fm = getSupportFragmentManager();
        ImportConflictFragment icf = new ImportConflictFragment();
        Bundle b = new Bundle();

        b.putString("code", code);
        b.putInt("pos", pos);
        icf.setArguments(b);
        icf.show(fm, "dialog");
    }

    /**
     * Refreshes the stored test dialog whenever the dialog reports its creation, so scripts go to
     * the live instance.
     */
    @Override
    public void onCreate(DBTestDialogFragment dialog) {
        this.dbTestDialogFragment = dialog;

    }

    @Override
    public void onFifthButtonClicked(int type) {

    }

    /**
     * Builds the item to import for a conflict: it keeps the imported object, with its quantity
     * and other values, but takes the id, name, unit and unit id from the existing item at the
     * same position. The list element itself is changed.
     */
    private Item makeImportItem(int pos) {

        Item i = itemsWithConflicts.get(pos);
        i.setId(itemsExisting.get(pos).getId());
        i.setName(itemsExisting.get(pos).getName());
        i.setUnit(itemsExisting.get(pos).getUnit());
        i.setUnitId(itemsExisting.get(pos).getUnitId());

        return i;
    }

    /**
     * A single import adds one conflict item to importDocId and counts it, then moves to the next
     * position; after the last one, for example position 2 of 3, it shows the summary. Import-all
     * instead hands the rest to the background task.
     */
    @Override
    public void onImportButtonClicked(int pos, boolean fromImportAll) {

        if (fromImportAll) {

            new importExcelConflicts().execute(pos);
        } else {

            Database db = new Database(MainActivity.this);
            Item item = makeImportItem(pos);
            db.insertDocumentElement(importDocId, item, item.getId());
            importedNr++;
            db.close();
            if (pos < itemsWithConflicts.size() - 1) {

                showImportConflictDialog(pos + 1, itemsWithConflicts.get(pos + 1).getBarcode());
            } else {
                showImportSummaryDialog();
            }
        }
    }

    @Override
    public void onDontImportButtonClicked(int pos, boolean fromImportAll) {

        if (!fromImportAll) {
            // Skipping one conflict counts exactly one failed line before moving to the next
            // position or to the summary.
            wrongImportNr++;
            if (pos < itemsWithConflicts.size() - 1) {

                showImportConflictDialog(pos + 1, itemsWithConflicts.get(pos + 1).getBarcode());
            } else {
                showImportSummaryDialog();
            }

        } else {

            // Import-all refusal counts pos and everything after it. For example, with 5
            // conflicts and pos 1, it adds 5 - 1 = 4.
            wrongImportNr += itemsWithConflicts.size() - pos;
            showImportSummaryDialog();
        }
    }
}
