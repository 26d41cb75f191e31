/*
 * Drives the new-lens alert end to end under Robolectric. The first test signs a user in, launches
 * the app and finds the LenseService start that home issued. It then posts a lens for that user
 * and runs the service with that same intent until an alarm is scheduled, fires the alarm, and
 * checks the notification text and the stored rows. The second test points the service at an
 * address that gives no answer and checks three things: a second start keeps the same polling
 * thread, destroy ends that thread, and no alarm is scheduled. Both tests reach the service's
 * thread directly, so each stops it in a finally block.
 */
package com.renrinex.croplense.server;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrinex.croplense.StartApp;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.problemview.LensFixture;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The new-lens alert: the home screen starts LenseService, whose poll of the user's own lenses
 * (api/GetLensDetails) stores a new one and schedules ReceiverForNewLense, which posts the
 * notification naming the sender.
 */
@RunWith(RobolectricTestRunner.class)
public class LensAlertTest extends LensFixture {

	@Test
	public void homeStartsLenseServiceWhoseNewLensAlertNamesTheSender() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		String me = register("9811100001", "Sita");
		signIn(me, "Sita");
		StartApp.launch();
		LensFixture.drain();
		// Every started service is drained from the shadow queue and the last LenseService intent
		// is kept, so other services that home starts can't hide it; the kept intent builds the
		// service below.
		Intent started = null;
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
			if (LenseService.class.getName().equals(i.getComponent().getClassName()))
				started = i;
		assertNotNull("home starts LenseService", started);

		// A lens of mine, reported from my other phone, with no crop and no irrigation given.
		String reportId = postLens(me, "Yellow mosaic", "", zip("p.jpg", "photo"), "", "");
		// The alarm shadow is taken before the service runs, so peeking at it shows when the poll
		// has scheduled the receiver.
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ServiceController<LenseService> service = Robolectric.buildService(LenseService.class, started).create()
				.startCommand(0, 1);
		try {
			// The poll runs on its own thread, so the test waits until an alarm exists rather than
			// asserting at once.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return alarms.peekNextScheduledAlarm() != null;
				}
			});
		} finally {
			// The sync flag is raised and the thread interrupted, then joined for up to 5 s, so
			// the poll has stopped before the alarm is fired and the database is read.
			service.get().isLenseSyncIntrupted = true;
			service.get().thred.interrupt();
			service.get().thred.join(5000);
		}

		final NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Firing the scheduled alarm delivers its pending broadcast, and the notification is then
		// polled for rather than read at once.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(notifications).getNotification(123) != null;
			}
		});
		Notification alert = shadowOf(notifications).getNotification(123);
		assertEquals("A new lens from Sita", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Stored as one of mine, its details by attribute id (the lookups' names show), the empty
		// crop and irrigation left out.
		assertEquals("Mine", column("select isPublic from tblReports where ReportId = ?", reportId).get(0));
		// The ids come back sorted by the query's order by, so the list's string form can be
		// compared exactly.
		assertEquals("[2, 5, 6, 7]", column("select AttributeId from tblReportAttributeDetails where ReportId = ?"
				+ " order by AttributeId", reportId).toString());
		// The name is read back through the app's own lookup, so the stored attribute ids must
		// agree with its lookup table to give Red Soil.
		assertEquals("Red Soil", new DataBaseHandler(app).getLookUpvalueFromID(reportId, "1", "2"));
	}

	@Test
	public void lenseServiceStartedTwicePollsOnceAlertsNothingWhileTheServerIsDownAndStopsAtDestroy()
			throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		signIn(register("9811100002", "Ravi"), "Ravi");
		// One of my lenses is on the phone already, and the server does not answer.
		new DataBaseHandler(app).execute("insert into tblReports(reportid, isPublic) values(41, 'Mine')");
		// The endpoint is a mutable static, so its value is kept for the finally block to restore
		// for later tests; port 1 on localhost is used so the poll's request gets no answer.
		String given = Util.URL_GET_MYLENSE;
		Util.URL_GET_MYLENSE = "http://127.0.0.1:1/api/GetLensDetails";
		// These singleton flags are set first because the wait below takes isLenseRecived turning
		// true as the sign that the poll has run once.
		ActivityConst.getInstance().setScreenWakeUp(true);
		ActivityConst.getInstance().setLenseRecived(false);
		ServiceController<LenseService> service = Robolectric.buildService(LenseService.class).create()
				.startCommand(0, 1);
		Thread polling = service.get().thred;
		try {
			waitFor(() -> ActivityConst.getInstance().isLenseRecived());
			// A second start command on the running service must reuse its thread, so assertSame
			// shows the poll is not started twice.
			service.startCommand(0, 2);
			assertSame(polling, service.get().thred);
		} finally {
			Util.URL_GET_MYLENSE = given;
			// destroy is the only stop this service gets; afterwards the thread must be dead
			// within 5 s and no alarm may exist, since the server never answered.
			service.destroy();
		}
		polling.join(5000);
		assertFalse(polling.isAlive());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	/**
	 * Runs one query with a single bound argument on the app database and returns column 0 of each
	 * row as a string, or an empty list when no row matches; try-with-resources closes the cursor.
	 */
	private static List<String> column(String sql, String arg) throws Exception {
		List<String> out = new ArrayList<String>();
		SQLiteDatabase db = DataBaseHandler.openDataBase();
		try (Cursor c = db.rawQuery(sql, new String[] { arg })) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		return out;
	}
}
