/*
 * Tests the stock screen against data seeded directly in the Database: items, documents of type 1,
 * 2 or 3 dated some whole days back, and their lines. The helpers build that data, then each test
 * opens the screen and compares rows, search highlights, removal and item history with the figures
 * those lines imply.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StockScreenTest {

    private final Database db = new Database(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        Background.capture();
    }

    /**
     * Returns the new item's id; quantity and value start at 0.
     */
    private long item(String name, String barcode, String unit) {
        return db.insertItem(new Item(-1, name, barcode, unit, 0, 0, null));
    }

    /**
     * Dates the document daysAgo whole days before now; the 24L keeps the multiplication in long.
     */
    private long document(int type, int daysAgo, String number) {
        Date date = new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        return db.insertDocument(type, DateParser.parseDateToDbFormat(date), "", number);
    }

    /**
     * The line takes its quantity and value from a throwaway Item that carries only the item id,
     * and the id is also passed as the item argument.
     */
    private void line(long document, long item, double quantity, double value) {
        db.insertDocumentElement(document, new Item(item, "", "", "", quantity, value, null), item);
    }

    @Test
    public void stockShowsEveryItemNowAndIsRecomputedForThePickedDate() throws Exception {
        long apple = item("Apple", "111", "kg");
        item("Bolt", "222", "pcs");
        // A receipt of 5 worth 10 ten days ago and a release of 2 worth 4 two days ago leave 3
        // worth 6 now; Bolt has no lines but is still listed.
        line(document(2, 10, "R1"), apple, 5, 10);
        line(document(3, 2, "W1"), apple, 2, 4);

        StockActivity stock = openStock();
        assertEquals(asList("Apple 111 3.00 kg 6.00", "Bolt 222 0.00 pcs 0.00"), rows(stock));

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -5);
        // Five days ago only the receipt counts, so Apple shows 5 and 10 once the recomputation
        // finishes.
        pickDate(stock.findViewById(R.id.LinearLayoutDate), day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Background.finish();

        assertEquals(asList("Apple 111 5.00 kg 10.00", "Bolt 222 0.00 pcs 0.00"), rows(stock));
        assertTrue(((TextView) stock.findViewById(R.id.textViewDate)).getText().toString()
                .contains(DateParser.parseDateToDisplayShortFormat(day.getTime())));
    }

    @Test
    public void aRecreatedStockScreenShowsOneList() throws Exception {
        item("Apple", "111", "kg");
        Activity main = AppStart.launch();
        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        ActivityController<StockActivity> stock = start(main);
        // Recreating the screen must not add a second list to the container.
        stock.recreate();
        Background.finish();

        assertEquals(1, ((ViewGroup) stock.get().findViewById(R.id.container)).getChildCount());
        assertEquals(asList("Apple 111 0.00 kg 0.00"), rows(stock.get()));
    }

    @Test
    public void searchFiltersByBarcodeOrNameAndHighlightsTheMatch() throws Exception {
        item("Apple", "A-100", "kg");
        item("Bolt", "B-200", "pcs");
        item("Cable", "C-100", "pcs");
        StockActivity stock = openStock();
        EditText search = (EditText) stock.findViewById(R.id.editTextSearch);

        // "100" matches the barcodes A-100 and C-100; the first row's barcode is highlighted from
        // index 2 to 5.
        search.setText("100");
        idle();
        assertEquals(asList("Apple", "Cable"), rows(stock, R.id.textViewItemName));
        assertHighlighted(stock, R.id.textViewItemBarcode, 2, 5);

        // "bOL" matches the name Bolt regardless of case, highlighted from 0 to 3.
        search.setText("bOL");
        idle();
        assertEquals(asList("Bolt"), rows(stock, R.id.textViewItemName));
        assertHighlighted(stock, R.id.textViewItemName, 0, 3);
    }

    /**
     * Expects exactly one background span in the given view of the first row, covering start to
     * end.
     */
    private static void assertHighlighted(Activity a, int id, int start, int end) {
        Spanned text = (Spanned) ((TextView) list(a).getChildAt(0).findViewById(id)).getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(asList(start, end), asList(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])));
    }

    @Test
    public void removeDeletesTheMarkedItemsWithTheirDocumentLines() throws Exception {
        long apple = item("Apple", "111", "kg");
        long bolt = item("Bolt", "222", "pcs");
        long receipt = document(2, 1, "R1");
        line(receipt, apple, 5, 10);
        line(receipt, bolt, 3, 3);
        StockActivity stock = openStock();

        stock.findViewById(R.id.linearLayoutRemoveButton).performClick();
        Dialog remove = shownDialog(stock);
        ListView marks = (ListView) remove.findViewById(R.id.listViewRemoveItems);
        // Marking the first entry (Apple) and confirming with buttonDelete removes Apple and its
        // receipt line, while Bolt and its line stay.
        shadowOf(marks).performItemClick(0);
        idle();
        assertTrue(((CheckBox) marks.getChildAt(0).findViewById(R.id.checkBoxRemoveItem)).isChecked());
        remove.findViewById(R.id.buttonPositive).performClick();
        answer(stock, R.id.buttonDelete);

        assertEquals(asList("Bolt 222 3.00 pcs 3.00"), rows(stock));
        assertEquals(1, db.getDocumentsItems(receipt).size());
        assertEquals(0, db.getItemHistory(apple).size());
    }

    @Test
    public void historyListsTheItemsLinesNewestFirstWithTheStockAfterEach() throws Exception {
        long apple = item("Apple", "111", "kg");
        long bolt = item("Bolt", "222", "pcs");
        // Apple's lines: an inventory of 4 worth 8 plus 6 worth 18, a receipt of 5 worth 10 and a
        // release of 2 worth 4.
        long inventory = document(1, 10, "I1");
        line(inventory, apple, 4, 8);
        line(inventory, apple, 6, 18);
        long receipt = document(2, 5, "R1");
        line(receipt, apple, 5, 10);
        line(receipt, bolt, 1, 1);
        line(document(3, 2, "W1"), apple, 2, 4);
        StockActivity stock = openStock();

        list(stock).getChildAt(0).findViewById(R.id.imageViewItemHistory).performClick();
        ItemHistoryActivity screen = follow(stock);

        assertEquals("Apple", ((TextView) screen.findViewById(R.id.textViewItem)).getText().toString());
        // One row per document, newest first: the two inventory lines merge to +10 at 26 / 10 =
        // 2.60 for a stock of 10, the receipt brings it to 15 and the release to 13.
        assertEquals(asList("W1 -2.00 2.00 13.00", "R1 +5.00 2.00 15.00", "I1 +10.00 2.60 10.00"),
                rows(screen, R.id.textViewNr, R.id.textViewDifference, R.id.textViewPrice, R.id.textViewStock));
    }
}
