package com.telbenor.lomag.warehousemanagement.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telbenor.lomag.warehousemanagement.ErrorActivity;

/**
 * Default handler for exceptions no code caught: shows ErrorActivity with the error text under
 * "error", started the way the activities' onExceptionOccured start it. It ends neither the
 * process nor the virtual machine.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {

	private Context context;

	/**
	 * @param context
	 *            the activity that installs the handler; ErrorActivity is started from it
	 */
	public UnCaughtException(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// The stack trace starts with the exception's class and message, and still says what
		// failed when the message is null.
		String error = Log.getStackTraceString(e);
		Log.e(UnCaughtException.class.getName(), "Uncaught exception in " + thread.getName(), e);
		Intent crashedIntent = new Intent(context, ErrorActivity.class);
		crashedIntent.putExtra("error", error);
		crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(crashedIntent);
	}
}
