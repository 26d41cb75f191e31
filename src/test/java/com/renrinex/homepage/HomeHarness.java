package com.renrinex.homepage;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.croplense.R;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CropLensStubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home screen tests share: the stand-in server, other users and their data made there as
 * their apps would, the app launched as set up for one user, and ways to reach the tabs.
 */
class HomeHarness {

	static CropLensStubServer server;

	static void startServer() throws Exception {
		File state = Files.createTempDirectory("home-stub").toFile();
		server = CropLensStubServer.start(URI.create(Util.BASE_URL).getPort(), state);
	}

	static void stopServer() {
		server.stop();
	}

	/** Registers a number and names the user, as NewHomeActivity and Registration do; the UserID. */
	static String register(String mobile, String name) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("Mobilenumber", new StringBody(mobile));
		entity.addPart("IMEI", new StringBody("358240051111110"));
		String id = new JSONObject(WebService.getInstance().sendRequest(entity, Util.URL_USER_CREATION))
				.getString("UserID");
		entity = new MultipartEntity();
		entity.addPart("UserId", new StringBody(id));
		entity.addPart("Name", new StringBody(name));
		entity.addPart("Email", new StringBody(""));
		entity.addPart("UserTypeID", new StringBody("2"));
		WebService.getInstance().sendRequest(entity, Util.URL_POST_UPDATE_USER_REGISTRATION);
		return id;
	}

	/** A group made by creatorId with the given member numbers; the GroupId. */
	static String createGroup(String creatorId, String name, String description, boolean isPublic,
			String members) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("UserId", new StringBody(creatorId));
		entity.addPart("GroupName", new StringBody(name));
		entity.addPart("GroupDescription", new StringBody(description));
		entity.addPart("GroupType", new StringBody(isPublic ? "1" : "0"));
		entity.addPart("Contacts", new StringBody(members));
		entity.addPart("AdminContacts", new StringBody(""));
		return new JSONObject(WebService.getInstance().sendRequest(entity, Util.CREATE_GROUP)).getString("GroupId");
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
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static List<String> rowTexts(Activity home, int position, int textViewId) {
		RecyclerView rv = list(home, position);
		RecyclerView.Adapter adapter = rv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(((TextView) holder.itemView.findViewById(textViewId)).getText().toString());
		}
		return out;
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/**
	 * The phone's address book (ContactsContract), which a test device lacks: names and numbers
	 * set by the test, answered to the queries AllContacts makes.
	 */
	public static class PhoneBook extends ContentProvider {

		static final List<String[]> ENTRIES = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String path = uri.getPath();
			for (int i = 0; i < ENTRIES.size(); i++) {
				String id = String.valueOf(i + 1);
				if (path.startsWith("/data/emails") || (path.startsWith("/data/phones") && !id.equals(args[0])))
					continue;
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].equals(ContactsContract.Contacts._ID) ? id
							: projection[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? ENTRIES.get(i)[1]
									: ENTRIES.get(i)[0];
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void setPhoneBook(String... nameNumberPairs) {
		PhoneBook.ENTRIES.clear();
		for (int i = 0; i < nameNumberPairs.length; i += 2)
			PhoneBook.ENTRIES.add(new String[] { nameNumberPairs[i], nameNumberPairs[i + 1] });
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}
}
