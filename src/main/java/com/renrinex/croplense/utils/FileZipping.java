package com.renrinex.croplense.utils;

import android.app.Activity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, e.g. a recorded audio solution before it is posted.
 */
public class FileZipping {

	private static final int BUFFER = 2048;

	private Activity activity;

	public FileZipping(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Writes zipPath with one entry per file, named by the file's own name, replacing any earlier
	 * archive there. Returns false, and logs the error, when a file can't be read or the archive
	 * can't be written.
	 */
	public boolean zip(String[] files, String zipPath) {
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
			byte[] data = new byte[BUFFER];
			for (String path : files) {
				BufferedInputStream origin = new BufferedInputStream(new FileInputStream(path), BUFFER);
				try {
					out.putNextEntry(new ZipEntry(new File(path).getName()));
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
				} finally {
					origin.close();
				}
			}
			return true;
		} catch (IOException e) {
			ExceptionHandler.uncaughtException(activity, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
