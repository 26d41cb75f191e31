/*
 * Writes a byte array to a named file in a given directory through stroreToFile, which returns the
 * file name it was given. An existing file of that name is overwritten. Write or close errors are
 * printed and passed to ExceptionHandler rather than thrown.
 */
package com.renrinex.croplense.problemreporting;

import android.app.Activity;

import com.renrinex.croplense.utils.ExceptionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagePushing {
	private Activity activity;
	private String filename;
	private File dir;
	private byte[] array;

	/**
	 * Parameters go into fields only because storeInDir reads them from there; each call
	 * overwrites the previous values.
	 */
	public String stroreToFile(File dir, String filename, byte[] array) {
		this.filename = filename;
		this.dir = dir;
		this.array = array;
		storeInDir();
		return filename;
	}

	/**
	 * Writes the stored bytes to the file named filename inside dir.
	 */
	private void storeInDir() {
		File file = new File(dir, filename);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			outputStream.write(array);
		} catch (Exception e) {
			e.printStackTrace();
			ExceptionHandler.uncaughtException(activity, e);
		} finally {
			// Null when opening the file failed, and then there is no stream to close.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					ExceptionHandler.uncaughtException(activity, e);
				}
			}
		}
	}

}
