package com.renrinex.croplense.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.utils.ExceptionHandler;
import com.renrinex.croplense.utils.Log4j;
import com.renrinex.croplense.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * The Class ImageStoreAsync.
 */
public class ImageStoreAsync extends AsyncTask<Void, Void, String> {

	/** The Dir. */
	private String Dir;
	
	/** The URL. */
	private String URL;
	
	/** The entity. */
	private MultipartEntity entity;

	/** The handler. */
	private FileGenarateHandler handler;

	/** The activity. */
	private Activity activity;
	
	/** The oncompletelistener. */
	private OnCaptureCompleteListener oncompletelistener;

	/** The name. */
	private String name;
	
	/** The array. */
	private byte[] array;
	
	/** The view. */
	private ImageView view;

	/**
	 * Instantiates a new image store async.
	 * 
	 * @param act
	 *            the act
	 * @param listener
	 *            the listener
	 * @param fileName
	 *            the file name
	 * @param readdata
	 *            the readdata
	 * @param view
	 *            the view
	 */
	public ImageStoreAsync(Activity act, OnCaptureCompleteListener listener, String fileName, byte[] readdata,
			ImageView view) {
		this.activity = act;
		this.oncompletelistener = listener;
		this.name = fileName;
		this.array = readdata;
		this.view = view;
		handler = new FileGenarateHandler(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {

		// The dialog is dismissed in onPostExecute once the file has been written.
		Util.showProgressDialog(activity);
		super.onPreExecute();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... params) {
		// The listener gets the stored file's absolute path as filePath and the bare name as fileName.
		return storeInDir();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		Util.dismissProgressDialog();
		oncompletelistener.onComplete(result, name, view);
		super.onPostExecute(result);
	}

	/**
	 * Store in dir.
	 * 
	 * @return the string
	 */
	private String storeInDir() {
		// The file goes in the compression directory. An existing file with the same name is
		// overwritten, because FileOutputStream truncates it.
		File file = new File(handler.getCompresDir(), name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(array);
			fos.flush();
		} catch (Exception e) {
			// A failed write is reported here and not rethrown; the method still returns the path.
			ExceptionHandler.uncaughtException(activity, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					try {
						String ExceptionName = e.getMessage();
						String ClassName = getClass().getSimpleName();
						// Any effect comes from constructing the Log4j. The throw is caught at
						// once and ignored.
						if (ExceptionName != null && ClassName != null)
							throw new Log4j(ClassName, activity, "EXCEPTION NAME" + ExceptionName);
					} catch (Log4j e1) {
					}
				}
			}
		}
		return file.getAbsolutePath();
	}
}
