package com.renrinex.croplense.async;

import android.widget.ImageView;

/**
 * The listener interface for receiving capture-complete events.
 */
public interface OnCaptureCompleteListener {

	/**
	 * On complete.
	 * 
	 * @param filePath
	 *            the file path
	 * @param fileName
	 *            the file name
	 * @param view
	 *            the view
	 */
	public void onComplete(String filePath, String fileName, ImageView view);
}
