/*
 * Tests the documents list opened from the main menu. setUp records two receipts, Nails and then
 * Screws, holding background tasks through Background, and opens the list. The tests check the
 * order of the documents, each document's read-only lines, the preview and continue buttons, and
 * removal. They also check that the list reappears when a document arrives while it is paused, and
 * that a continued release refuses an item whose stock it has already used up.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DocumentsListTest {

    private MainActivity main;
    private ItemActivity documents;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Must run before any screen starts, so the app's AsyncTasks go to the held executor that
        // Background.finish() later drains.
        Background.capture();
        main = mainMenu();
        receive(main, "111", "Nails", "2", "10");
        receive(main, "222", "Screws", "3", "4");
        main.findViewById(R.id.linearLayoutMainItems).performClick();
        documents = follow(main);
        list = list(documents);
    }

    @Test
    public void documentsNewestFirstAndEachShowsItsLines() throws Exception {
        // IN_002, the Screws receipt, is listed above IN_001, so the newest document comes first.
        // The older row hides its remove icon; the newest row's icon is used in a later test.
        assertEquals("Doc IN_002 Doc IN_001", text(row(list, 0), R.id.textViewDocumentNr) + " "
                + text(row(list, 1), R.id.textViewDocumentNr));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imageViewRemove).getVisibility());
        // A tapped document opens its lines with the add and remove buttons hidden and only export
        // shown. The Nails value 20.00 is 2 at the price 10.
        list.performItemClick(row(list, 1), 1, 1);
        StockActivity lines = follow(documents);

        assertEquals(View.GONE, lines.findViewById(R.id.linearLayoutAddButton).getVisibility());
        assertEquals(View.GONE, lines.findViewById(R.id.linearLayoutRemoveButton).getVisibility());
        assertEquals(View.VISIBLE, lines.findViewById(R.id.linearLayoutExportButton).getVisibility());
        ListView items = list(lines);
        assertEquals(1, items.getCount());
        assertEquals("Nails 2.00 20.00", texts(row(items, 0),
                R.id.textViewItemName, R.id.textViewItemCount, R.id.textViewItemValue));
    }

    @Test
    public void eachRowsPreviewOpensItsDocument() throws Exception {
        // The preview on the second row opens the stock screen for document id 1, the older
        // receipt.
        row(list, 1).findViewById(R.id.imageViewDocumentPreview2).performClick();
        Intent preview = shadowOf(documents).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getLongExtra("docId", -1));
    }

    @Test
    public void theListComesBackWhenDocumentsArriveAfterItWasEmpty() throws Exception {
        main.findViewById(R.id.linearLayoutMainItems).performClick();
        // A second list is driven through its controller so it can be paused and resumed. Removing
        // both documents, each after confirmation, hides the list.
        ActivityController<ItemActivity> shown = start(main);
        for (int i = 0; i < 2; i++) {
            row(list(shown.get()), 0).findViewById(R.id.imageViewRemove).performClick();
            answer(shown.get(), R.id.buttonDelete);
        }
        assertEquals(View.GONE, list(shown.get()).getVisibility());

        shown.pause();
        // The receipt is made while the list is paused. Only resume, plus the finished background
        // work, can bring it back with one entry.
        receive(main, "333", "Tape", "1", "5");
        shown.resume();
        Background.finish();
        assertEquals(View.VISIBLE, list(shown.get()).getVisibility());
        assertEquals(View.GONE, shown.get().findViewById(R.id.textViewNoItems).getVisibility());
        assertEquals(1, list(shown.get()).getCount());
    }

    @Test
    public void theFirstDocumentIsRemovedAfterConfirmationOrContinued() throws Exception {
        // Continuing the newest row reopens scanning for document id 2 rather than creating a new
        // document.
        row(list, 0).findViewById(R.id.imageViewContinue).performClick();
        Intent continued = shadowOf(documents).getNextStartedActivity();
        assertEquals(ScanningActivity.class.getName(), continued.getComponent().getClassName());
        assertEquals(2, continued.getLongExtra("docId", -1));

        row(list, 0).findViewById(R.id.imageViewRemove).performClick();
        answer(documents, R.id.buttonDelete);
        assertEquals(1, list.getCount());
        assertEquals("Doc IN_001", text(row(list, 0), R.id.textViewDocumentNr));
    }

    @Test
    public void aContinuedReleaseRefusesWhatItHasEmptied() throws Exception {
        // Releasing 2 Nails empties the 2 that were received. Scanning 111 again in the continued
        // release shows the no-stock error and disables the positive button.
        ScanningActivity release = newDocument(main, R.id.linearLayoutMainRelease);
        enter(scan(release, "111"), null, "2", null, R.id.buttonNegative);
        main.findViewById(R.id.linearLayoutMainItems).performClick();
        ItemActivity again = follow(main);
        row(list(again), 0).findViewById(R.id.imageViewContinue).performClick();

        View form = scan(follow(again, ScanningActivity.class), "111");
        assertEquals(main.getString(R.string.no_item_in_stock), text(form, R.id.textViewNoBarcodeError));
        assertFalse(form.findViewById(R.id.buttonPositive).isEnabled());
    }
}
