/*
 * Overrides LoaderTask's validation hooks by decoding the given bytes or file into a Bitmap; a
 * null result or any exception counts as invalid, and a successful decode is kept in bitmap.
 */
package net.youmi.toolkit.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Loads and validates bitmap objects */
class BitmapLoader extends LoaderTask {
	private Bitmap bitmap;

	/** Task constructor */
	BitmapLoader(CacheConfig cache) {
		super(cache);
	}
	
	@Override
	protected boolean validateData(byte[] data) {
		try {
			// Each attempt overwrites bitmap, so a failed decode leaves it null.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected boolean validateFile(File file) {
		try {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			return bitmap != null;
		} catch (Exception e) {
			return false;
		}
	}
}
