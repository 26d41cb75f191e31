package com.renrinex.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.croplense.R;
import com.renrinex.croplense.TestSupport;
import com.renrinex.croplense.async.GetLensesAndMappings;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.renrinex.croplense.TestSupport.idle;
import static com.renrinex.croplense.TestSupport.post;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home screen tests share besides TestSupport: other users' data made on the stand-in as
 * their apps would, the app launched as set up for one user, and ways to reach the tabs. A test
 * class extends it.
 */
public class HomeHarness {

	/** A fresh stand-in for each test, so no test sees another's users and groups. */
	@Before
	public void start() throws Exception {
		TestSupport.closeAppDatabase();
		TestSupport.startServer();
	}

	@After
	public void stop() {
		TestSupport.stopServer();
	}

	/** A group made by creatorId with the given member numbers; the GroupId. */
	static String createGroup(String creatorId, String name, String description, boolean isPublic,
			String members) throws Exception {
		return new JSONObject(post(Util.CREATE_GROUP, "UserId", creatorId, "GroupName", name, "GroupDescription",
				description, "GroupType", isPublic ? "1" : "0", "Contacts", members, "AdminContacts", ""))
				.getString("GroupId");
	}

	/** A lens shared with nobody, which makes it public. */
	static void postPublicLens(String userId, String description) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("UserId", new StringBody(userId));
		entity.addPart("Description", new StringBody(description));
		entity.addPart("ExpertGroup", new StringBody(""));
		entity.addPart("Contact", new StringBody(""));
		entity.addPart("image1", new ByteArrayBody(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 },
				"leaf.jpg"));
		WebService.getInstance().sendRequest(entity, Util.LENSES);
	}

	/** The lenses the background sync fetches for this user (api/Lense), stored once it answers. */
	static void fetchLenses(Activity home, String userId) throws InterruptedException {
		final boolean[] fetched = { false };
		new GetLensesAndMappings(home, new OnCompleteListener() {
			@Override
			public void onComplete(String response) {
				fetched[0] = true;
			}
		}, Util.LENSES, userId, new DataBaseHandler(home).getSingleValue(InflateQuries.maxReportsQuery), "1", 3, "1")
				.execute();
		waitFor(() -> fetched[0]);
	}

	/**
	 * Starts the app set up for this user as its launcher icon does; SplashScreen opens the home
	 * screen, whose controller is returned.
	 */
	static ActivityController<CropLenseHomePageActivity> launchHome(String userId, String mobile) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("croplens", Context.MODE_PRIVATE).edit().putString("status", "1")
				.putString("UserID", userId).putString("Mobilenumber", mobile).commit();
		Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(CropLenseHomePageActivity.class, next).setup().visible();
	}

	static Fragment tab(Activity home, int position) {
		return ((CropLenseHomePageActivity) home).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_viewpager + ":" + position);
	}

	static RecyclerView list(Activity home, int position) {
		return (RecyclerView) tab(home, position).getView().findViewById(R.id.recyclerView);
	}

	static View fab(Activity home, int position) {
		return tab(home, position).getView().findViewById(R.id.fabbutton);
	}

	static int count(Activity home, int position) {
		RecyclerView.Adapter<?> adapter = list(home, position).getAdapter();
		return adapter == null ? 0 : adapter.getItemCount();
	}

	/** The texts of the tab's rows, in order, as its adapter binds them. */
	static List<String> rowTexts(Activity home, int position, int textViewId) {
		return TestSupport.rowTexts(list(home, position), textViewId);
	}

	/** A click on the row shown at position, once the list is laid out. */
	static void clickRow(Activity home, int tab, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list(home, tab).getChildAt(position).performClick();
		idle();
	}

	/** A tap on the row shown at position, as a finger gives it (down, then up). */
	static void tapRow(Activity home, int tab, int position) {
		RecyclerView rv = list(home, tab);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = rv.getChildAt(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * A pull on the tab's list: the listener the tab gave its SwipeRefreshLayout is called, as the
	 * layout calls it once the pulled spinner settles (an animation a test screen never draws).
	 */
	static void pullToRefresh(Activity home, int position) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab(home, position).getView().findViewById(R.id.swipeContainer);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	/** The text of the latest Util.toast. */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.toast_layout_view)).getText().toString();
	}

	/** Waits until the AsyncTasks started so far have finished and delivered their results. */
	static void drainTasks() throws InterruptedException {
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Runs the main looper, while background tasks finish, until the condition holds (15 s at most). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** Whether the screen shows a TextView with this text (a crouton, a row, ...). */
	static boolean shows(Activity activity, String text) {
		return shows(activity.getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
