/*
 * Builds the list of barcode formats to scan from the per-format flags stored in Database. Each
 * enabled flag adds one format name, and the names are joined with commas. The order is fixed by
 * the sequence of checks below.
 */
package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;

import com.telbenor.lomag.warehousemanagement.data.Database;

import java.util.LinkedList;

public class CodeFormatsGenerator {

    public static String generateScanFormats(Context context){
        Database db = new Database(context);
        
        LinkedList<String> wantedFormats = new LinkedList<String>();
        
        if (db.isScanQr()) {
			wantedFormats.add("QR_CODE");
		}
        if (db.isScanDm()) {
			wantedFormats.add("DATA_MATRIX");
		}
        if (db.isScanUpce()) {
			wantedFormats.add("UPC_E");
		}
        if (db.isScanUpca()) {
			wantedFormats.add("UPC_A");
		}
        if (db.isScanEan8()) {
			wantedFormats.add("EAN_8");
		}
        if (db.isScanEan13()) {
			wantedFormats.add("EAN_13");
		}
        if (db.isScanCode128()) {
			wantedFormats.add("CODE_128");
		}
        if(db.isScanCode39())
        {
        	wantedFormats.add("CODE_39");
        }
        if(db.isScanItf())
        {
        	wantedFormats.add("ITF");
        }
        if(db.isScanPdf())
        {
        	wantedFormats.add("PDF_417");
        }
        if(db.isScanCode93()){
        	wantedFormats.add("CODE_93");
        }
        // The database is closed once every flag has been read, before the names are joined.
        db.close();
        
        if(!wantedFormats.isEmpty()){
        	int i = 0;
        	StringBuilder sb = new StringBuilder();
        	int last = wantedFormats.size()-1;
        	for(String elem:wantedFormats){
        		sb.append(elem);
        		// The comma goes only between entries, so QR and EAN-13 enabled give
        		// "QR_CODE,EAN_13", with no trailing comma.
        		if(i<last)
        			sb.append(",");
        		i++;
        	}
        	return sb.toString();
        }

        // When no format is enabled, the result is null rather than an empty string.
        return null;
    }
}
