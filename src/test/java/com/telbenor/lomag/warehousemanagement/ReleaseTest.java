/*
 * Checks release documents against stock built up by earlier receipts. A release may not take more
 * than is in stock, and lines already entered in the same release count against that cap. Each
 * released quantity is linked to receipt lines in RelationInOut, oldest receipt first.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.telbenor.lomag.warehousemanagement.data.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void releaseTakesOnlyWhatIsInStockOldestReceiptFirst() throws Exception {
        MainActivity main = mainMenu();
        // Two receipts for 111, 2 at 10 and 5 at 20, make 7 units worth 120, so the average price
        // is 120 / 7 = 17.14.
        receive(main, "111", "Nails", "2", "10");
        receive(main, "111", null, "5", "20");
        ScanningActivity scanning = newDocument(main, R.id.linearLayoutMainRelease);

        View form = scan(scanning, "999");
        // A code with nothing in stock is refused before any count is typed.
        assertEquals(scanning.getString(R.string.no_item_in_stock), text(form, R.id.textViewNoBarcodeError));
        assertFalse(form.findViewById(R.id.buttonPositive).isEnabled());
        set(form, R.id.editTextDialogBarcode, "111");
        // Lines of 4, 2 and 1 empty the 7 units; before each one, one more than what is left (8,
        // 4, 2) is refused.
        releaseRefusing(form, "8", "4", R.id.buttonPositive);
        releaseRefusing(scan(scanning, "111"), "4", "2", R.id.buttonPositive);
        releaseRefusing(scan(scanning, "111"), "2", "1", R.id.buttonNegative);

        Database db = new Database(RuntimeEnvironment.getApplication());
        assertEquals(0.0, db.getStock(new Date()).get(0).getQuantity(), 0.001);
        StringBuilder rows = new StringBuilder();
        Cursor c = db.getReadableDatabase().rawQuery("SELECT i.IdDocument, o.IdDocument, r.Quantity"
                + " FROM RelationInOut r JOIN DocumentElements i ON i.IdDocumentElement = r.IDIn"
                + " JOIN DocumentElements o ON o.IdDocumentElement = r.IDOut ORDER BY r.IDRelationInOut", null);
        while (c.moveToNext()) {
            rows.append(c.getLong(0)).append('>').append(c.getLong(1)).append(':').append(c.getDouble(2)).append(' ');
        }
        // Each line links to receipt 1, then receipt 2. The 4 takes 2 + 2; after that receipt 1 is
        // used up, so its link records 0 while receipt 2 gives 2 and then 1.
        assertEquals("1>3:2.0 2>3:2.0 1>3:0.0 2>3:2.0 1>3:0.0 2>3:1.0 ", rows.toString());
    }

    @Test
    public void retypingACodeInOneFormKeepsItsCap() throws Exception {
        MainActivity main = mainMenu();
        ScanningActivity receipt = newDocument(main, R.id.linearLayoutMainDataAquire);
        enter(scan(receipt, "111"), "Bolts", "2", "10", R.id.buttonPositive);
        // 222 exists only so the code can be retyped away from 111 and back.
        enter(scan(receipt, "222"), "Tape", "4", "5", R.id.buttonNegative);
        receive(main, "111", null, "5", "20");
        ScanningActivity scanning = newDocument(main, R.id.linearLayoutMainRelease);
        // 3 of the 7 units of 111 are already on this unfinished release.
        enter(scan(scanning, "111"), null, "3", null, R.id.buttonPositive);

        View form = scan(scanning, "111");
        set(form, R.id.editTextDialogBarcode, "222");
        set(form, R.id.editTextDialogBarcode, "111");
        set(form, R.id.editTextCount, "5");
        // After switching to 222 and back, the cap is still 7 - 3 = 4.
        assertEquals("Only 4.0 pcs in stock", text(form, R.id.textViewWrongCount));
        set(form, R.id.editTextCount, "4");
        assertTrue(form.findViewById(R.id.buttonPositive).isEnabled());
    }

    /**
     * Checks the proposed average price, then that tooMany disables saving and shows the count
     * error, and that after entering count and pressing button the positive button is enabled.
     */
    private static void releaseRefusing(View form, String tooMany, String count, int button) {
        assertEquals("17.14", text(form, R.id.editTextDialogPrice));
        set(form, R.id.editTextCount, tooMany);
        assertFalse(form.findViewById(R.id.buttonPositive).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewWrongCount).getVisibility());
        enter(form, null, count, null, button);
        assertTrue(form.findViewById(R.id.buttonPositive).isEnabled());
    }
}
