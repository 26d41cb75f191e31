/*
 * Turns a caught throwable into a text report that holds its stack trace. It first inserts the
 * report as a row in the local log4net table through DataBaseHandler, and writes a file through
 * FileGenarateHandler if that insert throws. The static activity set by uncaughtException is the
 * context that insertErrorLogs later uses for preferences and the database, so that call has to
 * come first.
 */
package com.renrinex.croplense.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.FileGenarateHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final String LINE_SEPARATOR = "\n";
	/**
	 * Static, so it keeps the last activity passed to uncaughtException; insertErrorLogs reads it
	 * and fails if it was never set.
	 */
	private static Activity myContext;

	/**
	 * Records the report of a caught exception in the local error log
	 * table, or on the SD card when that fails.
	 * 
	 * @param mContext
	 * @param exception
	 */
	public static void uncaughtException(Activity mContext, Throwable exception) {
		myContext = mContext;

		// Prints the full stack trace into an in-memory writer, so the report can be built and
		// stored as one string.
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		exception.printStackTrace(printWriter);
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("************ CAUSE OF ERROR ************\n\n");
		errorReport.append(result.toString());
		PackageInfo pInfo = null;
		try {
			pInfo = myContext.getPackageManager().getPackageInfo(
					myContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String version = pInfo.versionName;

		Log.i(myContext.getClass().getSimpleName(),
				"uncought...." + errorReport.toString());
		try {
			insertErrorLogs(version, android.os.Build.VERSION.RELEASE,
					android.os.Build.MANUFACTURER + " - "
							+ android.os.Build.MODEL, errorReport.toString());
		} catch (Exception ex) {
			// when the exception occurred at inserting the error logs in to the
			// database the error logs will be saved in to the SDCARD.
			savingIntoSDCard(version, errorReport, mContext);

		}

	}

	public static void insertErrorLogs(String versionName,
			String androidVersion, String devicemodel, String errormsg) {

		try {
			String currentdate = DateTime.getDateTime();
			String userID = myContext.getSharedPreferences(
					ActivityConst.SHARED_PREFS_NAME, Context.MODE_PRIVATE)
					.getString("UserID", "");
			DataBaseHandler objHandler = new DataBaseHandler(myContext);
			// Column mapping: date holds today's date, thread holds the app version, level the
			// Android release, logger the maker and model, message a fixed tag, exception the
			// report, userid the stored UserID, and exceptionat a fixed 'PDA'. Every variable
			// value passes through escapeSql first.
			objHandler
					.execute("insert into log4net(date,thread,level,logger,message,exception,userid,exceptionat)values('"
							+ currentdate
							+ "','"
							+ escapeSql(versionName)
							+ "','"
							+ escapeSql(androidVersion)
							+ "','"
							+ escapeSql(devicemodel)
							+ "','EXCEPRION','" + escapeSql(errormsg) + "','" + escapeSql(userID) + "','PDA')");

		} catch (Exception ex) {

		}

	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// For example, O'Brien becomes O''Brien; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	public static void savingIntoSDCard(String version,
			StringBuilder errorbuffer, Context actContext) {
		FileOutputStream fos = null;
		String fName = "cl_error.txt";
		FileGenarateHandler obj = new FileGenarateHandler(actContext);
		// The log directory comes from createLogFile, and cl_error.txt is appended as a folder
		// name; mkdir creates that folder when it is absent, and the stream below writes a file of
		// the same name inside it.
		File dir = new File(obj.createLogFile(), fName);
		if (!dir.exists()) {
			dir.mkdir();
		}

		try {
			// FileOutputStream opened without append replaces any earlier report, so only the
			// latest one is kept.
			fos = new FileOutputStream(dir + "/" + fName);

			try {
				fos.write((version + "/n" + android.os.Build.VERSION.RELEASE
						+ "/n" + android.os.Build.MANUFACTURER + " - "
						+ android.os.Build.MODEL + "/n" + errorbuffer
						.toString()).getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
		} finally {
			// Closes the stream in finally so the file handle is released even when the write
			// throws; any error on close is ignored.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {

	}

}
