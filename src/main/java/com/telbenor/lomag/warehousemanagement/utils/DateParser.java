package com.telbenor.lomag.warehousemanagement.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns dates into the texts the database stores and the screens show, and back.
 * <p>
 * The database form keeps milliseconds, and its fields run from the year down with fixed widths,
 * so comparing two such texts orders them as the dates. A new formatter is made on each call,
 * because SimpleDateFormat must not be shared between threads.
 */
public class DateParser {

	private static final String DB_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String DISPLAY_FORMAT = "dd-MM-yyyy HH:mm";
	private static final String DISPLAY_SHORT_FORMAT = "dd-MM-yyyy";
	private static final String DB_FILE_NAME_FORMAT = "'warehouse_database_'yyyy-MM-dd_HH-mm-ss'.db'";

	/** Example: 2024-03-05 14:07:09.042. */
	public static String parseDateToDbFormat(Date date) {
		return new SimpleDateFormat(DB_FORMAT, Locale.US).format(date);
	}

	/**
	 * Reads the database form back.
	 * 
	 * @return the date, or null when text is null or not in the database form (e.g. "")
	 */
	public static Date parseDateFromDbFormat(String text) {
		if (text == null)
			return null;
		try {
			return new SimpleDateFormat(DB_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Date and time for the screen, e.g. 05-03-2024 14:07. */
	public static String parseDateToDisplayFormat(Date date) {
		return new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
	}

	/** Date alone for the screen, e.g. 05-03-2024. */
	public static String parseDateToDisplayShortFormat(Date date) {
		return new SimpleDateFormat(DISPLAY_SHORT_FORMAT, Locale.getDefault()).format(date);
	}

	/**
	 * File name for a copy of the database made at date, extension included, because the copy is
	 * saved under the name exactly as given. Example: warehouse_database_2024-03-05_14-07-09.db.
	 */
	public static String getDbNameWithDate(Date date) {
		return new SimpleDateFormat(DB_FILE_NAME_FORMAT, Locale.US).format(date);
	}
}
