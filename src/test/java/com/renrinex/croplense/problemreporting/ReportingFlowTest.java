package com.renrinex.croplense.problemreporting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.croplense.R;
import com.renrinex.croplense.TestSupport;
import com.renrinex.croplense.async.CreateBackUpAsync;
import com.renrinex.croplense.async.ImageStoreAsync;
import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.groups.UserDetailModel;
import com.renrinex.croplense.problemview.NewImageViewer;
import com.renrinex.croplense.serialization.ContactBean;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.serialization.SendLaterReport;
import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.ActivityConst;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Report a problem through ReportingActivity as the app opens it, against the stand-in server:
 * photos as the camera and gallery hand them back, a recorded voice note, the details picked in
 * SelectCrops, the recipients picked in ContactsActivity; then the offline path and the pending
 * reports (list, view, resend, delete).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportingFlowTest extends TestSupport {

	/** Each test reports as a new user, so lenses of other tests are told apart by their author. */
	private static int users;
	private Context ctx;
	private String me, myMobile;

	@Before
	public void signIn() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		myMobile = "98480" + (10000 + ++users);
		me = register(myMobile);
		prefs().edit().putString("UserID", me).putBoolean("guide", true).commit();
	}

	// ------------------------------------------------------------------ jobs

	/** Job 1, from a group screen: two photos, a voice note and details reach the group. */
	@Test
	public void groupReportCarriesPhotosVoiceAndDetailsToTheGroup() throws Exception {
		String member = register("9700000001");
		String groupId = createGroup(myMobile + ",9700000001");
		ActivityController<ReportingActivity> hub = openHub(new Intent(ctx, ReportingActivity.class)
				.putExtra("GROUP_SHARE", true).putExtra("GROUP_ID", groupId).putExtra("GROUP_NAME", "Paddy"));
		takePhoto(hub.get(), 0, true);
		takePhoto(hub.get(), 1, false);
		byte[] voice = recordVoice(hub.get());
		String crop = fillDetails(hub.get(), "ఆకులపై గోధుమ మచ్చలు");

		// Zoom shows the photo in NewImageViewer; delete empties the slot.
		takePhoto(hub.get(), 2, false);
		clickSlot(hub.get(), 2, 0);
		Intent zoom = shadowOf(hub.get()).getNextStartedActivity();
		assertEquals(NewImageViewer.class.getName(), zoom.getComponent().getClassName());
		assertTrue(zoom.getStringArrayListExtra(ActivityConst.IMAGE_VIEW).get(0).endsWith(ActivityConst.CompressImageURL[2]));
		clickSlot(hub.get(), 2, 1);
		assertNull(ActivityConst.CompressImageURL[2]);

		send(hub);
		assertTrue(hub.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(hub.get()).getResultCode());

		JSONObject lens = lensSeenBy(member, "");
		assertEquals("ఆకులపై గోధుమ మచ్చలు", lens.getString("ReportDesc"));
		assertEquals(crop, lens.getString("Crop"));
		assertEquals(2, new JSONArray(lens.getString("Images")).length());
		assertEquals(groupId + ",0,0", lens.getString("AssignedIds"));
		File audio = new File(WebService.getInstance().downloadAudioFile(
				Files.createTempDirectory("a").toString(), "v.mp3", lens.getString("Audio")));
		assertArrayEquals(voice, Files.readAllBytes(audio.toPath()));
		assertTrue(inList(InflateQuries.getLensesOfGroupId(groupId, "1"), lens.getString("ReportId")));
	}

	/** A public report (public-lenses tab) goes to everyone's public list and tells the caller. */
	@Test
	public void publicReportReachesThePublicListOfOthers() throws Exception {
		String other = register("9700000002");
		ActivityController<ReportingActivity> hub = openHub(new Intent(ctx, ReportingActivity.class)
				.putExtra("USER_TYPE", "PUBLIC"));
		takePhoto(hub.get(), 0, false);
		send(hub);
		assertTrue(shadowOf(hub.get()).getResultIntent().getBooleanExtra("LENSE_INSERTED", false));
		JSONObject lens = lensSeenBy(other, "&uid=3&res=1");
		assertEquals("0,0,1", lens.getString("AssignedIds"));
		assertTrue(inList(InflateQuries.getLensesOfGroupId("1", "3"), lens.getString("ReportId")));
	}

	/**
	 * Recipients from ContactsActivity: a contact added in the other picker (no group id) goes as
	 * a contact, an expert group as a group; the report reaches the contact and that group's
	 * experts (registered with the seed database's group id), not other experts, and is not public.
	 */
	@Test
	public void contactsPickedInTheAutocompleteReceiveTheReport() throws Exception {
		String ravi = register("9700000003");
		String other = register("9700000004");
		String agronomist = expert("9700000006", "Agronomy");
		String soilExpert = expert("9700000007", "Soil Science");
		ActivityController<ReportingActivity> hub = openHub(new Intent(ctx, ReportingActivity.class));
		takePhoto(hub.get(), 0, false);
		pickRecipients(hub.get(), "Ravi", "9700000003", "Agronomy");
		send(hub);
		JSONObject lens = lensSeenBy(ravi, "");
		assertEquals("0," + ravi + "," + expertGroupId("Agronomy"), lens.getString("AssignedIds"));
		lensSeenBy(agronomist, "");
		assertNull(lensOfMine(soilExpert, ""));
		assertNull(lensOfMine(other, ""));
		assertTrue(inList(InflateQuries.getLensesOfContact(ravi, "2", me), lens.getString("ReportId")));
	}

	/** Send refuses a report without a photo, and one without recipients. */
	@Test
	public void sendNeedsAPhotoAndRecipients() throws Exception {
		ActivityController<ReportingActivity> hub = openHub(new Intent(ctx, ReportingActivity.class));
		hub.get().findViewById(R.id.reporting_send).performClick();
		assertEquals(ctx.getString(R.string.reporting_photo_required), lastToast());
		takePhoto(hub.get(), 0, false);
		hub.get().findViewById(R.id.reporting_send).performClick();
		assertEquals(ctx.getString(R.string.please_select_to_whom), lastToast());
		assertFalse(hub.get().isFinishing());
		assertNull(shadowOf(hub.get()).getNextStartedActivity());
	}

	/**
	 * Job 2 and 3: with nothing pending the hub opens (guide shown); offline the report is kept
	 * under PendingLense/<millis>/ with the SMS-cost notice; PendingReports lists it, ViewPendingLense
	 * shows it and resends it once online.
	 */
	@Test
	public void offlineReportIsKeptListedAndResent() throws Exception {
		String ravi = register("9700000005");
		new DataBaseHandler(ctx).insertUserDetails(new UserDetailModel(ravi, "Ravi K", "9700000005"));
		prefs().edit().putBoolean("guide", true).commit();
		Intent hubIntent = pendingListIntent();
		assertTrue(hubIntent.getBooleanExtra("SHARE_MAIN", false));
		assertFalse(prefs().getBoolean("guide", true));
		ActivityController<ReportingActivity> hub = openHub(hubIntent);
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.info_guide), shadowOf(guide).getMessage().toString());
		guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("guide", false));

		takePhoto(hub.get(), 0, false);
		fillDetails(hub.get(), "పసుపు ఆకులు");
		pickRecipients(hub.get(), "Ravi", "9700000005", null);
		setOnline(false);
		hub.get().findViewById(R.id.reporting_send).performClick();
		File folder = waitForPending();
		TextView smsCost = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1_condition_messgae);
		assertEquals(ctx.getString(R.string.sms_cost), smsCost.getText().toString());
		assertFalse(hub.get().isFinishing());
		assertTrue(new File(folder, folder.getName() + ".zip").length() > 0);

		setOnline(true);
		ActivityController<PendingReports> list = Robolectric.buildActivity(PendingReports.class).setup();
		assertTrue(((TextView) list.get().findViewById(R.id.pending_lense_count)).getText().toString().startsWith("1"));
		ActivityController<ViewPendingLense> view = openPending(list.get());
		assertEquals("పసుపు ఆకులు", text(view.get(), R.id.descrption_pending));
		assertEquals("Ravi K", text(view.get(), R.id.contacts_pending_gropup));
		assertFalse(text(view.get(), R.id.cropname_pending).isEmpty());

		view.get().findViewById(R.id.tvnext1_pending_latest).performClick();
		waitFor(() -> shadowOf(view.get()).peekNextStartedActivity() != null);
		assertEquals(CropLenseHomePageActivity.class.getName(),
				shadowOf(view.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, folder.listFiles().length);
		JSONObject lens = lensSeenBy(ravi, "");
		assertEquals("పసుపు ఆకులు", lens.getString("ReportDesc"));
		assertEquals("0," + ravi + ",0", lens.getString("AssignedIds"));
	}

	/** A refused resend keeps the pending report; delete removes it; "Not now" starts a new report. */
	@Test
	public void refusedResendKeepsTheReportAndDeleteRemovesIt() throws Exception {
		prefs().edit().putString("UserID", "99999").commit();
		ActivityController<ReportingActivity> hub = openHub(new Intent(ctx, ReportingActivity.class)
				.putExtra("USER_TYPE", "PUBLIC"));
		takePhoto(hub.get(), 0, false);
		setOnline(false);
		hub.get().findViewById(R.id.reporting_send).performClick();
		File folder = waitForPending();
		setOnline(true);

		ActivityController<PendingReports> list = Robolectric.buildActivity(PendingReports.class).setup();
		ActivityController<ViewPendingLense> view = openPending(list.get());
		view.get().findViewById(R.id.tvnext1_pending_latest).performClick();
		waitFor(() -> ctx.getString(R.string.internet_connection).equals(lastToast()));
		assertEquals(2, folder.listFiles().length);
		assertNull(shadowOf(view.get()).getNextStartedActivity());

		// Details cut short, as the app stopping while it saved them leaves them: the report opens,
		// without Send, to be deleted.
		Files.write(new File(folder, folder.getName() + ".encrpt").toPath(), new byte[0]);
		view = openPending(Robolectric.buildActivity(PendingReports.class).setup().get());
		assertEquals(android.view.View.GONE, view.get().findViewById(R.id.tvnext1_pending_latest).getVisibility());
		view.get().findViewById(R.id.delete_pending).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pending_ok_report_deltet).performClick();
		assertEquals(0, folder.listFiles().length);
		assertEquals(CropLenseHomePageActivity.class.getName(),
				shadowOf(view.get()).getNextStartedActivity().getComponent().getClassName());

		list.get().findViewById(R.id.btndone).performClick();
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(ReportingActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("SHARE_MAIN", false));
	}

	/** Job 4: GPS terms open when the server asks for the location; disagreeing closes the hub. */
	@Test
	public void locationTermsOpenWhenLocationIsRequired() throws Exception {
		prefs().edit().putBoolean("LOCATION_REQUIRED", true).putBoolean("GPSTC", false).commit();
		ActivityController<ReportingActivity> hub = openHub(new Intent(ctx, ReportingActivity.class));
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.terms_message), shadowOf(terms).getMessage().toString());
		terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.get().isFinishing());
		assertFalse(prefs().getBoolean("GPSTC", true));
	}

	/**
	 * A stored photo is handed on with its absolute path; a backup whose zip cannot be copied is not
	 * reported as saved; a contact number with a leading zero gives the contact's name.
	 */
	@Test
	public void storedPhotoPathFailedBackupAndContactNameComeBackAsTheyAre() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] stored = { null };
		new ImageStoreAsync(activity, (filePath, fileName, view) -> stored[0] = filePath, "leaf.jpg", jpeg(40, 30),
				null).execute();
		waitFor(() -> stored[0] != null);
		assertEquals(new File(new FileGenarateHandler(ctx).getCompresDir(), "leaf.jpg").getAbsolutePath(), stored[0]);

		final String[] saved = { "none" };
		new CreateBackUpAsync(activity, result -> saved[0] = String.valueOf(result), new SendLaterReport(), "123",
				new File(ctx.getCacheDir(), "missing.zip")).execute();
		waitFor(() -> !"none".equals(saved[0]));
		assertEquals("null", saved[0]);

		new DataBaseHandler(ctx).insertUserDetails(new UserDetailModel("77", "Ravi K", "09700000009"));
		assertEquals("Ravi K", new DataBaseHandler(ctx).getGroupDetailsBasedOnID("09700000009", "1", 1));
	}

	// ------------------------------------------------------------------ steps as a user takes them

	private ActivityController<ReportingActivity> openHub(Intent intent) {
		return Robolectric.buildActivity(ReportingActivity.class, intent).setup();
	}

	private void clickSlot(Activity hub, int slot, int item) {
		int[] ids = { R.id.reporting_image1, R.id.reporting_image2, R.id.reporting_image3 };
		hub.findViewById(ids[slot]).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Camera writes the photo to EXTRA_OUTPUT; the gallery hands back a content Uri. */
	private void takePhoto(Activity hub, int slot, boolean camera) throws Exception {
		clickSlot(hub, slot, camera ? 0 : 1);
		Intent request = startedForResult(hub);
		byte[] jpeg = jpeg(1600, 1200);
		Intent result = new Intent();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
			Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				f.write(jpeg);
			}
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
			Uri picked = Uri.parse("content://media/external/images/media/" + slot);
			shadowOf(hub.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg));
			result.setData(picked);
		}
		shadowOf(hub).receiveResult(request, Activity.RESULT_OK, result);
		waitFor(() -> ActivityConst.CompressImageURL[slot] != null);
		File stored = new File(new FileGenarateHandler(ctx).getCompresDir(), ActivityConst.CompressImageURL[slot]);
		byte[] bytes = Files.readAllBytes(stored.toPath());
		assertEquals(1024, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
	}

	/** Records in ReportingAudioActivity; the recorder's file is written as the device would. */
	private byte[] recordVoice(Activity hub) throws Exception {
		hub.findViewById(R.id.reporting_audio_row).performClick();
		Activity audio = Robolectric.buildActivity(ReportingAudioActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		audio.findViewById(R.id.button_startRecordBtn).performClick();
		java.lang.reflect.Field recorder = ReportingAudioActivity.class.getDeclaredField("recorder");
		recorder.setAccessible(true);
		// A rate AAC can carry speech at (bits per second).
		assertTrue(shadowOf((android.media.MediaRecorder) recorder.get(audio)).getAudioEncodingBitRate() >= 32000);
		byte[] voice = "recorded voice".getBytes("UTF-8");
		Files.write(new File(new FileGenarateHandler(ctx).getCompresDir() + ApplicationConstants.AudioName).toPath(), voice);
		audio.findViewById(R.id.button_stopRecordBtn).performClick();
		audio.findViewById(R.id.btndone).performClick();
		assertTrue(audio.isFinishing());
		return voice;
	}

	/** ReportingInfoActivity: the crop from SelectCrops' seeded list, then the description. */
	private String fillDetails(Activity hub, String description) {
		hub.findViewById(R.id.reporting_info_row).performClick();
		ActivityController<ReportingInfoActivity> info = Robolectric.buildActivity(ReportingInfoActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		info.get().findViewById(R.id.edt_crop).performClick();
		Intent query = startedForResult(info.get());
		SelectCrops crops = Robolectric.buildActivity(SelectCrops.class, query).setup().get();
		ListView rows = (ListView) crops.findViewById(R.id.lvcountries);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent crop = shadowOf(crops).getResultIntent();
		shadowOf(info.get()).receiveResult(query, Activity.RESULT_OK, crop);
		((EditText) info.get().findViewById(R.id.EditText_descrption_reporting)).setText(description);
		info.get().findViewById(R.id.done_info_more).performClick();
		assertTrue(info.get().isFinishing());
		return crop.getStringArrayExtra("Result")[0];
	}

	/** The request an activity started for a result (taken off both of its started lists). */
	private static Intent startedForResult(Activity a) {
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/**
	 * ContactsActivity: a contact stored by the other picker (no group id) and an expert group
	 * stored from api/GetGroupType, chosen by name.
	 */
	private void pickRecipients(Activity hub, String contact, String number, String group) throws Exception {
		DataBaseHandler db = new DataBaseHandler(ctx);
		ContactBean bean = new ContactBean();
		bean.setName(contact);
		bean.setContacnumber(number);
		db.addnewContact(bean);
		if (group != null) {
			MyGroupModel expert = new MyGroupModel();
			expert.setName(group);
			expert.setGropid(expertGroupId(group));
			ArrayList<MyGroupModel> rows = new ArrayList<MyGroupModel>();
			rows.add(expert);
			db.insertContactDetails(rows, ctx);
		}
		hub.findViewById(R.id.reporting_recipients_row).performClick();
		Intent request = startedForResult(hub);
		Activity picker = Robolectric.buildActivity(ContactsActivity.class, request).setup().get();
		for (String name : new String[] { contact, group }) {
			if (name != null) {
				((TextView) picker.findViewById(R.id.autoCompleteTextView1)).setText(name);
				picker.findViewById(R.id.img_addcontacts).performClick();
			}
		}
		picker.findViewById(R.id.btn_send).performClick();
		shadowOf(hub).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	private void send(ActivityController<ReportingActivity> hub) {
		hub.get().findViewById(R.id.reporting_send).performClick();
		waitFor(() -> hub.get().isFinishing());
	}

	private Intent pendingListIntent() {
		ActivityController<PendingReports> list = Robolectric.buildActivity(PendingReports.class).setup();
		assertTrue(list.get().isFinishing());
		return shadowOf(list.get()).getNextStartedActivity();
	}

	private ActivityController<ViewPendingLense> openPending(PendingReports list) {
		ListView rows = (ListView) list.findViewById(R.id.listView_pending_list);
		rows.getAdapter().getView(0, null, rows).performClick();
		return Robolectric.buildActivity(ViewPendingLense.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	private File waitForPending() {
		File root = new FileGenarateHandler(ctx).rootBackupFolder();
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textView1_condition_messgae) != null);
		File[] folders = root.listFiles();
		assertEquals(1, folders.length);
		File folder = folders[0];
		assertTrue(Long.parseLong(folder.getName()) > 0);
		assertTrue(new File(folder, folder.getName() + ".encrpt").isFile());
		return folder;
	}

	// ------------------------------------------------------------------ other users, as their app does

	private String register(String mobile) throws Exception {
		return new JSONObject(post(Util.URL_USER_CREATION, "Mobilenumber", mobile, "IMEI", "358240051111110"))
				.getString("UserID").trim();
	}

	/** A scientist of the expert group, registered with its id from Registration's list (the seed database). */
	private String expert(String mobile, String group) throws Exception {
		String id = register(mobile), groupId = null;
		new DataBaseHandler(ctx); // copies the database asset on first use
		Cursor rows = DataBaseHandler.getdata(InflateQuries.getGroupDetails("1"));
		while (rows.moveToNext())
			if (rows.getString(0).equals(group))
				groupId = rows.getString(1);
		rows.close();
		post(Util.URL_POST_UPDATE_USER_REGISTRATION, "UserId", id, "Name", group, "Email", "", "UserTypeID", "1",
				"ExpertGroup", groupId);
		return id;
	}

	/** The expert group's id as api/GetGroupType answers it to the recipient pickers. */
	private static int expertGroupId(String name) throws Exception {
		JSONArray groups = new JSONArray(post(Util.URL_GET_USER_GROUP_TYPE, "usertype", "sample"));
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("GroupType1").equals(name)) {
				return groups.getJSONObject(i).getInt("GroupTypeID");
			}
		}
		throw new AssertionError(name);
	}

	/** The group screen's group: made by this test's user with one member. */
	private String createGroup(String mobiles) throws Exception {
		GroupModel model = new GroupModel("", "Paddy", "Kharif paddy", "", false, mobiles);
		model.setAdminContacts("1,0");
		model.setGroupCreatedBy(me);
		return new JSONObject(WebService.getInstance().createAGroup(model, myMobile, ctx)).getString("GroupId");
	}

	/** The lens of this test's user that the given user's app fetches from api/Lense, or null. */
	private JSONObject lensOfMine(String user, String filter) throws Exception {
		JSONArray lenses = new JSONArray(
				WebService.getInstance().sendGetRequest(Util.LENSES + "?id=" + user + "&no=0&q=1" + filter));
		JSONObject mine = null;
		for (int i = 0; i < lenses.length(); i++) {
			if (lenses.getJSONObject(i).getString("UserId").equals(me)) {
				assertNull("one lens", mine);
				mine = lenses.getJSONObject(i);
			}
		}
		return mine;
	}

	private JSONObject lensSeenBy(String user, String filter) throws Exception {
		JSONObject lens = lensOfMine(user, filter);
		assertNotNull(lens);
		return lens;
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Stands in for the device's media provider: for an app targeting an SDK below 30 the
	 * platform has a file:// camera output scanned before the camera gets it.
	 */
	public static class MediaScan extends FakeProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	private boolean inList(String query, String reportId) {
		for (ReportingModel row : new DataBaseHandler(ctx).getReports(query)) {
			if (reportId.equals(row.getProblemid())) {
				return true;
			}
		}
		return false;
	}

	private android.content.SharedPreferences prefs() {
		return ctx.getSharedPreferences("croplens", Context.MODE_PRIVATE);
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.CONNECTED) : null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.toast_layout_view)).getText().toString();
	}

	private static byte[] jpeg(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(90, 140, 60));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Runs the main looper until the condition holds (AsyncTasks work on background threads). */
	private static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
