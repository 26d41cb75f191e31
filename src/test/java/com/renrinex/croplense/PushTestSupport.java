package com.renrinex.croplense;

import android.content.Context;
import android.os.Looper;

import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the push/notification/upkeep tests: the stand-in server in-process, other users acting
 * on it as their app would (plain requests), this device set up as a registered user, and waiting
 * for the app's AsyncTasks. A test class extends it.
 */
public abstract class PushTestSupport extends TestSupport {

	private static final AtomicLong NEXT_MOBILE = new AtomicLong(9700000000L + System.nanoTime() % 100000 * 1000);

	/** The stand-in with a master table row newer than the app's seed, for master sync to bring. */
	@BeforeClass
	public static void startServer() throws Exception {
		startServer("INSERT INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id)"
				+ " VALUES (8, 'Irrigation Engineering', 1);\nINSERT INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn)"
				+ " VALUES ('tblExpertGroups_ln', '2030-01-01 00:00:00');\n");
	}

	/** A registered user with a name: {id, mobile}. */
	public static String[] user(String name) throws Exception {
		String mobile = String.valueOf(NEXT_MOBILE.incrementAndGet());
		String id = register(mobile, name, "35824005" + mobile.substring(3));
		return new String[] { id, mobile };
	}

	/** This device belongs to the user: the prefs the app keeps after its first run. */
	public static void onDevice(String[] user, String name) {
		// Granted at install, as the manifest asks at targetSdk 22; the phone's IMEI.
		android.app.Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("35824005" + user[1].substring(3));
		RuntimeEnvironment.getApplication().getSharedPreferences("croplens", Context.MODE_PRIVATE).edit()
				.putString("UserID", user[0]).putString("Mobilenumber", user[1]).putString("MobileNumber", user[1])
				.putString("Name", name).putString("status", "1").commit();
	}

	public static String get(String url) {
		return WebService.getInstance().sendGetRequest(url);
	}

	public static String put(String url, String... nameValues) throws Exception {
		return WebService.getInstance().sendPutRequest(entity(nameValues), url);
	}

	/** Creates a group as its creator's app does; members are mobiles, admins their flags. The GroupId. */
	public static String group(String[] creator, String name, boolean isPublic, String members, String admins)
			throws Exception {
		return new JSONObject(post(Util.CREATE_GROUP, "GroupName", name, "GroupDescription", name + " talk",
				"GroupType", isPublic ? "1" : "0", "GroupCreatedBy", creator[0], "Contacts", members, "AdminContacts",
				admins, "Mobilenumber", creator[1], "UserId", creator[0])).getString("GroupId");
	}

	/** Posts a lens as its author's app does, shared with groups/numbers (none: public). The ReportId. */
	public static String lens(String[] author, String description, String groups, String contacts) throws Exception {
		return new org.json.JSONArray(post(Util.URL_POST_LENSE, "UserId", author[0], "Description", description, "Crop",
				"Rice", "SoilType", "Clay", "Irrigation", "Canal", "Severity", "High", "Season", "Kharif", "Priority",
				"1", "ExpertGroup", groups, "Contact", contacts)).getJSONObject(0).getString("ReportId");
	}

	/**
	 * The app's AsyncTasks wait in a queue and run one at a time when settle() is called, so the
	 * test decides when background work runs. Call in @Before.
	 */
	public static void holdTasks() {
		TASKS.clear();
		ShadowPausedAsyncTask.overrideExecutor(TASKS::add);
	}

	private static final LinkedBlockingQueue<Runnable> TASKS = new LinkedBlockingQueue<>();

	/**
	 * Runs the AsyncTasks queued so far, and those they queue in turn, each on a worker thread
	 * with its onPostExecute on the main looper (bounded).
	 */
	public static void settle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Runnable task;
		while ((task = TASKS.poll()) != null) {
			Thread worker = new Thread(task);
			worker.start();
			worker.join(60000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text of the app's latest toast (Util.toast shows its own layout). */
	public static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return ((android.widget.TextView) toast.getView().findViewById(com.renrinex.croplense.R.id.toast_layout_view))
				.getText().toString();
	}

	/** Idles the main looper until the condition holds, for at most 20 s. */
	public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}
}
