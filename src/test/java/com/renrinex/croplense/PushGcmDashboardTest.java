/*
 * Exercises GCM push, the Dashboard it leads to, and the Settings screen with the floating bubble,
 * all under Robolectric on one signed-in user made in setUp. GCM delivery is driven by hand: a
 * broadcast is sent, and each service the receiver starts is built and run until it stops itself.
 * Helpers fake whether the app is in front and read back the posted notification or a tab's badge.
 * Tests share the "croplens" preferences, which they write before building an activity so that its
 * create sees the values.
 */
package com.renrinex.croplense;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.renrinex.croplense.async.GetLenseAsync;
import com.renrinex.croplense.async.PatchUpdateAsync;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.notificationhandler.FloatingService;
import com.renrinex.croplense.problemreporting.PendingReports;
import com.renrinex.croplense.pushxmpp.Notifier;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.RegisterDeviceWithGCM;
import com.renrinex.croplense.utils.BadgeView;
import com.renrinex.croplense.utils.ContactSyncAlert;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GCM through the stand-in client (registration, a message while the app is away), the Dashboard
 * that its notification opens (lists, badges, DB upgrade, master sync, patches, side menu), and
 * Settings with the floating bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class PushGcmDashboardTest extends PushTestSupport {

	private Application app;
	private SharedPreferences prefs;
	private String[] me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The same preferences file the app reads; tests write keys such as DISDIS, APP_UPDATE or
		// JSON_FLOTING_ENABLE here before the code under test runs.
		prefs = app.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		PushTestSupport.holdTasks();
		me = user("Asha");
		PushTestSupport.onDevice(me, "Asha");
		// Built once so the database exists before any test touches it; the tests below create
		// further handlers on the same database.
		new DataBaseHandler(app);
	}

	/**
	 * Reports this app's own pid as the only running process, with foreground importance when
	 * front is true and cached importance otherwise, so that code asking ActivityManager for
	 * running processes sees the chosen state.
	 */
	private void appInFront(boolean front) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	/** Android runs the services the GCM receiver started; waits for GCMIntentService's worker. */
	private void runGcmService() throws Exception {
		// Idling first delivers the pending broadcast to the receiver, which is what queues the
		// service starts read below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Robolectric only records started services, so each one is built and run by hand; the
		// loop keeps draining because handling one intent may start another.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
			ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started);
			service.create().startCommand(0, 1);
			final GCMIntentService running = service.get();
			// IntentService stops itself once its worker handled the intent.
			assertTrue(PushTestSupport.waitFor(() -> shadowOf(running).isStoppedBySelf()));
		}
		// Lets work posted by the service, such as a toast or a notification, finish before the
		// caller asserts.
		PushTestSupport.settle();
	}

	/** GCM delivers a message to the app as a broadcast to its receiver. */
	private void gcmMessage(String text) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The category is the app's package name, so the broadcast matches this app's receiver.
		message.addCategory(app.getPackageName());
		// The text is split on '|'; "Rain alert|x|Cover the seedlings" becomes the title "Rain
		// alert" and the body "Cover the seedlings", as the sound test checks, while the middle
		// part is not asserted.
		message.putExtra("message", text);
		app.sendBroadcast(message);
		runGcmService();
	}

	private Notification gcmNotification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is the one the GCM path posts; the result is null when nothing was
		// posted, which the drop test relies on.
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void gcmRegistrationPostsTheIdToTheServer() throws Exception {
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		runGcmService();

		String regId = GCMRegistrar.getRegistrationId(app);
		// Only the prefix is checked, so any id issued for the registration passes.
		assertTrue(regId.startsWith("APA91"));
		assertTrue(PushTestSupport.waitFor(
				() -> app.getString(R.string.gcm_done).equals(PushTestSupport.toastText())));
	}

	@Test
	public void gcmRegistrationGoesOutWithoutThePhoneIdAndIsSentAgainThreeTimesAtMostWhileTheServerIsDown()
			throws Exception {
		// No phone-state permission: the Android id stands in for the phone's.
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setReadPhoneStatePermission(false);
		// With the phone-state permission denied, this value is what the registration sends as the
		// device id.
		android.provider.Settings.Secure.putString(app.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		runGcmService();
		assertTrue(PushTestSupport.waitFor(
				() -> app.getString(R.string.gcm_done).equals(PushTestSupport.toastText())));

		LinkedBlockingQueue<Runnable> sent = new LinkedBlockingQueue<>();
		// From here on, AsyncTasks are queued in sent rather than run, so each request can be
		// counted and run one at a time.
		ShadowPausedAsyncTask.overrideExecutor(sent::add);
		String given = Util.URL_POST_REGISTRATIONID;
		// Nothing listens on port 1 of the loopback address, so every post fails; the static URL
		// is put back in finally so that later tests reach the server again.
		Util.URL_POST_REGISTRATIONID = "http://127.0.0.1:1/api/GCMRegistration";
		int requests = 0;
		try {
			RegisterDeviceWithGCM.registerDevice(app, GCMRegistrar.getRegistrationId(app));
			// Each queued task is run on its own thread and the main looper is then idled so its
			// result step runs, and that step may queue the next retry. The cap of 10 stops a
			// retry loop that never ends.
			for (Runnable task; requests < 10 && (task = sent.poll()) != null; requests++) {
				Thread worker = new Thread(task);
				worker.start();
				worker.join(60000);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			Util.URL_POST_REGISTRATIONID = given;
		}
		// Four requests are the first post and three retries.
		assertEquals(4, requests);
	}

	@Test
	public void gcmMessageWhileAwayPlaysTheSoundAndItsNotificationOpensTheDashboard() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Any data source reports a 400 ms duration, so the sound finishes within the one second
		// idled below.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(400, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		appInFront(false);

		gcmMessage("Rain alert|x|Cover the seedlings");

		Notification n = gcmNotification();
		assertNotNull(n);
		assertEquals("Rain alert", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Cover the seedlings", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(AudioManager.STREAM_NOTIFICATION, players.get(0).getTheAudioStreamType());
		// The sound played, its player is released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(PushTestSupport.waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END));
		// The notification's intent holds a stack of intents; the last one is the screen that
		// opens on top.
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		Intent tap = stack[stack.length - 1];
		assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());

		// The tap: the Dashboard opens and stops the floating bubble.
		prefs.edit().putBoolean("DISDIS", true).putLong("contactSynctime", System.currentTimeMillis()).commit();
		// The tap intent itself launches the activity, so the Dashboard gets the same extras as
		// the notification.
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, tap).setup().get();
		assertFalse(dashboard.isFinishing());
		assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void gcmMessageIsDroppedInFrontOrWithTheFloatingSettingOff() throws Exception {
		appInFront(true);
		gcmMessage("Seen|x|In front");
		assertNull(gcmNotification());

		appInFront(false);
		// The app is in the background here, so only the switched-off setting explains why nothing
		// is posted.
		prefs.edit().putBoolean("JSON_FLOTING_ENABLE", false).commit();
		gcmMessage("Off|x|Switched off");
		assertNull(gcmNotification());
	}

	private ActivityController<Dashboard> openDashboard() throws Exception {
		// Both values are written before setup, so the Dashboard's create reads them.
		prefs.edit().putBoolean("DISDIS", true).putLong("contactSynctime", System.currentTimeMillis()).commit();
		ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class,
				new Intent(app, Dashboard.class)).setup();
		// Lets the async work that create starts finish before the test reads views or the
		// database.
		PushTestSupport.settle();
		return controller;
	}

	private static String badge(View tab) {
		// The badge is a sibling of the tab in the tab's parent frame; the first BadgeView found
		// gives the text, and null means the tab has no badge.
		ViewGroup frame = (ViewGroup) tab.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				return ((BadgeView) frame.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void dashboardUpgradesSyncsAndListsOthersLensesWithTheirBadge() throws Exception {
		String[] ravi = user("Ravi");
		// A group of this user's, so the Mine tab has its list and the tabs unlock.
		PushTestSupport.group(ravi, "Tank Farmers", true, me[1], "0");
		lens(ravi, "Yellow leaves", "", "");
		lens(ravi, "Dry stems", "", "");
		DataBaseHandler db = new DataBaseHandler(app);
		// Dropping the table shows that opening the Dashboard recreates it, as the first assertion
		// after the open checks.
		db.execute("DROP TABLE tbl_GroupJoinRequests");

		ActivityController<Dashboard> controller = openDashboard();
		Dashboard dashboard = controller.get();

		// DBUpgrade put the dropped table back; master sync applied the server's new row.
		assertEquals("0", db.getSingleValue("SELECT COUNT(*) FROM tbl_GroupJoinRequests"));
		// Group 8 is a row the server holds and the local copy lacks until master sync runs.
		assertEquals("Irrigation Engineering", db.getSingleValue("SELECT GroupName FROM tblExpertGroups_ln WHERE GroupId = 8"));
		assertEquals("Tank Farmers", db.getSingleValue("SELECT GroupName FROM tblGroups"));

		// The groups fetched on create show once the screen comes back.
		controller.pause().resume();
		PushTestSupport.settle();
		dashboard.findViewById(R.id.tvpubliclense).performClick();
		PushTestSupport.settle();

		assertEquals("Others", db.getSingleValue("SELECT DISTINCT ispublic FROM tblReports"));
		assertEquals("2", db.getSingleValue("SELECT COUNT(*) FROM tblReports WHERE status = 'false'"));
		ListView list = (ListView) dashboard.findViewById(R.id.lvlense);
		// Header and footer rows, such as a load-more row, are not lenses, so they are taken out
		// of the adapter count.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("2", badge(dashboard.findViewById(R.id.tvpubliclense)));
		// The Mine tab has a badge that reads zero, not a missing badge.
		assertEquals("0", badge(dashboard.findViewById(R.id.tvmylense)));
	}

	/** With no group of this user's, the Others tab opens; after a load more, coming back brings the newer. */
	@Test
	public void dashboardWithoutGroupsOpensOthersAndComingBackAfterLoadMoreBringsNewLenses() throws Exception {
		String[] ravi = user("Ravi");
		for (int i = 1; i <= 8; i++) {
			lens(ravi, "Blight " + i, "", "");
		}
		ActivityController<Dashboard> controller = openDashboard();
		Dashboard dashboard = controller.get();
		// The spinner is gone once the first load has finished.
		assertEquals(View.GONE, dashboard.findViewById(R.id.pbloading).getVisibility());
		dashboard.findViewById(R.id.tvpubliclense).performClick();
		PushTestSupport.settle();
		DataBaseHandler db = new DataBaseHandler(app);
		String stored = "SELECT COUNT(*) FROM tblReports WHERE ispublic = 'Others' AND ReportComments = ";
		// The newest lens, Blight 8, is on the first page; Blight 1 only arrives after the load
		// more below.
		assertEquals("1", db.getSingleValue(stored + "'Blight 8'"));

		ListView list = (ListView) dashboard.findViewById(R.id.lvlense);
		// The load-more row is the adapter's last position; its view is built here so its button
		// can be clicked.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ll_loadmore)
				.performClick();
		PushTestSupport.settle();
		assertEquals("1", db.getSingleValue(stored + "'Blight 1'"));
		// Blight 9 is published after the older page was loaded, so only the refresh on resume can
		// bring it in.
		lens(ravi, "Blight 9", "", "");
		controller.pause().resume();
		PushTestSupport.settle();
		assertEquals("1", db.getSingleValue(stored + "'Blight 9'"));
	}

	@Test
	public void dashboardPatchUpdateRunsThePatchesAndReportsOnlyTheApplied() throws Exception {
		File patches = new File(PushTestSupport.state, "patches");
		patches.mkdirs();
		// The file names set the PatchIds, 1 and 2, as the check on PatchId "2" shows. Patch 1
		// sets dbversion to 5 and patch 2 names a table that does not exist, so it fails.
		Files.write(new File(patches, "1.sql").toPath(), "UPDATE tblversion SET dbversion = 5".getBytes());
		Files.write(new File(patches, "2.sql").toPath(), "UPDATE tblNoSuchTable SET x = 1".getBytes());
		Dashboard dashboard = openDashboard().get();

		dashboard.findViewById(R.id.ll_patchupdate).performClick();
		PushTestSupport.settle();

		assertEquals("5", new DataBaseHandler(app).getSingleValue("SELECT dbversion FROM tblversion"));
		// The success toast shows although one patch failed.
		assertEquals(app.getString(R.string.patch_success), PushTestSupport.toastText());
		// The failed patch was not reported as applied: the server offers it again, and only it.
		JSONArray again = new JSONArray(PushTestSupport.post(Util.URL_PATCH_UPDATE, "UserId", me[0]));
		assertEquals(1, again.length());
		assertEquals("2", again.getJSONObject(0).getString("PatchId"));
	}

	/**
	 * Lens pages fetched without a listener are stored; with no answer the listener still hears of
	 * it; a patch update with no answer or an error answer closes its progress dialog.
	 */
	@Test
	public void lensPagesAndPatchUpdatesEndWithoutAGoodAnswer() throws Exception {
		String[] ravi = user("Ravi");
		String reportId = lens(ravi, "Wilted vines", "", "");
		new GetLenseAsync(app, entity("Whos", "Others", "UserId", me[0], "Offset", "0", "PageCount", "10",
				"LenseFlag", "GetLatest"), Util.URL_GET_MYLENSE, "Others", false).execute();
		PushTestSupport.settle();
		DataBaseHandler db = new DataBaseHandler(app);
		assertEquals("Others", db.getSingleValue("SELECT ispublic FROM tblReports WHERE reportid = " + reportId));
		assertEquals("0", db.getSingleValue("SELECT COUNT(*) FROM tblreportdetails WHERE reportid = " + reportId));

		String down;
		// Port 0 picks a free port; the socket closes at the end of the block, leaving a URL with
		// nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			down = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The starting value "none" tells a listener never called apart from one called with null,
		// which String.valueOf turns into "null".
		final String[] heard = { "none" };
		new GetLenseAsync(activity, result -> heard[0] = String.valueOf(result), entity("UserId", me[0]),
				down + "api/GetLensDetails", "Others", false, "max").execute();
		PushTestSupport.settle();
		assertEquals("null", heard[0]);

		// The first URL gets no answer and the second gets an error answer; in both cases the
		// progress dialog must close.
		for (String url : new String[] { down + "api/PatchUpdate", Util.BASE_URL + "api/NoSuchEndpoint" }) {
			new PatchUpdateAsync(activity, activity, entity("UserId", me[0]), url, 1, me[0]).execute();
			// The dialog shows as soon as execute returns, before any answer.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			PushTestSupport.settle();
			assertFalse(url, ShadowDialog.getLatestDialog().isShowing());
		}
		// The toast checked is the last one, from the error-answer case.
		assertEquals(app.getString(R.string.patch_notsuccess), PushTestSupport.toastText());
	}

	@Test
	public void dashboardOffersTheAnnouncedAppPatchAndHandsItToTheInstaller() throws Exception {
		PushTestSupport.server.publishApp("7.2", "PK-new-build".getBytes("UTF-8"));
		openDashboard();
		// Without the APP_UPDATE flag, a published build is not offered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		prefs.edit().putBoolean("APP_UPDATE", true).commit();
		Dashboard dashboard = openDashboard().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_update_title), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PushTestSupport.settle();
		Intent install = shadowOf(dashboard).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file is named after the published version, so the path ends in "7.2.apk".
		assertTrue(install.getData().getPath().endsWith("7.2.apk"));
	}

	@Test
	public void dashboardSideMenuAndReportAProblemOpenTheirScreens() throws Exception {
		Dashboard dashboard = openDashboard().get();
		dashboard.findViewById(R.id.menu).performClick();
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.anim_ll1).getVisibility());

		int[] items = { R.id.settings_ll, R.id.aboutus_ll, R.id.ll_edit, R.id.tellafriend_ll, R.id.ivproblemreporting };
		Class<?>[] screens = { Settings.class, AboutUs.class, Registration.class, ContactSyncAlert.class,
				PendingReports.class };
		// Set to a non-null value so that the later null shows that one of the menu clicks cleared
		// it.
		ApplicationConstants.AudioName = "old.3gp";
		for (int i = 0; i < items.length; i++) {
			dashboard.findViewById(items[i]).performClick();
			// Each click consumes its own started intent, so items and screens must stay in the
			// same order.
			Intent next = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// Set by the edit item, which opens Registration.
		assertEquals("YES", ApplicationConstants.EDIT_PAGE_STATE);
		assertNull(ApplicationConstants.AudioName);
	}

	@Test
	public void settingsTogglesAreStoredAndTheFloatingSettingStartsAndStopsTheBubble() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		int[] boxes = { R.id.cb_gps_enable, R.id.cb_alert_enable, R.id.cb_contacts_enable, R.id.disclaime_under, R.id.isService };
		String[] keys = { "gpschecked", "alertchecked", "contactchecked", "DISDIS", "BACKGROUND_SERVICE" };
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) settings.findViewById(boxes[i]);
			box.performClick();
			// The default is the opposite of the box's state, so a key that was never written
			// fails the check.
			assertEquals(keys[i], box.isChecked(), prefs.getBoolean(keys[i], !box.isChecked()));
		}

		CheckBox floating = (CheckBox) settings.findViewById(R.id.floating_enable);
		floating.performClick();
		// The default of true shows that the first click turns the setting off.
		assertFalse(prefs.getBoolean("JSON_FLOTING_ENABLE", true));
		assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		floating.performClick();
		assertTrue(prefs.getBoolean("JSON_FLOTING_ENABLE", false));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FloatingService.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void floatingBubbleShowsInTheAppColourWhileTheAppIsAwayWithTheNewCount() throws Exception {
		// The colour is stored as an ARGB int and read back from the bubble's background below.
		prefs.edit().putInt("FLOATING_COLOR", 0xFF00897B).putBoolean("alertchecked", true).commit();
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		appInFront(true);
		ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create()
				.startCommand(0, 1);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View bubble = null;
		// The bubble is the view in the window manager that has a floating_count child.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.floating_count) != null) {
				bubble = view;
			}
		}
		assertNotNull(bubble);
		// Hidden while the Settings screen is showing.
		assertEquals(View.GONE, bubble.getVisibility());

		settings.pause().stop();
		// Stopping the only open activity makes the bubble show, even though the process was
		// reported as being in front.
		assertEquals(View.VISIBLE, bubble.getVisibility());
		assertEquals(0xFF00897B, ((GradientDrawable) bubble.findViewById(R.id.floating_icon).getBackground()).getColor()
				.getDefaultColor());
		new Notifier(app).notify("NETWORK_NOTIFICATION", "123456", "Paddy Club Created", "You are added", "");
		// One network notification gives a count of 1 on the bubble.
		assertEquals("1", ((TextView) bubble.findViewById(R.id.floating_count)).getText().toString());

		// Down and up at the same point, 10 ms apart, count as a tap, which opens the Dashboard.
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bubble.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		service.destroy();
		// Destroying the service removes the bubble from the window manager.
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(bubble));
	}
}
