package com.telbenor.lomag.warehousemanagement.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads the text of a raw resource, such as one of the SQL queries.
 */
public class SqlReader {

	/**
	 * Returns the whole stream as UTF-8 text and closes it.
	 * 
	 * @throws IllegalStateException
	 *             when the stream cannot be read
	 */
	public static String getSqlFromFile(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			try {
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the resource", e);
		}
		return new String(out.toByteArray(), Charset.forName("UTF-8"));
	}
}
