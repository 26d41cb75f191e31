/*
 * Checks that constructing Log4j with a class name and a message records the exception in three
 * places. These are a row in the log4net table, a cl_log4j file in the folder FileGenarateHandler
 * creates, and, when a network exists, a post that the server appends to exceptions.log in the
 * shared state folder. setUp calls holdTasks and onDevice, then builds a plain Activity to log
 * from. The offline test removes the active network and checks that the row and the file still
 * appear, that a toast is shown, and that nothing new reaches the server.
 */
package com.renrinex.croplense.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.renrinex.croplense.PushTestSupport;
import com.renrinex.croplense.R;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.FileGenarateHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exception log: Log4j writes the log4net row and the cl_log4j file, and posts
 * api/MobileExceptionLogs when online.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLogTest extends PushTestSupport {

	private Activity activity;
	private DataBaseHandler db;

	@Before
	public void setUp() throws Exception {
		PushTestSupport.holdTasks();
		PushTestSupport.onDevice(PushTestSupport.user("Asha"), "Asha");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		db = new DataBaseHandler(activity);
	}

	/**
	 * Reads exceptions.log whole, or gives an empty string before any post has created it, so
	 * callers can tell what a test added.
	 */
	private static String serverLog() throws Exception {
		File log = new File(PushTestSupport.state, "exceptions.log");
		return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	private File logFile() {
		return new File(new FileGenarateHandler(activity).createLogFile(), "cl_log4j");
	}

	@Test
	public void exceptionIsLoggedInTheDatabaseTheFileAndOnTheServer() throws Exception {
		String message = "EXCEPTION NAME Unterminated \"object\" at 12";
		new Log4j("Registration", activity, message);

		// Single quotes are doubled to keep the message a valid SQL literal; the row's logger
		// column must hold Build.MODEL.
		assertEquals(Build.MODEL, db.getSingleValue("SELECT logger FROM log4net WHERE exception = '"
				+ message.replace("'", "''") + "'"));
		assertTrue(new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8)
				.contains("ClassName:Registration") );
		// The post runs in the background, so the server log is polled, and a failed read counts
		// as not yet.
		assertTrue(PushTestSupport.waitFor(() -> {
			try {
				return serverLog().contains("Registration");
			} catch (Exception e) {
				return false;
			}
		}));
		String line = serverLog().trim();
		// Parsing starts at the first bracket because the log line can carry text before the
		// posted JSON array.
		JSONArray posted = new JSONArray(line.substring(line.indexOf('[')));
		assertEquals(message, posted.getJSONObject(0).getString("Message"));
		assertEquals("Registration", posted.getJSONObject(0).getString("ExceptionAt"));
	}

	@Test
	public void offlineTheLogStaysOnThePhone() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app treats the phone as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The log's length before the call marks where any output from this test would begin.
		String before = serverLog();

		new Log4j("StartApplication", activity, "EXCEPTION NAME offline");

		assertEquals("1", db.getSingleValue("SELECT COUNT(*) FROM log4net WHERE exception = 'EXCEPTION NAME offline'"));
		assertTrue(new String(Files.readAllBytes(logFile().toPath()), StandardCharsets.UTF_8)
				.contains("ErrorMessageEXCEPTION NAME offline"));
		assertEquals(activity.getString(R.string.internet_connection), PushTestSupport.toastText());
		// The short sleep gives a background post time to land, so the check after it would catch
		// a post sent anyway.
		Thread.sleep(300);
		assertFalse(serverLog().substring(before.length()).contains("offline"));
	}
}
