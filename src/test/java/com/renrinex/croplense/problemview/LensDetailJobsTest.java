/*
 * Robolectric tests that drive the lens detail screen against the server: one fresh user posts a
 * lens, the signed-in device user opens it from the home list, and the tests check the details
 * header, the solution rows, the gallery, voice-note playback, the audio recorder, the overlay
 * player and sharing. Each test starts from users(), then posts data through the fixture's helpers
 * and inspects both the views and the local SQLite tables. Every action that reaches the server is
 * followed by drain() before its effects are asserted. Started services are read back from the
 * application shadow in order, so nextPlayer skips starts that are not the player.
 */
package com.renrinex.croplense.problemview;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.GetLensesAndMappings;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.imagehandler.ZoomableImageView;
import com.renrinex.croplense.notificationhandler.AudioPlayerService;
import com.renrinex.croplense.problemreporting.ReportingContactsActivity;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lens detail jobs, each from a lens another registered user reported, opened from the home
 * screen's public list against the stand-in server; then the branches (no solutions, unseen and
 * seen, voice note on the device or downloaded or missing, share refused by the server).
 */
@RunWith(RobolectricTestRunner.class)
public class LensDetailJobsTest extends LensFixture {

	/**
	 * Static, so it is shared by every test in the class and each register call gets a mobile
	 * number not used before in the run; users() takes two and the share test takes a third.
	 */
	private static long nextMobile = 9822200000L;

	/** Registers the reporter and this device's user; returns their ids. */
	private static String[] users() throws Exception {
		// The reporter is registered first and the device user second; callers rely on this order,
		// indexing the result as u[0] for the reporter and u[1] for the signed-in user.
		String other = register(String.valueOf(nextMobile++), "Ravi");
		String me = register(String.valueOf(nextMobile++), "Sita");
		signIn(me, "Sita");
		return new String[] { other, me };
	}

	/**
	 * Adapter position 0 of this list is the details header and solution i sits at 1 + i, so
	 * getCount() - 1 is the number of solutions.
	 */
	private static ListView thread(Activity lens) {
		return (ListView) lens.findViewById(R.id.lense_view_solutions);
	}

	/** The details header of the lens screen. */
	private static View details(Activity lens) {
		// Passing a null convertView makes the adapter build the header afresh, so it reflects the
		// adapter's data at the time of the call.
		return thread(lens).getAdapter().getView(0, null, thread(lens));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Solution row i as the list shows it. */
	private static View row(Activity lens, int i) {
		// The header takes position 0, so for example row(lens, 1) asks the adapter for position
		// 2, the second solution.
		return thread(lens).getAdapter().getView(1 + i, null, thread(lens));
	}

	private static boolean onRight(View row) {
		// Masking with HORIZONTAL_GRAVITY_MASK drops any vertical gravity bits before comparing;
		// the tests expect the device user's rows on the right and others' rows on the left.
		return (((LinearLayout) row.findViewById(R.id.wrapper)).getGravity()
				& Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
	}

	/** The next AudioPlayerService start (the home screen starts LenseService too). */
	private static Intent nextPlayer() {
		// Each getNextStartedService call removes that intent from the queue, so skipped
		// non-player starts are consumed and the loop ends on a player intent or on null.
		Intent next;
		do
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (next != null && !AudioPlayerService.class.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	private static String played(Intent service) throws Exception {
		// The player's "URL" extra is a file path; reading the file as UTF-8 lets a test compare
		// it with the text zipped in, such as "RAVI VOICE".
		return new String(Files.readAllBytes(new File(service.getStringExtra("URL")).toPath()), "UTF-8");
	}

	private static String one(String sql, String arg) throws Exception {
		// Returns column 0 of the first row, or null when the query matches no row; the cursor is
		// closed by the try block, but the database is not.
		SQLiteDatabase db = DataBaseHandler.openDataBase();
		try (Cursor c = db.rawQuery(sql, new String[] { arg })) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void lensDetailShowsReportDetailsImagesAndVoiceNote() throws Exception {
		String[] u = users();
		String reportId = postLens(u[0], "Leaves turn yellow", "",
				zip("p1.jpg", "photo one", "p2.jpg", "photo two", "voice.mp3", "RAVI VOICE"));
		Lense_View lens = openFromHome("Leaves turn yellow");

		View details = details(lens);
		assertEquals("Ravi", text(details, R.id.lense_view_reporter));
		assertFalse(text(details, R.id.lense_view_date).isEmpty());
		assertEquals("Leaves turn yellow", text(details, R.id.lense_view_description));
		assertEquals("Cotton", text(details, R.id.lense_view_crop));
		assertEquals("Red Soil", text(details, R.id.lense_view_soil));
		assertEquals("Kharif", text(details, R.id.lense_view_season));
		assertEquals("Drip", text(details, R.id.lense_view_irrigation));
		assertEquals("High", text(details, R.id.lense_view_severity));
		assertEquals("Urgent", text(details, R.id.lense_view_priority));
		// No solutions were posted for this lens, so the header's empty-thread marker must be
		// visible.
		assertEquals(View.VISIBLE, details.findViewById(R.id.lense_view_no_solutions).getVisibility());

		LinearLayout images = (LinearLayout) details.findViewById(R.id.lense_view_images);
		assertEquals(2, images.getChildCount());
		// Clicking the second image still starts the gallery with both URLs in posting order,
		// which is why index 0 is p1.jpg and index 1 is p2.jpg.
		images.getChildAt(1).performClick();
		Intent gallery = shadowOf(lens).getNextStartedActivity();
		ArrayList<String> urls = gallery.getStringArrayListExtra("image");
		assertTrue(urls.get(0).endsWith("/p1.jpg") && urls.get(1).endsWith("/p2.jpg"));
		NewImageViewer viewer = open(NewImageViewer.class, gallery);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		// After moving the pager to page 1, the test only checks that child 0 of the pager is a
		// ZoomableImageView.
		assertTrue(pager.getChildAt(0) instanceof ZoomableImageView);

		details.findViewById(R.id.lense_view_audio).performClick();
		drain();
		assertEquals("RAVI VOICE", played(nextPlayer()));

		// Fetching the lens again keeps one row per detail, and it is filed under the others'.
		new GetLensesAndMappings(lens, new OnCompleteListener() {
			@Override
			public void onComplete(String result) {
			}
		}, Util.LENSES, u[1], "0", "1", 3, "1").execute();
		drain();
		// Six matches the six attribute fields checked in the header above, so the second fetch
		// added no duplicate attribute rows.
		assertEquals("6", one("select count(*) from tblReportAttributeDetails where ReportId = ?", reportId));
		assertEquals("Others", one("select isPublic from tblReports where ReportId = ?", reportId));
	}

	/** A lens without photos is stored without an image row or a date; its stored details are found. */
	@Test
	public void lensWithoutPhotosIsStoredWithoutAnImageRow() throws Exception {
		String[] u = users();
		// The zip holds only a voice note, so the report has no photo entry to store.
		String reportId = postLens(u[0], "Root rot", "", zip("voice.mp3", "RAVI VOICE"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity is enough as the context here; the listener ignores the result, and the
		// checks read the database after the drain.
		new GetLensesAndMappings(activity, result -> {
		}, Util.LENSES, u[1], "0", "1", 3, "1").execute();
		drain();
		assertEquals("0", one("select count(*) from tblreportdetails where ReportId = ?", reportId));
		assertNull(one("select createddate from tblReports where ReportId = ?", reportId));
		// The "1" passed here is the same last argument given to the fetch above.
		assertTrue(new DataBaseHandler(activity).checkReportExsistence(reportId, "1"));
	}

	@Test
	public void solutionsThreadShowsOwnAndOthersRowsAndTheirSeenState() throws Exception {
		String[] u = users();
		String reportId = postLens(u[0], "Stem borer holes", "", zip("p.jpg", "photo"));
		// Posting order sets row order: the reporter's solution is row 0 and the device user's
		// reply is row 1.
		postSolution(u[0], reportId, "Spray neem oil", null);
		postSolution(u[1], reportId, "Thank you", null);

		Lense_View lens = openFromHome("Stem borer holes");
		assertEquals(2, thread(lens).getAdapter().getCount() - 1);
		View others = row(lens, 0);
		assertFalse(onRight(others));
		assertEquals("Spray neem oil", text(others, R.id.tv_problemview));
		// Others' rows carry a "By:" prefix with the name, while the device user's own rows use
		// "Me :".
		assertEquals("By:Ravi", text(others, R.id.tv_problem_posted));
		// Opening the lens told the server I have seen Ravi's solution before the thread came.
		assertEquals("\u2713", text(others, R.id.seenUnseenState));
		View mine = row(lens, 1);
		assertTrue(onRight(mine));
		assertEquals("Me :Sita", text(mine, R.id.tv_problem_posted));
		// The reporter has not opened the lens since the reply was posted, so the device user's
		// own solution still shows as unseen.
		assertEquals("Unseen", text(mine, R.id.seenUnseenState));

		// Ravi opens the lens; the next time I open it my solution is seen, and nothing doubles.
		openAs(u[0], reportId);
		// A copy of the first screen's intent reopens the same lens with the same extras.
		Intent again = new Intent(lens.getIntent());
		lens = open(Lense_View.class, again);
		drain();
		// Still two solutions after the second open, so storing the fetched thread again did not
		// duplicate rows.
		assertEquals(2, thread(lens).getAdapter().getCount() - 1);
		assertEquals("\u2713", text(row(lens, 1), R.id.seenUnseenState));
	}

	/** Solutions asked for two lenses before the first reply came are each stored under their lens. */
	@Test
	public void solutionsAskedForTwoLensesAtOnceAreStoredUnderEach() throws Exception {
		String[] u = users();
		String first = postLens(u[0], "Leaf curl", "", zip("p.jpg", "photo"));
		String second = postLens(u[0], "Wilt", "", zip("p.jpg", "photo"));
		postSolution(u[0], first, "Remove curled leaves", null);
		postSolution(u[0], second, "Drain the field", null);

		GetSolHandlerObject solutions = new GetSolHandlerObject(
				org.robolectric.Robolectric.buildActivity(Activity.class).setup().get());
		// Both requests are issued before a single drain, so both are pending together; each call
		// carries its lens id as the last argument, and results are read back per id.
		for (String id : new String[] { first, second })
			solutions.getLenseFromServer(entity("ReportID", id, "UserId", u[1]), Util.URL_GET_SOLUTION, id);
		drain();
		assertEquals(1, solutions.getSolFromSQlite(first).size());
		assertEquals("Remove curled leaves", solutions.getSolFromSQlite(first).get(0).getSolution());
		assertEquals("Drain the field", solutions.getSolFromSQlite(second).get(0).getSolution());
	}

	@Test
	public void audioSolutionIsRecordedPostedShownAndPlayed() throws Exception {
		String[] u = users();
		postLens(u[0], "Fruit rot", "", zip("p.jpg", "photo"));
		Lense_View lens = openFromHome("Fruit rot");
		// The recorder is started for a result; its request intent is kept so the result can be
		// handed back to the lens screen below.
		lens.findViewById(R.id.lense_view_add_audio).performClick();
		ShadowActivity.IntentForResult started = shadowOf(lens).getNextStartedActivityForResult();

		// Registers filesystem stats for external storage so StatFs queries made while recording
		// see nonzero block counts.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		AddAudioSolution recorder = open(AddAudioSolution.class, started.intent);
		recorder.findViewById(R.id.button_startRecordBtn).performClick();
		// No microphone here: the file MediaRecorder writes is put in its place.
		File recorded = new File(new FileGenarateHandler(recorder).getCompresDir(),
				ApplicationConstants.AudioName.substring(1));
		// The audio content is written between the start and stop clicks, so the file exists with
		// known text before stop and done run.
		Files.write(recorded.toPath(), "SITA VOICE".getBytes("UTF-8"));
		recorder.findViewById(R.id.button_stopRecordBtn).performClick();
		recorder.findViewById(R.id.btndone).performClick();
		drain();
		// After done, the recorder has posted the solution, finished itself and shown the
		// solution-updated toast.
		assertTrue(recorder.isFinishing());
		assertEquals(recorder.getString(R.string.solution_updated), lastToast());

		// Robolectric does not route results between activities, so the recorder's result code and
		// intent are delivered to the lens screen by hand.
		shadowOf(lens).receiveResult(started.intent, shadowOf(recorder).getResultCode(),
				shadowOf(recorder).getResultIntent());
		assertEquals(1, thread(lens).getAdapter().getCount() - 1);
		View mine = row(lens, 0);
		assertTrue(onRight(mine));
		// The voice note is on the device already: it plays without a download.
		mine.findViewById(R.id.wrapper_dasd).performClick();
		Intent play = nextPlayer();
		// The URL extra is the recorded file's local path, showing no download took place.
		assertEquals(recorded.getAbsolutePath(), play.getStringExtra("URL"));

		// The player over the screen: a drag on its bar seeks; closed, it releases the player and
		// stops its refresh; started again by the system with no intent, it plays nothing.
		ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source reports a 10000 ms duration, so moving the bar to 50 is expected to seek to
		// 5000 ms, as asserted below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Collects every MediaPlayer created; the last one is taken as the player the overlay
		// service made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ServiceController<AudioPlayerService> overlay = Robolectric.buildService(AudioPlayerService.class, play)
				.create().startCommand(0, 1);
		SeekBar bar = null;
		// The seek bar is found among the views the service added to its window manager, not in
		// any activity.
		for (View shown : ((ShadowWindowManagerImpl) Shadow.extract(overlay.get().getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (shown.findViewById(R.id.seekBar1_service) != null)
				bar = (SeekBar) shown.findViewById(R.id.seekBar1_service);
		MediaPlayer playing = players.get(players.size() - 1);
		// The progress change is wrapped in start and stop tracking calls, as a real drag would
		// be, before the pending seek is checked.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(5000, shadowOf(playing).getPendingSeek());
		overlay.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		// Advancing the main looper one second lets any refresh still scheduled after destroy run
		// before the restart check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AudioPlayerService restarted = Robolectric.buildService(AudioPlayerService.class).create().get();
		// A null intent with the retry flag is how the system restarts a service; it must return
		// not-sticky and stop itself.
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1));
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void voiceNoteNotOnTheDeviceIsDownloadedOrReportedMissing() throws Exception {
		String[] u = users();
		String reportId = postLens(u[0], "Leaf curl", "", zip("p.jpg", "photo"));
		// Both solutions are voice-only, with empty text, so each row plays audio when clicked.
		postSolution(u[0], reportId, "", zip("ravi-answer.mp3", "RAVI ANSWER"));
		// postSolution returns the thread as JSON; index 1 is the second voice note.
		JSONArray thread = postSolution(u[0], reportId, "", zip("gone.mp3", "GONE"));
		// The second voice note is no longer on the server.
		String gone = thread.getJSONObject(1).getString("SolutionAudioPath");
		// The path from "files/" on is resolved under the fixture's state directory and deleted;
		// assertTrue confirms the file existed before.
		assertTrue(new File(LensFixture.state, gone.substring(gone.indexOf("files/"))).delete());

		Lense_View lens = openFromHome("Leaf curl");
		// Row 0's voice note is not on the device, so it is fetched during the drain before it
		// plays.
		row(lens, 0).findViewById(R.id.wrapper_dasd).performClick();
		drain();
		assertEquals("RAVI ANSWER", played(nextPlayer()));

		row(lens, 1).findViewById(R.id.wrapper_dasd).performClick();
		drain();
		// Row 1's file was deleted from the server, so the click ends in the not-available toast
		// instead of a player start.
		assertEquals(lens.getString(R.string.file_not_avl_server), lastToast());
	}

	@Test
	public void shareSendsTheLensToAPickedContact() throws Exception {
		String[] u = users();
		String friendMobile = String.valueOf(nextMobile++);
		String friend = register(friendMobile, "Gopal");
		postLens(u[0], "Wilting plants", "", zip("p.jpg", "photo"));
		// The friend's own feed of lenses shared with them; before sharing it must not contain the
		// lens.
		String friendsShares = Util.LENSES + "?id=" + friend + "&no=0&q=1&uid=2&res=" + friend;
		assertFalse(WebService.getInstance().sendGetRequest(friendsShares).contains("Wilting plants"));

		Lense_View lens = openFromHome("Wilting plants");
		lens.findViewById(R.id.lense_view_share).performClick();
		// The share button starts the share screen, which is opened from the intent the lens
		// screen sent.
		ShareAndBoomarkActivity share = open(ShareAndBoomarkActivity.class, shadowOf(lens).getNextStartedActivity());
		share.findViewById(R.id.textView_share_).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		ReportingContactsActivity contacts = open(ReportingContactsActivity.class, pick.intent);
		contacts.findViewById(R.id.addcontacts_relt_layout).performClick();
		// The add-contact click shows a dialog; the latest dialog is the one holding the name and
		// number fields.
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.add_new_name)).setText("Gopal");
		((EditText) add.findViewById(R.id.addnew_contact_number)).setText(friendMobile);
		add.findViewById(R.id.add_new_contact_ok).performClick();
		ListView list = (ListView) contacts.findViewById(R.id.contact_sample_adapter);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.report_contact_checkbox))
				.setChecked(true);
		// With the new contact checked, next finishes the picker with the chosen contacts in its
		// result intent.
		contacts.findViewById(R.id.tvnext1_cobntac).performClick();
		// The picker's result is delivered to the share screen by hand, which then sends the share
		// during the drain.
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
		drain();
		assertEquals(share.getString(R.string.share_done), lastToast());
		// Gopal's next fetch of the lenses shared with him has it.
		assertTrue(WebService.getInstance().sendGetRequest(friendsShares).contains("Wilting plants"));
	}

	@Test
	public void shareRefusedByTheServerShowsServerProblem() throws Exception {
		users();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAndBoomarkActivity.class);
		// 999999 names no lens posted in this test.
		intent.putExtra("probid", "999999");
		ShareAndBoomarkActivity share = open(ShareAndBoomarkActivity.class, intent);
		share.findViewById(R.id.textView_share_).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		// A contacts result is built by hand in the "Contacts" extra, so the picker screen is
		// skipped.
		Intent picked = new Intent().putExtra("Contacts", new String[] { "1,", "" });
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		drain();
		// The server refuses the share, so the share screen shows the server-problem toast.
		assertEquals(share.getString(R.string.server_problem), lastToast());
	}
}
