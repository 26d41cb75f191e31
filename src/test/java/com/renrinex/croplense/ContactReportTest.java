/*
 * Robolectric tests that drive the contact thread, the reporting screen and the lens viewer
 * against the server reached through WebService, using the GroupsHarness helpers to register
 * users, log one in and post lenses. Each test registers its own phone numbers, so records made by
 * one test never match the other's queries.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.croplense.problemreporting.ReportingActivity;
import com.renrinex.croplense.problemview.Lense_View;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A report from a contact's thread goes to that contact; a lens without images opens in Lense_View. */
@RunWith(RobolectricTestRunner.class)
public class ContactReportTest extends GroupsHarness {

	@Test
	public void reportFromContactThreadReachesThatContact() throws Exception {
		// The returned ids serve both as intent extras and to find the report on the server
		// afterwards.
		String asha = register("9730000001", "Asha");
		String me = register("9730000002", "Ravi");
		login(me, "9730000002", "Ravi");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("croplens", Context.MODE_PRIVATE).edit().putBoolean("guide", true).commit();
		Activity chat = Robolectric.buildActivity(ContactChatActivity.class, new Intent(app, ContactChatActivity.class)
				.putExtra("CONTACT_ID", asha).putExtra("CONTACT_NAME", "Asha").putExtra("CONTACT_NO", "9730000001"))
				.setup().get();
		// fab2 starts ReportingActivity, which is built here from the exact intent the chat
		// started, so the contact's extras carry through.
		chat.findViewById(R.id.fab2).performClick();
		Activity hub = Robolectric.buildActivity(ReportingActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
		// The photo as ImageStoreAsync leaves it in the compress folder.
		Files.write(new File(new FileGenarateHandler(app).getCompresDir(), "p.jpg").toPath(), new byte[] { 1 });
		// Entry 0 of the static CompressImageURL array names the file just written, which gives
		// the send one image to upload.
		ActivityConst.CompressImageURL[0] = "p.jpg";
		hub.findViewById(R.id.reporting_send).performClick();
		// Sending is asynchronous; the reporting screen finishing marks that it is done.
		waitFor(hub::isFinishing);

		JSONArray lenses = new JSONArray(WebService.getInstance().sendGetRequest(Util.LENSES + "?id=" + asha
				+ "&no=0&q=1"));
		JSONObject mine = null;
		for (int i = 0; i < lenses.length(); i++)
			if (lenses.getJSONObject(i).getString("UserId").equals(me))
				mine = lenses.getJSONObject(i);
		assertNotNull(mine);
		// The expected AssignedIds holds Asha's id in the middle slot and 0 in the first and last,
		// the same layout postLens takes.
		assertEquals("0," + asha + ",0", mine.getString("AssignedIds"));
	}

	@Test
	public void lensWithoutImagesOpensWithoutThem() throws Exception {
		String asha = register("9740000001", "Asha");
		String me = register("9740000002", "Ravi");
		login(me, "9740000002", "Ravi");
		// Asha shares with this user's phone number in the middle slot; no image is attached.
		postLens(asha, "Stem borer", "0,9740000002,0");
		Context app = RuntimeEnvironment.getApplication();
		// The connectivity broadcast starts the notification fetch that stores the lens locally.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
		waitFor(() -> dbCount("SELECT COUNT(*) FROM tblReports") == 1);
		// ProbId is the reportid of the only stored report, read through dbCount, which returns
		// the first column of the first row.
		Activity lens = Robolectric.buildActivity(Lense_View.class, new Intent(app, Lense_View.class).putExtra("ProbId",
				String.valueOf(dbCount("SELECT reportid FROM tblReports")))).setup().get();
		assertEquals("Stem borer", ((TextView) lens.findViewById(R.id.lense_view_description)).getText().toString());
		// A lens without images leaves the image strip with no child views.
		assertEquals(0, ((ViewGroup) lens.findViewById(R.id.lense_view_images)).getChildCount());
	}
}
