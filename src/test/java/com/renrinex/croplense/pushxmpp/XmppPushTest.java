package com.renrinex.croplense.pushxmpp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.renrinex.croplense.PushTestSupport;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The XMPP push channel against the XMPP server on this machine (build/xmpp-server.sh start; CI starts
 * it before the tests): ServiceManager logs this device's user in, a notification the stand-in server
 * has for the user while the session is online comes as a message and NotificationReceiver applies it;
 * a failed connection is recorded; a dropped one starts ReconnectionThread.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppPushTest extends PushTestSupport {

	private Application app;
	private SharedPreferences prefs;
	private String[] me;
	private ServiceController<ServiceManager> service;
	/** The XMPP server's port (croplens.xmpp_port, as XmppManager reads it). */
	private static final int XMPP_PORT = Integer.getInteger("croplens.xmpp_port", 5222);

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		String mobile = user("Asha")[1];
		// Registered again, as a reinstalled app would: the new code is the XMPP password.
		JSONObject reg = new JSONObject(post(Util.URL_USER_CREATION, "Mobilenumber", mobile, "IMEI", "358240051111110"));
		me = new String[] { reg.getString("UserID"), mobile };
		PushTestSupport.onDevice(me, "Asha");
		prefs.edit().putString("VCode", reg.getString("VCode")).commit();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		System.setProperty("croplens.xmpp_port", String.valueOf(XMPP_PORT));
	}

	private void startPushService() throws Exception {
		service = Robolectric.buildService(ServiceManager.class).create();
		assertTrue("no answer from the XMPP server", waitFor(() -> prefs.contains("XMPP_FAIL")));
	}

	/** While this device's session is online, another user's group, lens and solution arrive once, over XMPP. */
	@Test
	public void groupLensAndSolutionOfAnotherUserArriveOnceOverXmpp() throws Exception {
		startPushService();
		assertEquals("logged in to the XMPP server (is it started?)", false, prefs.getBoolean("XMPP_FAIL", true));
		String[] ravi = user("Ravi");
		String gid = group(ravi, "Paddy Club", false, me[1], "0");
		put(Util.CREATE_GROUP, "GroupId", gid, "UserId", ravi[0], "AdminId", ravi[0], "GroupName", "Paddy Forum",
				"GroupDescription", "new");
		String lens = lens(ravi, "Leaf blast", gid, "");
		// This user answered the lens, so Ravi's answer comes to this user.
		post(Util.URL_POST_SOLUTION_THREAD, "ReportID", lens, "UserId", me[0], "SolutionDesc", "Drain the field");
		post(Util.URL_POST_SOLUTION_THREAD, "ReportID", lens, "UserId", ravi[0], "SolutionDesc", "Spray tricyclazole");

		DataBaseHandler db = new DataBaseHandler(app);
		assertTrue(waitFor(() -> "1".equals(db.getSingleValue("SELECT COUNT(*) FROM tblSolutions WHERE ReportId = " + lens))));
		assertEquals("Paddy Forum", db.getSingleValue("SELECT GroupName FROM tblGroups WHERE GroupID = " + gid));
		assertEquals("1", db.getSingleValue("SELECT COUNT(*) FROM tblGroups WHERE GroupID = " + gid));
		assertEquals("2", db.getSingleValue("SELECT COUNT(*) FROM tblGroupMembers WHERE GroupID = " + gid));
		assertEquals("Leaf blast", db.getSingleValue("SELECT reportcomments FROM tblReports WHERE reportid = " + lens));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> opened = new ArrayList<>();
		for (Notification n : shadowOf(nm).getAllNotifications())
			opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ProbId"));
		assertEquals(4, opened.size());
		assertEquals(2, Collections.frequency(opened, lens));
		// Nothing waits for polling.
		assertEquals(0, new JSONObject(get(Util.NOTIFICATIONS + "?id=" + me[0])).getJSONArray("NotificationList").length());
	}

	/** A lens pushed with no crop and no irrigation given is stored without those details. */
	@Test
	public void lensWithoutCropOrIrrigationArrivesWithoutThoseDetails() throws Exception {
		startPushService();
		assertEquals(false, prefs.getBoolean("XMPP_FAIL", true));
		String[] ravi = user("Ravi");
		String gid = group(ravi, "Dry Land", false, me[1], "0");
		String lens = new JSONArray(post(Util.URL_POST_LENSE, "UserId", ravi[0], "Description", "Pale leaves", "Crop", "",
				"SoilType", "Clay", "Irrigation", "", "Severity", "High", "Season", "Kharif", "Priority", "1",
				"ExpertGroup", gid, "Contact", "")).getJSONObject(0).getString("ReportId");

		DataBaseHandler db = new DataBaseHandler(app);
		assertTrue(waitFor(() -> "Pale leaves".equals(db.getSingleValue("SELECT reportcomments FROM tblReports WHERE reportid = " + lens))));
		assertEquals("2,5,6,7", db.getSingleValue("SELECT group_concat(AttributeId) FROM (SELECT AttributeId FROM"
				+ " tblReportAttributeDetails WHERE Reportid = " + lens + " ORDER BY AttributeId)"));
	}

	@Test
	public void noXmppServerRecordsTheFailure() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("croplens.xmpp_port", String.valueOf(closed.getLocalPort()));
		}
		startPushService();
		assertTrue(prefs.getBoolean("XMPP_FAIL", false));
	}

	@Test
	public void droppedConnectionStartsTheReconnectionThread() throws Exception {
		List<Socket> open = new CopyOnWriteArrayList<>();
		ServerSocket proxy = new ServerSocket(0);
		Thread relay = new Thread(() -> {
			try {
				while (true) {
					Socket app = proxy.accept();
					Socket xmpp = new Socket("127.0.0.1", XMPP_PORT);
					open.add(app);
					open.add(xmpp);
					pipe(app, xmpp);
					pipe(xmpp, app);
				}
			} catch (Exception e) {
				// the proxy closed
			}
		});
		relay.start();
		System.setProperty("croplens.xmpp_port", String.valueOf(proxy.getLocalPort()));
		startPushService();
		assertEquals(false, prefs.getBoolean("XMPP_FAIL", true));
		ShadowProcess.clearKilledProcesses();

		// The connection drops while the network stays: the app logs in again and lives on.
		prefs.edit().putBoolean("XMPP_FAIL", true).commit();
		for (Socket s : open) {
			s.close();
		}
		assertTrue(waitFor(() -> !prefs.getBoolean("XMPP_FAIL", true)));
		assertEquals(4, open.size());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		proxy.close();

		// Stopping the service ends the watchdog, which records the failure.
		service.destroy();
		service = null;
		assertTrue(waitFor(() -> prefs.getBoolean("XMPP_FAIL", false)));
	}

	private static void pipe(Socket from, Socket to) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} catch (Exception e) {
				// dropped
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
