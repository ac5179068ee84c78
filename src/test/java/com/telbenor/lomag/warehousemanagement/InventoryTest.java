/*
 * Tests inventories started from the main menu. setUp receives 5 Nails at 2 and 3 Screws at 4, so
 * the stock is worth 22. Each test counts 4 Nails at 3 and ends the inventory, then takes a
 * different branch of the question about uncounted items: keep them at stock, list them and count
 * them one by one, show the summary, delete the inventory, or put it off. Results are read from
 * the summary screen or from the stock as of now.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Background.capture();
        main = mainMenu();
        receive(main, "111", "Nails", "5", "2");
        receive(main, "222", "Screws", "3", "4");
    }

    /** Starts an inventory, counts 4 Nails and ends; the uncounted question is left open. */
    private ScanningActivity countNailsAndEnd() throws Exception {
        ScanningActivity scanning = newDocument(main, R.id.linearLayoutMainInventarization);
        // Quantity 4 at price 3. The price is shown again as 3.00 when a put-off inventory is
        // continued.
        enter(scan(scanning, "111"), null, "4", "3", R.id.buttonNegative);
        return scanning;
    }

    private InventarisationSummaryActivity summary(ScanningActivity scanning) throws Exception {
        answer(scanning, R.id.buttonDelete);
        return follow(scanning);
    }

    private static View totals(InventarisationSummaryActivity summary) {
        // The totals row is the grandparent of the value label.
        return (View) summary.findViewById(R.id.textViewValueLabel).getParent().getParent();
    }

    private String stock() {
        StringBuilder s = new StringBuilder();
        // Stock as of now, as name and quantity pairs joined by spaces.
        for (Item i : new Database(RuntimeEnvironment.getApplication()).getStock(new Date())) {
            s.append(i.getName()).append(' ').append(i.getQuantity()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void uncountedKeptAtStockThenTheSummaryIsKept() throws Exception {
        ScanningActivity scanning = countNailsAndEnd();
        // One uncounted item is reported, Screws.
        assertEquals(scanning.getString(R.string.remanent_question, 1), dialogText(scanning));
        answer(scanning, R.id.buttonDontDeleteV);
        InventarisationSummaryActivity summary = summary(scanning);

        int[] columns = {R.id.textViewOldQuantity, R.id.textViewOldValue, R.id.textViewNewQuantity,
                R.id.textViewNewValue};
        // Old 8 = 5 + 3 and 22 = 5×2 + 3×4. New 7 = 4 + 3 and 24 = 4×3 + 3×4, with Screws kept at
        // stock.
        assertEquals("8.00 22.00 7.00 24.00", texts(totals(summary), columns));
        View nails = row((ListView) summary.findViewById(R.id.listViewSummary), 0);
        assertEquals("Nails", text(nails, R.id.textViewName));
        assertEquals("5.00 10.00 4.00 12.00", texts(nails, columns));
        summary.findViewById(R.id.buttonPositive).performClick();
        // Confirming the summary closes it and leaves Nails at the counted 4.
        assertTrue(summary.isFinishing());
        assertEquals("Nails 4.0 Screws 3.0", stock());
    }

    @Test
    public void uncountedListedCanBeAddedOneByOne() throws Exception {
        ScanningActivity scanning = countNailsAndEnd();
        answer(scanning, R.id.buttonDeleteV);
        ListView uncounted = (ListView) dialog(scanning).getView().findViewById(R.id.listViewStockItems);
        assertEquals(1, uncounted.getCount());
        // Only Screws is uncounted. Its add button opens the entry form for it, where 2 is entered
        // before the summary is confirmed.
        row(uncounted, 0).findViewById(R.id.imageViewItemAdd).performClick();
        View form = dialog(scanning).getView();
        assertEquals("Screws", text(form, R.id.textViewNameUnclickable));
        enter(form, null, "2", null, R.id.buttonNegative);
        summary(scanning).findViewById(R.id.buttonPositive).performClick();
        assertEquals("Nails 4.0 Screws 2.0", stock());
    }

    @Test
    public void anInventoryCanBeDeletedFromTheQuestionOrTheSummary() throws Exception {
        ScanningActivity scanning = countNailsAndEnd();
        // Here the summary's new total is the counted 4.00 alone, without the uncounted Screws.
        // Deleting from the summary leaves the stock as received.
        answer(scanning, R.id.button3V);
        InventarisationSummaryActivity summary = summary(scanning);
        assertEquals("4.00", text(totals(summary), R.id.textViewNewQuantity));
        summary.findViewById(R.id.buttonNegative).performClick();
        answer(summary, R.id.buttonDelete);
        assertEquals("Nails 5.0 Screws 3.0", stock());

        scanning = countNailsAndEnd();
        // This choice leads straight to the delete confirmation. Afterwards only the two receipts
        // remain as documents.
        answer(scanning, R.id.button4V);
        answer(scanning, R.id.buttonDelete);
        assertEquals("Nails 5.0 Screws 3.0", stock());
        assertEquals(2, new Database(RuntimeEnvironment.getApplication()).getDocumentCount());
    }

    @Test
    public void aPutOffInventoryBlocksReceiptAndReleaseAndIsContinued() throws Exception {
        main.findViewById(R.id.linearLayoutMainInventarization).performClick();
        NewDocumentActivity newDoc = follow(main);
        // The inventory is dated in 2000 through the date picker before it is added.
        pickYear(newDoc.findViewById(R.id.editTextDate), 2000);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();
        ScanningActivity scanning = follow(newDoc);
        enter(scan(scanning, "111"), null, "4", "3", R.id.buttonNegative);
        // Puts the inventory off. After that, both receipt and release are refused with the
        // unfinished-inventory toast.
        answer(scanning, R.id.button5V);

        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        assertEquals(main.getString(R.string.uninished_inv), ShadowToast.getTextOfLatestToast());
        // Cleared so the second check sees the release button's toast, not the one already shown.
        ShadowToast.reset();
        main.findViewById(R.id.linearLayoutMainRelease).performClick();
        assertEquals(main.getString(R.string.uninished_inv), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.linearLayoutMainInventarization).performClick();
        // Choosing inventory again continues the put-off document, whose form keeps the earlier
        // price 3.00.
        ScanningActivity continued = follow(main);
        View form = scan(continued, "111");
        assertEquals("3.00", text(form, R.id.editTextDialogPrice));
        enter(form, null, "1", null, R.id.buttonNegative);
        answer(continued, R.id.button3V);
        summary(continued).findViewById(R.id.buttonPositive).performClick();
        // After counting 1 Nails and leaving Screws out, the stock now reads Nails 5.0 and Screws
        // 0.0.
        assertEquals("Nails 5.0 Screws 0.0", stock());
    }
}
