/*
 * Tests importing a spreadsheet of items from settings, under the full version. setUp stores four
 * items (0123, 0200, 0300, 0400) and writes stock.xls with six lines. Nails matches exactly,
 * Screws has a new code, the 0200, 0300 and 0400 lines differ in name or unit, and one line has no
 * name. importFile picks an option and the file, answerConflict answers each conflict dialog in
 * the order the rows are met, assertSummary checks the counts, and lines reads the one document
 * the import created.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.CheckBox;

import com.telbenor.lomag.warehousemanagement.data.Document;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.FileGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ImportTest extends UserSteps.FullVersionMain {

    @Before
    public void setUp() {
        startMain();
        for (String[] it : new String[][] {{"0123", "Nails", "kg"}, {"0200", "Bolt", "kg"},
                {"0300", "Pin", "kg"}, {"0400", "Nut", "kg"}}) {
            db.insertItem(new Item(-1, it[1], it[0], it[2], 0, 0, null));
        }
        FileGenerator.createFile(main.get(), new ArrayList<>(Arrays.asList(
                new Item(-1, "Nails", "0123", "kg", 3, 6, null),
                new Item(-1, "Screws", "0500", "pcs", 10, 20, null),
                new Item(-1, "Bolts", "0200", "kg", 1, 2, null),
                new Item(-1, "", "0600", "kg", 1, 1, null),
                new Item(-1, "Pin", "0300", "box", 4, 8, null),
                new Item(-1, "Nuts", "0400", "kg", 5, 5, null))),
                tmp.getRoot().getPath(), "stock", false);
    }

    @Test
    public void addItemsAndStockAsksPerConflictAndSumsUp() {
        // Conflicts come up for 0200, 0300 and 0400 in that order. Declining 0400 with the box
        // checked settles any later ones too. The document keeps the stored name Bolt, and the
        // declined rows and the nameless row are missing from it.
        importFile("add_items_and_stock");
        answerConflict("0200", R.id.buttonImport, false);
        answerConflict("0300", R.id.buttonDontImport, false);
        answerConflict("0400", R.id.buttonDontImport, true);

        assertSummary(3, 0, 3);
        assertEquals("[0123 Nails 3.0 kg, 0200 Bolt 1.0 kg, 0500 Screws 10.0 pcs]",
                lines("IN_IMPORT", 2));
    }

    @Test
    public void itemsOnlyAddsNewCodesAndOverrideMakesAnInventory() {
        // Items only: Screws is added, the four seeded codes count as already existing, and no
        // document is made.
        importFile("only_item");
        assertSummary(1, 4, 1);
        assertEquals("Screws", db.getItem("0500").getName());
        assertEquals(0, db.getSimpleDocuments().size());

        // Overriding stock asks once, for 0200, and importing for all settles the rest. The
        // resulting REM_IMPORT document lists all five codes with the stored names and units, so
        // Pin stays kg, not box.
        importFile("override_stock");
        answerConflict("0200", R.id.buttonImport, true);
        assertSummary(5, 0, 1);
        assertEquals("[0123 Nails 3.0 kg, 0200 Bolt 1.0 kg, 0300 Pin 4.0 kg, 0400 Nut 5.0 kg,"
                + " 0500 Screws 10.0 pcs]", lines("REM_IMPORT", 1));
    }

    /** Settings, Import data, the option, then the file picked in the file selector. */
    private void importFile(String option) {
        // The third argument picks the import mode within the Import data preference.
        chooseInSettings(main, "pref_import_data", option);
        Dialog selector = shownDialog(main.get());
        open(selector, "stock.xls");
        selector.findViewById(R.id.buttonFileSave).performClick();
        // Runs the import task and what it posts, so the next dialog is on screen.
        Background.finish();
    }

    private void answerConflict(String code, int button, boolean forAll) {
        Dialog conflict = shownDialog(main.get());
        // The message carries the barcode, so each call also checks that conflicts arrive in the
        // expected order.
        assertEquals(main.get().getString(R.string.conflict_message, code),
                text(conflict, R.id.textViewConflictMessage));
        ((CheckBox) conflict.findViewById(R.id.checkBoxConflictMessage)).setChecked(forAll);
        conflict.findViewById(button).performClick();
        Background.finish();
    }

    private void assertSummary(int imported, int existing, int wrong) {
        Dialog summary = shownDialog(main.get());
        assertEquals(main.get().getString(R.string.items_added, imported),
                text(summary, R.id.textViewAddedItems));
        assertEquals(main.get().getString(R.string.items_already_existing, existing),
                text(summary, R.id.textViewAlreadyAddedItems));
        assertEquals(main.get().getString(R.string.wrong_import, wrong),
                text(summary, R.id.textViewWrongItems));
        // Closes the summary so the next import or query starts from the main screen.
        summary.findViewById(R.id.buttonPositive).performClick();
    }

    /** The lines of the only document, which must have the given number and type. */
    private String lines(String number, int type) {
        Document doc = db.getSimpleDocuments().get(0);
        // Number and type are joined, for example "IN_IMPORT2".
        assertEquals(number + type, doc.getNr() + doc.getType());
        // A TreeSet sorts the lines and drops duplicates, so the stored order of the lines does
        // not matter.
        TreeSet<String> lines = new TreeSet<>();
        for (Item it : db.getDocumentsItems(doc.getId())) {
            lines.add(it.getBarcode() + " " + it.getName() + " " + it.getQuantity() + " "
                    + it.getUnit());
        }
        return lines.toString();
    }
}
