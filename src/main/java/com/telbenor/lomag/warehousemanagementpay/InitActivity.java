/*
 * Activity whose onCreate only defers to the superclass and sets no content view.
 */
package com.telbenor.lomag.warehousemanagementpay;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class InitActivity extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	
}
