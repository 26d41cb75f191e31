package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.StartApp;
import com.renrinex.croplense.TestSupport;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.HomePageFragment;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the lens tests share besides TestSupport: other registered users acting through the
 * stand-in as their apps would, this device set up as a registered user, and opening a lens the
 * way the app does (home screen, public lenses tab, tap on the row).
 */
public class LensFixture extends TestSupport {

	private static String post(MultipartEntity entity, String url) {
		return WebService.getInstance().sendRequest(entity, url);
	}

	/** This device as the set-up app of a registered user: the prefs onboarding leaves. */
	public static void signIn(String userId, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("croplens", Context.MODE_PRIVATE).edit()
				.putString("status", "1").putString("UserID", userId).putString("Name", name)
				.putString("LANG_ID", "1").putString("lang", "en").putString("country", "+91").commit();
	}

	/** A zip holding the named files (name, content, name, content, ...). */
	public static File zip(String... namesAndContents) throws Exception {
		File zip = File.createTempFile("upload", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndContents.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndContents[i]));
				out.write(namesAndContents[i + 1].getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		return zip;
	}

	/**
	 * Reports a lens as a user's app posts it (api/Lense, image1 = zip of photos and voice note;
	 * Cotton, red soil, Kharif, drip, high, urgent); returns its ReportId.
	 */
	public static String postLens(String userId, String description, String contact, File zip) throws Exception {
		return postLens(userId, description, contact, zip, "2", "4");
	}

	public static String postLens(String userId, String description, String contact, File zip, String crop,
			String irrigation) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("image1", new FileBody(zip));
		entity.addPart("Description", new StringBody(description));
		entity.addPart("UserId", new StringBody(userId));
		entity.addPart("ExpertGroup", new StringBody(""));
		entity.addPart("Contact", new StringBody(contact));
		entity.addPart("Crop", new StringBody(crop));
		entity.addPart("SoilType", new StringBody("2"));
		entity.addPart("Irrigation", new StringBody(irrigation));
		entity.addPart("Severity", new StringBody("3"));
		entity.addPart("Season", new StringBody("1"));
		entity.addPart("Priority", new StringBody("3"));
		entity.addPart("Latitude", new StringBody("17.38"));
		entity.addPart("Longitude", new StringBody("78.48"));
		return new JSONArray(post(entity, Util.URL_POST_LENSE)).getJSONObject(0).getString("ReportId");
	}

	/** A solution as a user's app posts it (api/Thread), written or as a zipped voice note; returns the thread. */
	public static JSONArray postSolution(String userId, String reportId, String text, File zip) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("ReportID", new StringBody(reportId));
		entity.addPart("UserId", new StringBody(userId));
		entity.addPart("SolutionDesc", new StringBody(text));
		if (zip != null)
			entity.addPart("image1", new FileBody(zip));
		return new JSONArray(post(entity, Util.URL_POST_SOLUTION_THREAD));
	}

	/** A user's app opening the lens: the others' solutions become seen (api/UpdateSolutionStatus). */
	public static void openAs(String userId, String reportId) throws Exception {
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("ReportID", new StringBody(reportId));
		entity.addPart("UserId", new StringBody(userId));
		post(entity, Util.URLREAD_UNREAD);
	}

	/** Idles the main looper until the condition holds, at most 20 s (AsyncTasks run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not reached in time");
			Thread.sleep(20);
		}
	}

	/** Builds the screen an intent starts, as Android would. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().visible().get();
	}

	/**
	 * Starts the set-up app (SplashScreen, then home), waits until the public lenses tab lists the
	 * lens with this description and taps its row; returns the lens detail screen it opens, once its
	 * requests are answered.
	 */
	public static Lense_View openFromHome(final String description) throws Exception {
		final FragmentActivity home = (FragmentActivity) StartApp.launch();
		final HomePageFragment[] tab = new HomePageFragment[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : home.getSupportFragmentManager().getFragments())
					if (f instanceof HomePageFragment && ((HomePageFragment) f).publicLenseAdapter != null)
						tab[0] = (HomePageFragment) f;
				return tab[0] != null && rowWith(tab[0].recyclerView, description) != null;
			}
		});
		rowWith(tab[0].recyclerView, description).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		Lense_View lens = open(Lense_View.class, intent);
		// Its requests (seen state, unseen states, thread) answered.
		drain();
		return lens;
	}

	/**
	 * Waits until every AsyncTask started so far has delivered its result: they run one after
	 * another (execute()), so a marker task queued last finishes last.
	 */
	public static void drain() throws Exception {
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
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	private static View rowWith(ViewGroup list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		for (int i = 0; i < list.getChildCount(); i++)
			if (hasText(list.getChildAt(i), text))
				return list.getChildAt(i);
		return null;
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/** The text of the last Util.toast (a custom toast view). */
	public static String lastToast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_view)).getText()
				.toString();
	}
}
