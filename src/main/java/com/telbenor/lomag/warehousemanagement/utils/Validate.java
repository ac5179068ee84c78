package com.telbenor.lomag.warehousemanagement.utils;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks of what the user typed.
 */
public class Validate {

	/**
	 * True when the field holds a well-formed e-mail address. An empty field passes only when the
	 * address is not required. The field itself is left as it is; showing an error is up to the
	 * caller.
	 */
	public static boolean isEmailAddress(EditText editText, boolean required) {
		String text = editText.getText().toString().trim();
		if (text.length() == 0)
			return !required;
		return Patterns.EMAIL_ADDRESS.matcher(text).matches();
	}
}
