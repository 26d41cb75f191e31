package com.renrinex.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/*
 * This is for Application patch. Application will download the application from
 * host. After downloading it will open the installer for the Application
 */
public class ApplicationPatch {

	private String mPackageName, mPath, mURL;
	private Context mContext;
	private ApplicationDownloader mApplicationDownloader;
	/* string variable to save the path */
	String abs = null;
	/*  integer variable to save no ofbytes written */
	private int tmpWritten = 0;

	/* Constructor for patch the application downloaded  */
	public ApplicationPatch(String mPackageNameInput, String mPathInput,
			String mURLInput, Context contextInput) {
		this.mPackageName = mPackageNameInput;
		this.mPath = mPathInput;
		this.mURL = mURLInput;
		this.mContext = contextInput;
	}

	/* Fucntion to call asynctask for downloading the application from host. */
	public void callApplicationPatch() {

		/* Downloading applciation from host using AsynTask */
		this.mApplicationDownloader = new ApplicationDownloader();
		this.mApplicationDownloader.execute();

	}

	/* Reading the data from stream and writing to output stream */
	private String applicationPatch() {

		/* Declaring variables */
		String strPatchStatus = "Yes";
		InputStream streamApplicationInput;
		OutputStream streamApplicationOutPut;
		int ByteWritenOutPut = 0;

		try {

			/* open the download URL for the input stream */
			URL fileUrl = this.getPatchUpdatesURL(this.mURL);
			streamApplicationInput = fileUrl.openConnection().getInputStream();

			String fileName = this.mURL
					.substring(this.mURL.lastIndexOf("/") + 1);

			/* It will create new folder if folder doesnot exists */
			File f = new File(this.mPath);
			f.mkdirs();

			/* Building the output file path */
			abs = this.mPath + fileName;
			File filepath = new File(abs);

			/*
			 * open the output stream and put write the data of input stream to
			 * output stream
			 */
			streamApplicationOutPut = new BufferedOutputStream(
					new FileOutputStream(abs));
		} catch (Exception e) {
			strPatchStatus = "No";
			return strPatchStatus;
		}
		;
		try {

			/* it will read 1024 byte and write 1024 byte to file location */
			byte[] arrApplicationByte = new byte[1024];

			/* reading bytes in loop */
			for (;;) {

				int initalbyteRead = streamApplicationInput
						.read(arrApplicationByte);

				/*
				 * this condition will check wether there is no bytes remaining
				 * to be read
				 */
				if (initalbyteRead == -1) {

					break;
				}

				streamApplicationOutPut.write(arrApplicationByte, 0,
						initalbyteRead);
				ByteWritenOutPut += initalbyteRead;
				tmpWritten = ByteWritenOutPut;
				Log.v("Download complete:::::::", tmpWritten + "bytes");
			}

			streamApplicationInput.close();// Closing the input stream

			/*
			 * Flush the contents of the output stream and Closing the output
			 * stream
			 */
			streamApplicationOutPut.flush();

			streamApplicationOutPut.close();// Closing the output stream
			return strPatchStatus;
		} catch (Exception e) {

			strPatchStatus = "No";
			return strPatchStatus;

		}

	}

	/* Function will delete the directory if directory exists */
	private boolean deleteDirectory(File path) {

		if (path.exists()) {

			File files[] = path.listFiles();
			if (files == null) {

				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {

					deleteDirectory(files[i]);
				} else {

					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	/* Function will return the URL of the file to be downloaded */
	private URL getPatchUpdatesURL(String download_URL) {

		URL downloadUrl = null;
		try {

			downloadUrl = new URL(download_URL);
		} catch (Exception e) {

		}
		return downloadUrl;

	}

	private void afterApplicationpatching() {
		try {
			File filename = new File(Environment.getExternalStorageDirectory()
					+ "/mLiqudateApplicationpatch.txt");
			filename.createNewFile();
			String cmd = "logcat -d -f " + filename.getAbsolutePath();
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
		}

		if (this.abs == null) {
			Toast.makeText(this.mContext,
					"There is no application to download", Toast.LENGTH_LONG)
					.show();
		} else {
			Uri packageURI = Uri.parse(this.mPackageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
			intent.setDataAndType(Uri.fromFile(new File(this.abs)),
					"application/vnd.android.package-archive");
			this.mContext.startActivity(intent);

		}

	}

	@SuppressLint("NewApi")
	private class ApplicationDownloader extends
			AsyncTask<Activity, Void, Void> {

		private final ProgressDialog dialog = new ProgressDialog(
				ApplicationPatch.this.mContext);
		private String status = "";

		/* executed before doInBackground() */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {

			this.dialog.setMessage("Downloading application...");

			this.dialog.show();
		}

		/* function will call applicationPatch() to download the application */
		@Override
		protected Void doInBackground(Activity... params) {

			/* the download directory */
			File filename = new File(ApplicationPatch.this.mPath);

			/*
			 * calling deleteDirectory() function to clear the download
			 * directory if found
			 */
			deleteDirectory(filename);

			/* Calling function to download the applicationb */
			this.status = applicationPatch();
			return null;
		}

		/*
		 * Method is executed after doInbackground() When the application is
		 * downloaded start the installation, else show an alert.
		 */

		@Override
		protected void onPostExecute(Void Result) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (this.status.equalsIgnoreCase("Yes")) {
				afterApplicationpatching();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ApplicationPatch.this.mContext);
				builder.setMessage("There is no application to download")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								dialog.dismiss();
							}
						});
				builder.show();
			}
		}
	}

}
