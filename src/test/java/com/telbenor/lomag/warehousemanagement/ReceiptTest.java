/*
 * Walks receipt documents through the main menu: scanning items into a receipt, the free limit on
 * documents, and the date rules of the new-document form. Where a test needs existing documents it
 * seeds them straight into the Database, then checks the outcome on later screens or in the
 * database.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

    @Before
    public void setUp() {
        Background.capture();
    }

    @Test
    public void receiptFromMainMenuRaisesTheStock() throws Exception {
        MainActivity main = mainMenu();
        ScanningActivity scanning = newDocument(main, R.id.linearLayoutMainDataAquire);

        // An unknown code opens the form with an editable name; a count of "" and a price of -1
        // are refused, and both errors show.
        View form = scan(scanning, "111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.editTextName).getVisibility());
        enter(form, "Nails", "", "-1", R.id.buttonPositive);
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewWrongCount).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewWrongPrice).getVisibility());
        // 2 at 10 is entered and the document kept open with buttonPositive; the next scan of 111
        // locks the name and proposes the last price.
        enter(form, null, "2", "10", R.id.buttonPositive);

        form = scan(scanning, "111");
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewNameUnclickable).getVisibility());
        assertEquals("10.00", text(form, R.id.editTextDialogPrice));
        enter(form, null, "3", "20", R.id.buttonPositive);
        form = scan(scanning, "111");
        // After 2 at 10 and 3 at 20, the proposed price is the weighted average (20 + 60) / 5 =
        // 16.00.
        assertEquals("16.00", text(form, R.id.editTextDialogPrice));
        // buttonNegative adds this line and closes the scanner: 1 more at 16 gives 6 units worth
        // 80 + 16 = 96.
        enter(form, null, "1", null, R.id.buttonNegative);
        assertTrue(scanning.isFinishing());

        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        StockActivity stock = follow(main);
        View row = row(list(stock), 0);
        assertEquals("Nails 6.00 96.00",
                texts(row, R.id.textViewItemName, R.id.textViewItemCount, R.id.textViewItemValue));
    }

    @Test
    public void the51stDocumentIsRefusedWithTheBuyOffer() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        // Fifty receipts of type 2, each dated i milliseconds after the epoch, fill the free
        // document limit.
        for (int i = 0; i < 50; i++) {
            db.insertDocument(2, DateParser.parseDateToDbFormat(new Date(i)), "", "d" + i);
        }
        MainActivity main = mainMenu();
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity newDoc = follow(main);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();

        assertEquals(newDoc.getString(R.string.doc_limits), dialogText(newDoc));
        answer(newDoc, R.id.buttonDelete);
        // Accepting the offer opens a market: Uri, and no document is added.
        assertEquals("market", shadowOf(newDoc).getNextStartedActivity().getData().getScheme());
        assertEquals(50, db.getDocumentCount());
    }

    @Test
    public void theDateIsKeptAfterTheLastDocumentAndNotInTheFuture() throws Exception {
        // The last document is dated one hour ago.
        long last = System.currentTimeMillis() - 3600_000;
        new Database(RuntimeEnvironment.getApplication())
                .insertDocument(2, DateParser.parseDateToDbFormat(new Date(last)), "", "old");
        MainActivity main = mainMenu();
        main.findViewById(R.id.linearLayoutMainDataAquire).performClick();
        NewDocumentActivity newDoc = follow(main);
        View field = newDoc.findViewById(R.id.editTextDate);

        // Picking a year before the last document puts the field back to that document's date.
        pickYear(field, 2000);
        assertEquals(DateParser.parseDateToDisplayFormat(new Date(last)), text(field.getRootView(), R.id.editTextDate));
        // A year in the future is not kept: the saved date must lie more than a minute after the
        // last document and not after now.
        pickYear(field, 2100);
        newDoc.findViewById(R.id.buttonAddDocument).performClick();
        follow(newDoc);

        Date date = new Database(RuntimeEnvironment.getApplication()).getSimpleDocuments().get(0).getDate();
        assertTrue(date.getTime() > last + 60_000 && !date.after(new Date()));
    }
}
