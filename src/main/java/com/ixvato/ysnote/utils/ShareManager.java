/*
 * Builds an ACTION_SEND intent that carries a PNG file and a text, and starts it in one named app
 * package.
 */
package com.ixvato.ysnote.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a scrap's image and description to the app the user chose.
 */
public class ShareManager {

	public static void startShare(Activity activity, String packageName, String imageFile, String description) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageFile)));
		intent.putExtra(Intent.EXTRA_TEXT, description);
		// With the package set, only that app's activity can receive the intent, so Android shows
		// no chooser. If that package is not installed, startActivity fails.
		intent.setPackage(packageName);
		activity.startActivity(intent);
	}
}
