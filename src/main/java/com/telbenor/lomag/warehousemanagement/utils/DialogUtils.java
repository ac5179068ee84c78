package com.telbenor.lomag.warehousemanagement.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Small dialogs shown from several screens.
 */
public class DialogUtils {

	/**
	 * Shows the photo stored at path in a dialog; touching outside it closes it. The photo is
	 * loaded by the shared ImageLoader, which the screens set up before any photo can be shown.
	 */
	public static void showImageDialog(Context context, String path) {
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		ImageLoader.getInstance().displayImage("file://" + path, imageView);
		new AlertDialog.Builder(context).setView(imageView).show();
	}
}
