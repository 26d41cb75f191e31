package com.renrinex.croplense.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.renrinex.croplense.PushTestSupport;
import com.renrinex.croplense.R;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Upkeep against the stand-in server: the app patch (ApplicationPatchAsync, then ApplicationPatch's
 * download and the installer), and the installation count.
 */
@RunWith(RobolectricTestRunner.class)
public class PushUpkeepTest extends PushTestSupport {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// This must run before any execute(); otherwise tasks go to the default executor and
		// settle() finds nothing to run. It also drops tasks left over from an earlier test.
		PushTestSupport.holdTasks();
		// Registers a fresh user and writes the prefs and device IMEI, so Util.getDeviceIMEI reads
		// this user's phone.
		PushTestSupport.onDevice(PushTestSupport.user("Asha"), "Asha");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Asks for a patch as Dashboard.checkApplicatisonPatch does, with the app's version. */
	private AlertDialog askForPatch() throws Exception {
		// Without the reset, a dialog from an earlier request would still be the latest, and a
		// request that offers nothing could not return null.
		ShadowAlertDialog.reset();
		new ApplicationPatchAsync(activity, activity,
				PushTestSupport.entity("VersionNo", Util.getApplicationVersion(activity)), Util.URL_APPLICATION_PATCH)
				.execute();
		// Runs the request and its onPostExecute, so any offer dialog exists before it is read.
		PushTestSupport.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "PK-new-croplens-build".getBytes("UTF-8");
		PushTestSupport.server.publishApp("7.2", apk);

		AlertDialog offer = askForPatch();
		assertNotNull(offer);
		assertEquals(activity.getString(R.string.app_update_title), shadowOf(offer).getTitle().toString());
		// The click queues the download task, and the settle() after it runs that task.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PushTestSupport.settle();

		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File downloaded = new File(install.getData().getPath());
		// The file is saved under ActivityConst.appPath and named after the version, as in 7.2
		// giving 7.2.apk.
		assertEquals(new File(ActivityConst.appPath, "7.2.apk").getAbsolutePath(), downloaded.getAbsolutePath());
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void noNewerVersionOffersNothingAndAFailedDownloadSaysSo() throws Exception {
		// The server is static for the whole class, so a 7.2 published by the other test may still
		// be there. Deleting its file leaves no newer version, so nothing is offered.
		new File(PushTestSupport.state, "files/app/7.2.apk").delete();
		assertNull(askForPatch());

		PushTestSupport.server.publishApp("8.0", new byte[] { 1 });
		AlertDialog offer = askForPatch();
		// The file is removed after the offer but before the click, so the download finds nothing
		// and shows the failure message.
		new File(PushTestSupport.state, "files/app/8.0.apk").delete();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PushTestSupport.settle();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("There is no application to download",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void installationCountIsPostedByBothTasks() throws Exception {
		String[] parts = { "IMEI", Util.getDeviceIMEI(activity), "VersionNo", Util.getApplicationVersion(activity), "Model",
				Build.MODEL, "Manufacturer", Build.MANUFACTURER, "OSversion", Build.VERSION.RELEASE };
		PostInstalltionCountAsync first = new PostInstalltionCountAsync(activity, activity,
				PushTestSupport.entity(parts), Util.URL_POST_INSTALLATIONS);
		first.execute();
		// The anonymous listener can only write through an effectively final holder.
		final String[] second = new String[1];
		new CreateAsyncInstallations(activity, new OnCompleteListener() {
			@Override
			public void onComplete(String response) {
				second[0] = response;
			}
		}, PushTestSupport.entity(parts), Util.URL_POST_INSTALLATIONS).execute();
		// A single settle() runs both queued tasks one after the other, in the order they were
		// executed.
		PushTestSupport.settle();

		int count = new JSONObject(first.get()).getInt("Count");
		// Each post adds one installation. For example, if the first reply says Count 5, the
		// second must say 6.
		assertEquals(count + 1, new JSONObject(second[0]).getInt("Count"));
	}
}
