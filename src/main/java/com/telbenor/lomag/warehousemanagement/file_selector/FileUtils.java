/*
 * Tests a file against an extension filter; the "*.*" filter and directories always pass, and a
 * file name without a dot always fails.
 */
package com.telbenor.lomag.warehousemanagement.file_selector;

import java.io.File;

public class FileUtils {

    public static final String FILTER_ALLOW_ALL = "*.*"; 

    public static boolean accept (File f, String filter) {

		boolean result = true;
		String fileType;

		if (filter.compareTo(FILTER_ALLOW_ALL) != 0){

		    if (! f.isDirectory()) {
				int pos = f.getName().lastIndexOf('.');

				if (pos == -1) {
				    result = false;
				} else {
				    // Includes the dot and lowercases only the name's side, so the filter must be
				    // given like ".txt", in lower case.
				    fileType = f.getName().substring(pos).toLowerCase();
				    if (fileType.compareTo(filter) != 0){
				    	result = false;
				    }
				}
		    }   
		}   
		return result;

    }

}
