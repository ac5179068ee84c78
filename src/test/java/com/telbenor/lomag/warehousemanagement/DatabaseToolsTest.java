/*
 * Tests the database tools reached from settings: exporting the database file and importing it
 * back, clearing it, the hidden SQL console, and copying data from the free edition when the full
 * version starts. The tests run against the main screen, database and temporary folder that
 * FullVersionMain supplies as main, db and tmp. FreeEdition is a fake content provider registered
 * under the free edition's authority. It serves fixed rows per table and records the columns the
 * app asked for, so the last two tests can check both the copy and its defaults.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DatabaseToolsTest extends UserSteps.FullVersionMain {

    /**
     * Every test starts with one item, Nails, so names() reads "[Nails]" before the test adds or
     * removes anything.
     */
    @Override
    protected void startMain() {
        super.startMain();
        db.insertItem(new Item(-1, "Nails", "0123", "kg", 0, 0, null));
    }

    @Test
    public void exportedDatabaseIsCopiedBackOverTheDatabaseAfterConfirmation() {
        startMain();
        chooseInSettings(main, "pref_export_db", null);
        Dialog selector = shownDialog(main.get());
        String name = text(selector, R.id.editTextFileName);
        // The suggested name must be warehouse_database_ followed by a four-digit group, five
        // underscore-separated two-digit groups, and .db.
        assertTrue(name, name.matches("warehouse_database_\\d{4}(_\\d\\d){5}\\.db"));
        selector.findViewById(R.id.buttonFileSave).performClick();
        // A non-empty file in the temporary root shows the export was written into the folder the
        // selector opened on.
        assertTrue(new File(tmp.getRoot(), name).length() > 0);

        chooseInSettings(main, "pref_export_db", null);
        selector = shownDialog(main.get());
        newFolder(selector, "old");
        // The second selector lists the parent entry first, then the new folder, then the exported
        // file.
        assertEquals(Arrays.asList("../", "old", name), entries(selector));
        selector.findViewById(R.id.buttonFileCancel).performClick();

        // Glue is added only after the export, so the file holds Nails alone. Glue disappearing
        // after the import shows that the import replaces the database instead of merging into it.
        db.insertItem(new Item(-1, "Glue", "0777", "pcs", 0, 0, null));
        chooseInSettings(main, "pref_import_db", null);
        selector = shownDialog(main.get());
        open(selector, name);
        selector.findViewById(R.id.buttonFileSave).performClick();
        assertEquals(main.get().getString(R.string.db_replace), dialogText(main.get()));
        // While the confirmation is still open the database is untouched.
        assertEquals("[Glue, Nails]", names());
        answer(main.get(), R.id.buttonDelete);
        assertEquals("[Nails]", names());
    }

    @Test
    public void clearEmptiesEverythingAfterConfirmationAndRestoresDefaults() {
        startMain();
        db.insertDocument(2, "2020-01-01 10:00:00.000", "", "R1");
        db.insertUnit("crate");
        db.updateMail("boss@example.com");
        chooseInSettings(main, "pref_clear_db", null);
        assertEquals(main.get().getString(R.string.remove_all), dialogText(main.get()));
        answer(main.get(), R.id.buttonDelete);

        // After clearing, items and documents are empty and units are back to the app's units
        // array. The three document types come back with operators 1, 1 and -1. The mail is empty
        // and the file path is reset to its initial default.
        assertEquals("[]", names());
        assertEquals(0, db.getSimpleDocuments().size());
        assertEquals(Arrays.asList(main.get().getResources().getStringArray(R.array.units)),
                db.getUnits());
        assertEquals("Inventory; 1; \nReceipt; 1; \nRelease; -1; \n",
                db.rawQuery("SELECT DocumentTypeName, Operator FROM DocumentTypes", 1));
        assertEquals("", db.getMail());
        assertEquals(db.getDefaultInitFilePath(), db.getDefaultFilePath());
    }

    @Test
    public void consoleOpensAtTheTenthTapAndRunsEachPart() throws Exception {
        startMain();
        View logo = main.get().findViewById(R.id.ImageViewLogo);
        // Nine taps must not open anything. idle() runs any posted work before the fragment
        // manager is checked for a "dialog" fragment.
        for (int i = 0; i < 9; i++) {
            logo.performClick();
        }
        idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("dialog"));
        logo.performClick();
        Dialog console = shownDialog(main.get());

        EditText query = console.findViewById(R.id.editTextQuery);
        // Two queries separated by a semicolon. The result numbers each one: "0: " followed by its
        // rows and a blank line, then "1: " followed by SQLite's error for the missing table.
        // startsWith leaves the rest of that error text unchecked.
        query.setText("SELECT UnitName, IDUnit FROM Units WHERE IDUnit < 3; SELECT x FROM nowhere");
        console.findViewById(R.id.buttonExecuteQuery).performClick();
        String result = text(console, R.id.textViewQueryResult);
        assertTrue(result, result.startsWith("0: pcs; 1; \nkg; 2; \n\n1: no such table: nowhere"));

        // The other button runs statements that return no rows. Each one reports the same done
        // text. The INSERT adds crate, which the script below reads back.
        query.setText("INSERT INTO Units (UnitName) VALUES ('crate'); DELETE FROM Items");
        console.findViewById(R.id.buttonExecuteQueryOther).performClick();
        assertEquals("0: wykonano\n1: wykonano\n", text(console, R.id.textViewQueryResult));
        assertEquals("[]", names());

        // The script spreads one SELECT over two lines. The single "0: crate" result shows the
        // line break stays inside that one statement.
        Files.write(new File(tmp.getRoot(), "script.sql").toPath(),
                "SELECT UnitName FROM Units\nWHERE UnitName = 'crate'".getBytes("UTF-8"));
        console.findViewById(R.id.buttonLoadScript).performClick();
        Dialog selector = shownDialog(main.get());
        open(selector, "script.sql");
        selector.findViewById(R.id.buttonFileSave).performClick();
        // The loaded script replaces the typed query, so the query field is gone.
        assertEquals(View.GONE, query.getVisibility());
        console.findViewById(R.id.buttonExecuteQuery).performClick();
        assertEquals("0: crate; \n\n", text(console, R.id.textViewQueryResult));
    }

    @Test
    public void fullVersionCopiesTheFreeEditionsTablesInPlaceOfDefaults() {
        // full_version is static, so it is set before StockActivity is built. Background.finish()
        // then runs the copy tasks and what they post.
        Robolectric.setupContentProvider(FreeEdition.class,
                "com.telbenor.lomag.warehousemanagementfree.provider");
        MainActivity.full_version = true;
        StockActivity stock = Robolectric.buildActivity(StockActivity.class).setup().get();
        Background.finish();

        // Seven tables were each queried. asked holds the last column list for each table name.
        assertEquals(7, FreeEdition.asked.size());
        for (Map.Entry<String, String[]> table : FreeEdition.asked.entrySet()) {
            String rows = "";
            // The expected text uses rawQuery's layout: each value followed by "; " and each row
            // ending in a newline. For example, Units gives "1; szt; \n2; kg; \n".
            for (Object[] row : FreeEdition.TABLES.get(table.getKey())) {
                rows += Arrays.stream(row).map(v -> v + "; ").collect(Collectors.joining()) + "\n";
            }
            // Reads each table back with the same columns the app asked the provider for, so the
            // copy must keep every value in place.
            assertEquals(rows, new Database(stock).rawQuery("SELECT "
                    + String.join(", ", table.getValue()) + " FROM " + table.getKey(), 1));
        }
        ListView shown = (ListView) stock.findViewById(R.id.listViewStockItems);
        // One item is shown. Its quantity 3.0 matches 4.5 on document 3 less 1.5 on document 4.
        // Its value 7.5 is 3.0 at the price 2.5, and its unit is szt, the unit with id 1.
        Item hammer = (Item) shown.getItemAtPosition(0);
        assertEquals("1 Hammer 3.0 szt 7.5", shown.getCount() + " " + hammer.getName() + " "
                + hammer.getQuantity() + " " + hammer.getUnit() + " " + hammer.getValue());
    }

    @Test
    public void anEmptyFreeSettingsTableGetsTheDefaults() {
        // With the free edition's Settings table empty, a fresh Database must fall back to price
        // included and scanning mode on.
        Robolectric.setupContentProvider(NoSettings.class,
                "com.telbenor.lomag.warehousemanagementfree.provider");
        MainActivity.full_version = true;
        Database fresh = new Database(RuntimeEnvironment.getApplication());

        assertTrue(fresh.isPriceIncluded());
        assertFalse(fresh.isNoScanMode());
    }

    /** A free edition whose settings table is empty. */
    public static class NoSettings extends FreeEdition {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // A cursor with the requested columns and no rows. Every other table is served as in
            // FreeEdition.
            return uri.getLastPathSegment().equals("Settings") ? new MatrixCursor(columns)
                    : super.query(uri, columns, where, args, order);
        }
    }

    /** Plays the free edition's provider: each table's rows, in the columns asked for. */
    public static class FreeEdition extends ContentProvider {
        /**
         * Rows per table, with values in the order of the columns the app asks for.
         * MatrixCursor.addRow throws IllegalArgumentException if a row's length differs from the
         * number of columns.
         */
        static final Map<String, Object[][]> TABLES = new HashMap<>();
        /**
         * Static, so it is shared across tests. onCreate clears it, which setupContentProvider
         * triggers on each registration.
         */
        static final Map<String, String[]> asked = new HashMap<>();

        static {
            TABLES.put("Settings", new Object[][] {{1, "Boolean", "false"}, {2, "Boolean", "false"},
                    {3, "String", "/free"}, {4, "String", "free@example.com"}, {5, "Long", "-1"},
                    {6, "Long", "-1"}, {18, "Boolean", "true"}, {19, "Integer", "0"}});
            TABLES.put("DocumentTypes", new Object[][] {{1, "Inv", 1}, {2, "In", 1}, {3, "Out", -1}});
            TABLES.put("Units", new Object[][] {{1, "szt"}, {2, "kg"}});
            TABLES.put("Items", new Object[][] {{7, "Hammer", "5901", 1, "heavy"}});
            TABLES.put("Documents", new Object[][] {{3, 2, "2020-01-01 10:00:00.000", "R-1", "a"},
                    {4, 3, "2020-01-02 10:00:00.000", "W-1", "b"}});
            TABLES.put("DocumentElements", new Object[][] {{9, 3, 7, 4.5, 2.5}, {10, 4, 7, 1.5, 2.5}});
            TABLES.put("RelationInOut", new Object[][] {{1, 9, 10, 1.5}});
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The last path segment is the table name. A table missing from TABLES makes the loop
            // below throw NullPointerException.
            asked.put(uri.getLastPathSegment(), columns);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : TABLES.get(uri.getLastPathSegment())) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            asked.clear();
            return true;
        }

        /**
         * The remaining required members do nothing. The app is only expected to read from this
         * provider.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Item names in the order getSimpleItems returns them, joined the way List.toString does, for
     * example "[Glue, Nails]".
     */
    private String names() {
        List<String> names = new ArrayList<>();
        for (Item it : db.getSimpleItems()) {
            names.add(it.getName());
        }
        return names.toString();
    }
}
