package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;
import android.util.Log;

import com.telbenor.lomag.warehousemanagement.R;
import com.telbenor.lomag.warehousemanagement.data.Item;
import com.telbenor.lomag.warehousemanagement.fragments.dialogs.FileSelectorFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes items to an Excel (.xls) sheet and reads such a sheet back.
 * <p>
 * The sheet has a header row, then one row per item with the columns barcode, name, quantity,
 * unit and value. The value is the item's total value (quantity x unit price), as the stock and
 * the document lines hold it and as a document line is stored from it.
 */
public class FileGenerator {

	private static final String EXTENSION = ".xls";

	private static final int COLUMN_BARCODE = 0;
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_QUANTITY = 2;
	private static final int COLUMN_UNIT = 3;
	private static final int COLUMN_VALUE = 4;

	/**
	 * Writes stock to name + ".xls" in the folder dir, replacing a file of that name. A name that
	 * already ends in ".xls" (as when an existing file was picked) gets no second extension.
	 * 
	 * @param isDocument
	 *            true when stock holds the lines of one document rather than the whole stock;
	 *            the sheet is named after what it holds
	 * @return the written file, or null when it could not be written
	 */
	public static File createFile(Context context, ArrayList<Item> stock,
			String dir, String name, boolean isDocument) {
		String fileName = name.toLowerCase(Locale.US).endsWith(EXTENSION) ? name
				: name + EXTENSION;
		File file = new File(dir, fileName);
		try {
			WritableWorkbook workbook = Workbook.createWorkbook(file);
			WritableSheet sheet = workbook.createSheet(context
					.getString(isDocument ? R.string.document_name
							: R.string.stock_file_name), 0);

			sheet.addCell(new Label(COLUMN_BARCODE, 0, context.getString(R.string.export_header_barcode)));
			sheet.addCell(new Label(COLUMN_NAME, 0, context.getString(R.string.export_header_name)));
			sheet.addCell(new Label(COLUMN_QUANTITY, 0, context.getString(R.string.export_header_quantity)));
			sheet.addCell(new Label(COLUMN_UNIT, 0, context.getString(R.string.export_header_unit)));
			sheet.addCell(new Label(COLUMN_VALUE, 0, context.getString(R.string.export_header_value)));

			int row = 1;
			for (Item item : stock) {
				// The barcode is written as text, so leading zeros stay.
				sheet.addCell(new Label(COLUMN_BARCODE, row, item.getBarcode()));
				sheet.addCell(new Label(COLUMN_NAME, row, item.getName()));
				sheet.addCell(new Number(COLUMN_QUANTITY, row, item.getQuantity()));
				sheet.addCell(new Label(COLUMN_UNIT, row, item.getUnit()));
				sheet.addCell(new Number(COLUMN_VALUE, row, item.getValue()));
				row++;
			}
			workbook.write();
			workbook.close();
			return file;
		} catch (IOException | WriteException e) {
			Log.e(FileGenerator.class.getName(), "Cannot write " + file, e);
			return null;
		}
	}

	/**
	 * Reads the items of the first sheet of the .xls file at path, below its header row, in the
	 * layout createFile writes. Blank rows are passed over. A row lacking its barcode, name or
	 * unit is counted as wrong, and so, unless only items are imported, is a row whose quantity
	 * is not a number or whose value is neither empty (0) nor a number. A file that cannot be read
	 * gives no items.
	 * 
	 * @param type
	 *            the import kind: FileSelectorFragment.IMPORT_ITEMS reads items only, with
	 *            quantity and value 0; the stock imports read quantity and value too
	 * @param context
	 *            the caller's context; reading the sheet needs none of it
	 * @return the items read and the count of wrong rows
	 */
	public static ImportResult importFromFile(String path, int type,
			Context context) {
		ArrayList<Item> items = new ArrayList<>();
		int wrongRows = 0;
		try {
			Workbook workbook = Workbook.getWorkbook(new File(path));
			Sheet sheet = workbook.getSheet(0);
			for (int r = 1; r < sheet.getRows(); r++) {
				Cell[] row = sheet.getRow(r);
				if (isBlank(row))
					continue;
				Item item = readItem(row, type);
				if (item == null)
					wrongRows++;
				else
					items.add(item);
			}
			workbook.close();
		} catch (IOException | BiffException e) {
			Log.e(FileGenerator.class.getName(), "Cannot read " + path, e);
		}
		ImportResult result = new ImportResult();
		result.setImportedItems(items);
		result.setWrongItemsNr(wrongRows);
		return result;
	}

	/** The item of one row, or null when the row cannot be read. */
	private static Item readItem(Cell[] row, int type) {
		String barcode = text(row, COLUMN_BARCODE);
		String name = text(row, COLUMN_NAME);
		String unit = text(row, COLUMN_UNIT);
		if (barcode.length() == 0 || name.length() == 0 || unit.length() == 0)
			return null;
		double quantity = 0;
		double value = 0;
		if (type != FileSelectorFragment.IMPORT_ITEMS) {
			try {
				quantity = number(row, COLUMN_QUANTITY);
				if (text(row, COLUMN_VALUE).length() > 0)
					value = number(row, COLUMN_VALUE);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return new Item(-1, name, barcode, unit, quantity, value, null);
	}

	private static boolean isBlank(Cell[] row) {
		for (int col = 0; col < row.length; col++) {
			if (text(row, col).length() > 0)
				return false;
		}
		return true;
	}

	/** The trimmed text of a cell; "" for a cell past the end of the row. */
	private static String text(Cell[] row, int col) {
		return col < row.length ? row[col].getContents().trim() : "";
	}

	/**
	 * The number in a cell: a number cell's value, or else its text read as a number.
	 * 
	 * @throws NumberFormatException
	 *             when the cell holds no number
	 */
	private static double number(Cell[] row, int col) {
		if (col < row.length && row[col] instanceof NumberCell)
			return ((NumberCell) row[col]).getValue();
		return Double.parseDouble(text(row, col));
	}
}
