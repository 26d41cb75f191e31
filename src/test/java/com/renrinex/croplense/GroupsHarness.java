package com.renrinex.croplense;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the group, contact and statistics tests share besides TestSupport: other users' groups and
 * lenses made on the stand-in as their apps would, the app started for one user, and waiting.
 */
class GroupsHarness extends TestSupport {

	/** A group made by creatorId's app with these member numbers ("n1,n2,"); the GroupId. */
	static String createGroup(String creatorId, String name, boolean isPublic, String members) throws Exception {
		return new JSONObject(post(Util.CREATE_GROUP, "UserId", creatorId, "GroupName", name, "GroupDescription",
				name + " talk", "GroupType", isPublic ? "1" : "0", "Contacts", members, "AdminContacts", ""))
				.getString("GroupId");
	}

	/** A lens by userId shared as ReportingActivity writes recipients: "groups,numbers,public". */
	static void postLens(String userId, String description, String recipients) throws Exception {
		post(Util.LENSES, "UserId", userId, "Description", description, "ExpertGroup", recipients, "Contact", "");
	}

	/** The server's copy of a group as userId's app fetches it (api/UserGroup/<uid>), or null. */
	static JSONObject serverGroup(String userId, String groupId) throws Exception {
		JSONArray list = new JSONObject(WebService.getInstance().sendGetRequest(Util.GROUP_DETAILS + userId))
				.getJSONArray("GroupDetailList");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("GroupId").equals(groupId))
				return list.getJSONObject(i);
		return null;
	}

	static int serverMembers(String userId, String groupId) {
		try {
			JSONObject group = serverGroup(userId, groupId);
			return group == null ? 0 : group.getJSONArray("MemberList").length();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void login(String userId, String mobile, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("croplens", Context.MODE_PRIVATE).edit()
				.putString("status", "1").putString("UserID", userId).putString("Mobilenumber", mobile)
				.putString("Name", name).commit();
		// The database, as the app's first screen makes it.
		new DataBaseHandler(RuntimeEnvironment.getApplication());
	}

	/** Starts the app as its launcher icon does; SplashScreen opens the home screen. */
	static Activity launchHome(String userId, String mobile, String name) throws Exception {
		login(userId, mobile, name);
		return StartApp.launch();
	}

	/** The home screen's tab (0 my groups, 2 contacts). */
	static View homeTab(Activity home, int tab) {
		return ((CropLenseHomePageActivity) home).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":" + tab).getView();
	}

	static RecyclerView homeList(Activity home, int tab) {
		return (RecyclerView) homeTab(home, tab).findViewById(R.id.recyclerView);
	}

	static int count(RecyclerView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	/** A finger's tap (down, then up) on the row shown at position. */
	static void tapRow(RecyclerView list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the (support) dialog shown last. */
	static void answerDialog(int which) {
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** The menu of a screen whose toolbar is its action bar, as the user opens it. */
	static android.view.Menu toolbarMenu(Activity activity) {
		idle();
		return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	static long dbCount(String sql, String... args) {
		// A connection of its own: closing the app's shared one would break its background work.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/croplensea.sqlite", null,
				android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		try {
			return android.database.DatabaseUtils.longForQuery(db, sql, args);
		} finally {
			db.close();
		}
	}

	/** Runs the main looper, while background work goes on, until the condition holds (15 s at most). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
