/*
 * Exception type whose constructor itself records the failure. It gathers the user id from the
 * "croplens" preferences, build details, IMEI and a timestamp. It then inserts a row into the
 * log4net table, appends an entry to a log file and, when online, posts a JSON copy on a
 * background thread. Creating an instance is therefore enough to log, whether or not it is thrown.
 * The static e/i/d/v/w helpers are a separate logcat wrapper gated by LOG.
 */
package com.renrinex.croplense.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.server.WebService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class Log4j extends Exception implements Serializable {

	// set to true to enable the static log helpers
	static final boolean LOG = false;
	private Activity context;
	private String VersionName;
	private String VersionNumber;
	private String PDAID;
	private String date;
	private String classname;
	private String USERID;
	private String Message;
	private String Manufucturer;
	private String Model;

	private static final long serialVersionUID = 1L;

	/**
	 * context must be non-null because it is used at once for the preferences. Every field is
	 * filled before the three logging calls, since each of them reads those fields.
	 */
	public Log4j(String Class, Activity context, String Messgae) {
		super();
		SharedPreferences app_preferences = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		this.USERID = app_preferences.getString(JsonHelper.USERID, "");
		this.VersionName = Build.VERSION.RELEASE; //Android Version
		this.VersionNumber = Build.VERSION.SDK; //Android SDK
		this.Manufucturer = Build.MANUFACTURER;
		this.Model = Build.MODEL;
		this.PDAID = Util.getDeviceIMEI(context);
		this.date = DateTime.getDateTime();
		this.context = context;

		this.Message = (Messgae == null) ? "EXCEPTION NAME" : Messgae;
		if (Class != null)
			this.classname = Class;
		else
			this.classname = context.getLocalClassName() + "";

		// All three are called in this order on the calling thread; only the upload itself runs on
		// a separate thread.
		errorLoginDB();

		errorLogInFile();

		errorLogatserver();

	}

	/**
	 * Returns only the stored message, not a stack trace.
	 */
	public final String printStactTrace() {

		return Message;
	}

	/**
	 * Columns are filled by position, not by meaning: thread gets the Android release, level the
	 * SDK string, logger the model, message the fixed text 'EXCEPRION', exception the message,
	 * userid the user id and exceptionat the IMEI. The result is whatever DataBaseHandler.execute
	 * returns.
	 */
	public final int errorLoginDB() {
		DataBaseHandler objHandler = new DataBaseHandler(context);
		// quotes in the values are doubled so the SQL literals stay intact
		String insertQuery = "insert into log4net(date,thread,level,logger,message,exception,userid,exceptionat)values('" + sqlLiteral(date) + "','" + sqlLiteral(VersionName) + "','" + sqlLiteral(VersionNumber) + "','" + sqlLiteral(Model) + "','EXCEPRION','" + sqlLiteral(Message) + "','" + sqlLiteral(USERID) + "','" + sqlLiteral(PDAID) + "')";
		return objHandler.execute(insertQuery);
	}

	private static String sqlLiteral(String value) {
		// String.valueOf turns a null field into the text "null". Each single quote is doubled, so
		// it's becomes it''s inside the literal.
		return String.valueOf(value).replace("'", "''");
	}

	@SuppressLint("SdCardPath")
	public final void errorLogInFile() {
		FileGenarateHandler handler = new FileGenarateHandler(context);
		File logfile = new File(handler.createLogFile(), "cl_log4j");
		FileWriter fileWriter = null;
		BufferedWriter bufferFileWriter = null;

		try {
			// Opened in append mode, so entries accumulate in cl_log4j across calls, each
			// beginning with a newline. An IOException here is swallowed and does not reach the
			// constructor's caller.
			fileWriter = new FileWriter(logfile, true);
			bufferFileWriter = new BufferedWriter(fileWriter);
			fileWriter.append("\nClassName:" + classname + "VersionName:" + VersionName + "\nVersionNumber:" + VersionNumber + "\nModel :" + Model + "\nManufucturer:" + Manufucturer + "\nPDAID:" + PDAID + "\nErrorMessage" + Message);
		} catch (IOException e) {
			// do not print any stack trace in this catch section
		} finally {
			try {
				if (bufferFileWriter != null)
					bufferFileWriter.close();
				if (fileWriter != null)
					fileWriter.close();
			} catch (Exception ex) {
				// do not print any stack trace in this catch section
			}
		}
	}

	public String toString() {
		return Message;
	}

	/**
	 * Builds a one-element JSON array by concatenation. Only the message is escaped:
	 * JSONObject.quote adds the quotes and escapes, so a"b becomes "a\"b". USERID and classname
	 * are inserted raw between quotes. Thread carries the current time in milliseconds.
	 */
	private String createJsonErrorMessage() {
		String keyThread = "\"Thread\":";
		String keyLevel = "\"Level\":";
		String keyLogger = "\"Logger\":";
		String keyMessage = "\"Message\":";
		String keyException = "\"Exception\":";
		String keyUserId = "\"UserId\":";
		String keyExceptionAt = "\"ExceptionAt\":";

		String valThread = "\"" + System.currentTimeMillis() + "\",";
		String valLevel = "\"Low\",";
		String valLogger = "\"Sai\",";
		String valMessage = JSONObject.quote(Message) + ",";
		String valException = "\"It is an Exception\",";
		String valUserId = "\"" + USERID + "\",";
		String valExceptionAt = "\"" + classname + "\"";


		String JSONBUILDER = new StringBuilder("[{")
				.append(keyThread)
				.append(valThread)
				.append(keyLevel)
				.append(valLevel)
				.append(keyLogger)
				.append(valLogger)
				.append(keyMessage)
				.append(valMessage)
				.append(keyException)
				.append(valException)
				.append(keyUserId)
				.append(valUserId)
				.append(keyExceptionAt)
				.append(valExceptionAt)
				.append("}]").toString();
		Log.d("Sample Message", "JSON Build" + JSONBUILDER);
		return JSONBUILDER;
	}

	/**
	 * Offline, it only shows a toast. Online, the JSON goes as the multipart part
	 * "MobileExceptionLogs" to Util.EXCEPTION_URL from a new thread, and the reply is only written
	 * to logcat. Exceptions while preparing the upload are ignored.
	 */
	private void errorLogatserver() {
		if (Util.isOnline(context)) {
			try {
				String JsonErrorMesg = createJsonErrorMessage();
				if (JsonErrorMesg != null) {
					final MultipartEntity entity = new MultipartEntity();
					entity.addPart("MobileExceptionLogs", new StringBody(JsonErrorMesg));
					Thread thread = new Thread(new Runnable() {
						public void run() {
							WebService webService = new WebService();
							String response = webService.sendRequest(entity, Util.EXCEPTION_URL);
							Log.d("Exception Error message", "Exception" + response);
						}
					});
					thread.start();
				}
			} catch (Exception e)
			{ /* ignored */ }
		} else {
			Util.toast(context, context.getResources().getString(R.string.internet_connection));
		}

	}
	public static void e(String TAG,String string)
	{    if (LOG)Log.e(TAG,string);
	} public static void i(String TAG,String string)
	{    if (LOG)Log.i(TAG,string);
	} public static void d(String TAG,String string)
	{    if (LOG)Log.d(TAG,string);
	} public static void v(String TAG,String string)
	{    if (LOG)Log.v(TAG,string);
	} public static void w(String TAG,String string)
	{    if (LOG)Log.w(TAG,string);
	}

}
