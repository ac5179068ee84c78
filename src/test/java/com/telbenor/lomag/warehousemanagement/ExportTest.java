/*
 * Tests the export choices on the stock screen. setUp stores one receipt of 5 kg of Nails worth
 * 12.5, points the default file path at a temporary folder and opens the stock screen. One test
 * saves the shown stock as an .xls file through the file selector and checks that the chosen
 * folder is remembered. The other sends the file by mail and checks the address check, the
 * ACTION_SEND intent and the remembered address. openExport opens the export menu and then the
 * chosen option, and rows() reads the written sheet back with jxl.
 */
package com.telbenor.lomag.warehousemanagement;

import static com.telbenor.lomag.warehousemanagement.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.telbenor.lomag.warehousemanagement.data.Database;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.utils.DateParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StockActivity stock;

    @Before
    public void setUp() throws Exception {
        Background.capture();
        MainActivity main = mainMenu();
        Database db = new Database(main);
        // Document type 2 is the receipt type, as "IN" shows elsewhere in these tests. It gets a
        // fixed timestamp.
        long doc = db.insertDocument(2, DateParser.parseDateToDbFormat(new Date(0)), "", "R1");
        Item nails = new Item(-1, "Nails", "0123", "kg", 5, 12.5, null);
        // The id returned by the insert is set on the item so the document element refers to the
        // stored row.
        nails.setId(db.insertItem(nails));
        db.insertDocumentElements(doc, new ArrayList<>(Arrays.asList(nails)));
        // Makes the file selector open on the temporary root, as the title check below confirms.
        db.updateDefaultFilePath(tmp.getRoot().getPath());
        db.close();
        main.findViewById(R.id.linearLayoutMainStockState).performClick();
        stock = follow(main);
    }

    @Test
    public void saveInFileWritesTheShownStockAndRemembersTheFolder() throws Exception {
        Dialog selector = openExport(R.id.linearLayoutFileSaveSave);
        assertEquals(tmp.getRoot().getPath(), text(selector, R.id.textViewFileSelectorTitle));

        EditText name = selector.findViewById(R.id.editTextFileName);
        // An empty name must raise the file-name alert and write nothing, which the empty folder
        // listing proves.
        name.setText("");
        selector.findViewById(R.id.buttonFileSave).performClick();
        assertEquals(stock.getString(R.string.fileNameFirstMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, tmp.getRoot().list().length);

        newFolder(selector, "out");
        // Entering the new folder changes the selector title to its path, and the save below lands
        // there.
        open(selector, "out");
        File out = new File(tmp.getRoot(), "out");
        assertEquals(out.getPath(), text(selector, R.id.textViewFileSelectorTitle));

        name.setText("stock");
        selector.findViewById(R.id.buttonFileSave).performClick();
        // A header row and one data row, with each cell followed by a space. The values are the
        // inserted barcode, name, quantity, unit and value.
        assertEquals("[Barcode Name Quantity Unit Value , 0123 Nails 5 kg 12.5 ]",
                rows(new File(out, "stock.xls")).toString());

        // Reopening the save dialog starts in out, so the last folder used is stored.
        assertEquals(out.getPath(), text(openExport(R.id.linearLayoutFileSaveSave),
                R.id.textViewFileSelectorTitle));
    }

    @Test
    public void mailRefusesABadAddressAndSendsTheFileToAGoodOne() throws Exception {
        Dialog mail = openExport(R.id.linearLayoutFileSaveMail);
        EditText address = mail.findViewById(R.id.editTextEmailAddress);
        // "boss@" has no domain, so the field gets the wrong-email error and no activity starts.
        address.setText("boss@");
        mail.findViewById(R.id.buttonEmailSend).performClick();
        assertEquals(stock.getString(R.string.wrong_email), address.getError().toString());
        assertNull(shadowOf(stock).getNextStartedActivity());

        address.setText("boss@example.com");
        String subject = text(mail, R.id.EditTextEmailSubject);
        mail.findViewById(R.id.buttonEmailSend).performClick();
        // The send intent is wrapped in a chooser. It carries the address as the first recipient,
        // the subject that was prefilled in the dialog, and the .xls file as a stream Uri whose
        // path is read directly.
        Intent chooser = shadowOf(stock).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("boss@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        File attached = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(attached.getName().endsWith(".xls"));
        assertEquals("0123 Nails 5 kg 12.5 ", rows(attached).get(1));

        // Reopening the mail dialog prefills the last address used.
        assertEquals("boss@example.com",
                text(openExport(R.id.linearLayoutFileSaveMail), R.id.editTextEmailAddress));
    }

    /**
     * Two dialogs in turn: the export menu, then the dialog of the option clicked in it. Both are
     * read with shownDialog.
     */
    private Dialog openExport(int choice) {
        stock.findViewById(R.id.linearLayoutExportButton).performClick();
        shownDialog(stock).findViewById(choice).performClick();
        return shownDialog(stock);
    }

    /**
     * Reads only the first sheet. Each row becomes its cells' contents, each followed by one
     * space, so a row ends with a trailing space.
     */
    private static List<String> rows(File xls) throws Exception {
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder row = new StringBuilder();
            for (Cell cell : sheet.getRow(r)) {
                row.append(cell.getContents()).append(' ');
            }
            rows.add(row.toString());
        }
        return rows;
    }
}
