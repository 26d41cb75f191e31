/*
 * Drives the app's first-run screens one by one, the way a new user meets them, against the test
 * server, and checks what each step leaves in shared preferences, on the server and in the app's
 * SQLite file. The tests start activities with Robolectric. Because nothing follows a started
 * intent by itself, `startOf` and `awaitStart` take each intent off the application's queue, and
 * the test builds the next screen from it. Results are fed back by hand with `receiveResult`.
 * Verification codes are read from what the server prints, which a tee on `System.out` captures
 * for the whole class. The main looper is run by `waitFor` and `idleFor` while the app's
 * background work goes on.
 */
package com.renrinex.croplense;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrinex.croplense.server.ApplicationConstants;
import com.renrinex.croplense.server.FileGenarateHandler;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.CropLenseHomePageActivity;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first run, step by step as a new user on a new phone meets it, against the stand-in server:
 * one test per job, then the branches the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends TestSupport
{
	/**
	 * The real `System.out`, kept so every printed byte still reaches the console and so it can be
	 * put back after the class.
	 */
	private static PrintStream console;
	/** Everything printed while the class runs: the stand-in prints each verification code it issues. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Counter behind `newMobile`; it is static so numbers stay distinct across all tests in the
	 * class run, and each test registers a new user.
	 */
	private static int nextMobile = 0;

	/**
	 * Fetched again before each test, in `newPhone`.
	 */
	private Application app;
	private SharedPreferences prefs;
	/**
	 * The default locale before the test; a language choice changes it, and `leaveNoTrace`
	 * restores it.
	 */
	private Locale locale;

	/** After TestSupport has started the stand-in. */
	@BeforeClass
	public static void captureOutput()
	{
		console = System.out;
		// Replaces `System.out` with a tee. Autoflush is on, so output is not held back in the
		// `PrintStream`.
		System.setOut(new PrintStream(new OutputStream()
		{
			@Override
			public void write(int b)
			{
				// Each byte goes to the console first and then into the buffer.
				console.write(b);
				// Server threads print while `printedCode` reads the buffer on the test thread, so
				// writes and the snapshot lock the same object.
				synchronized (printed)
				{
					printed.write(b);
				}
			}
		}, true));
	}

	@AfterClass
	public static void restoreOutput()
	{
		// Runs once after every test, so later classes print to the normal console again.
		System.setOut(console);
	}

	/** A new phone: the installed app holds the permissions its manifest asks for (targetSdk 22). */
	@Before
	public void newPhone() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// Grants exactly the permissions listed in the app's package info, as an install-time
		// grant would.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// A fixed device id, so the number screen can read one unless a test withdraws the
		// permission.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		prefs = app.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		locale = Locale.getDefault();
	}

	/** The app's static state would outlive this test: the language, the edit mode. */
	@After
	public void leaveNoTrace()
	{
		// Locale, language id and edit mode are static and live across tests in the same process;
		// without these resets, one test's Telugu choice or edit mode would steer the next.
		Locale.setDefault(locale);
		Util.SELECTED_LANGUAGE = "1";
		ApplicationConstants.EDIT_PAGE_STATE = "No";
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void backFromHomeSendsExitAndSplashClosesTheApp() throws Exception
	{
		// User type "2" is the one shown as "Farmer" in the edit-profile test.
		setUpUser(register(newMobile()), "2");
		Activity home = StartApp.launch();
		home.onBackPressed();
		// Back on the home screen does not finish directly; it starts the splash screen with an
		// EXIT flag.
		Intent exit = awaitStart(SplashScreen.class);
		assertTrue(exit.getBooleanExtra("EXIT", false));

		Activity splash = Robolectric.buildActivity(SplashScreen.class, exit).setup().get();
		// Two seconds of looper time lets the splash screen's delayed step run.
		idleFor(2000);
		assertTrue(splash.isFinishing());
		// The default is true, so this passes only if the splash screen wrote false.
		assertFalse(prefs.getBoolean("IS_APP_ON", true));
		// Closing the app must start nothing further.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void languageChoiceStoresItAndTheNextScreenSpeaksIt() throws Exception
	{
		SelectLanguage screen = (SelectLanguage) StartApp.launch();
		// The first launch opens the language screen with a note dialog already showing.
		assertEquals(app.getString(R.string.language_note),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ListView list = (ListView) screen.findViewById(R.id.lvcountries);
		assertEquals(2, list.getAdapter().getCount());
		// `row` builds a fresh row view from the adapter, so this check needs no layout.
		assertEquals("English", row(list, 0, R.id.language_adapter_list));

		// A `ListView` has no child views until populated, and `getChildAt` would return null.
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		assertEquals("te", prefs.getString("lang", ""));
		assertEquals("2", prefs.getString("LANG_ID", ""));
		assertEquals("2", Util.SELECTED_LANGUAGE);
		// Choosing a language starts the number screen; it is built from that intent to check its
		// labels.
		Activity number = Robolectric.buildActivity(NewHomeActivity.class, awaitStart(NewHomeActivity.class)).setup().get();
		// The label read here is the Telugu text chosen above, not the English default.
		assertEquals("తర్వాత", ((TextView) number.findViewById(R.id.tvnext1)).getText().toString());
	}

	@Test
	public void mobileNumberCreatesTheUserAndOpensVerification() throws Exception
	{
		String mobile = newMobile();
		// The phone reports its own number with a country prefix, and the screen is expected to
		// show only the ten digits.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+91 " + mobile);
		NewHomeActivity screen = numberScreen();
		EditText country = (EditText) screen.findViewById(R.id.edt_country_home12);
		country.performClick();
		Intent pick = awaitStart(Countries_Selection.class);
		Activity picker = Robolectric.buildActivity(Countries_Selection.class, pick).setup().get();
		ListView countries = (ListView) picker.findViewById(R.id.lvcountries);
		// Row 2 of the country list is the one that fills in "Nepal".
		countries.performItemClick(null, 2, 0);
		// Robolectric does not hand the picker's result back by itself, so the test forwards the
		// picker's result code and intent.
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Nepal", country.getText().toString());
		assertEquals(mobile, ((EditText) screen.findViewById(R.id.edt_mobile)).getText().toString());

		screen.findViewById(R.id.tvnext1).performClick();
		assertNotNull(awaitStart(VerificationActivity.class));
		// GCM answers through GCMIntentService, which posts the new id to the stand-in.
		waitFor(() -> {
			// Started services are only queued under Robolectric. Each queued intent is run
			// through `GCMIntentService` by hand until the toast for the posted id shows.
			Intent gcm = shadowOf(app).getNextStartedService();
			if (gcm != null)
				Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
			return ShadowToast.getLatestToast() != null && app.getString(R.string.gcm_done).equals(toastText());
		});
		// Registering the same number again returns the same UserID; comparing it with prefs
		// proves the app stored the server's id.
		JSONObject again = register(mobile);
		assertEquals(again.getString("UserID"), prefs.getString("UserID", ""));
		// Index 0 is the first code printed for this number, the one sent on this first
		// registration.
		assertEquals(printedCode(mobile, 0), prefs.getString("VCode", ""));
		// The "?" default makes the check fail if Name was never written, rather than only when it
		// holds other text.
		assertEquals("", prefs.getString("Name", "?"));
		assertEquals("0", prefs.getString("status", ""));
		assertEquals("0", prefs.getString("UserType", ""));
		assertEquals(mobile, prefs.getString("MobileNumber", ""));
	}

	@Test
	public void verificationTakesTheCodeFromTheSmsAndResends() throws Exception
	{
		String mobile = newMobile();
		VerificationActivity screen = verificationScreen(mobile);
		screen.findViewById(R.id.resend_verificationcode).performClick();
		// The resend prints a second code (index 1). The wait ends only when it has been printed
		// and the app has stored it in VCode.
		waitFor(() -> printedCode(mobile, 1) != null && prefs.getString("VCode", "").equals(printedCode(mobile, 1)));

		// `deliverSms` builds a real PDU, so the code passes through the app's own SMS parsing.
		deliverSms("+919000000000", "Your CropLens verification code is: " + printedCode(mobile, 1));
		Intent fromSms = awaitStart(VerificationActivity.class);
		// The screen is started from a broadcast receiver, outside any activity, and its intent
		// carries the new-task flag.
		assertTrue((fromSms.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		VerificationActivity filled = Robolectric.buildActivity(VerificationActivity.class, fromSms).setup().get();
		assertEquals(printedCode(mobile, 1), ((EditText) filled.findViewById(R.id.edt_verifcationCode_ly)).getText().toString());
		filled.findViewById(R.id.nextpr_ly_verification).performClick();
		assertNotNull(awaitStart(Registration.class));
	}

	@Test
	public void registrationSendsTheTypedDetailsAndOpensStart() throws Exception
	{
		String mobile = newMobile();
		Registration screen = registrationScreen(mobile);
		pickUserType(screen, "Scientist");
		ListView groups = (ListView) screen.findViewById(R.id.listView_groupselection);
		assertEquals(View.VISIBLE, groups.getVisibility());
		// Choosing Scientist shows the expert group list with five entries.
		assertEquals(5, groups.getAdapter().getCount());
		shadowOf(groups).populateItems();
		assertEquals("Agronomy", row(groups, 0, R.id.group_name_entry));
		// Rows 0 and 3 are checked.
		groups.getChildAt(0).findViewById(R.id.checkBox_group).performClick();
		groups.getChildAt(3).findViewById(R.id.checkBox_group).performClick();
		((EditText) screen.findViewById(R.id.edt_name)).setText("రవి కుమార్");
		((EditText) screen.findViewById(R.id.edt_mail)).setText("ravi@farm.example");

		screen.findViewById(R.id.nextpr_layout_regitwo).performClick();
		assertNotNull(awaitStart(StartApplication.class));
		assertTrue(screen.isFinishing());
		JSONObject onServer = register(mobile);
		assertEquals("రవి కుమార్", onServer.getString("Name"));
		assertEquals("ravi@farm.example", onServer.getString("Email"));
		// The server stores Scientist as user type "1".
		assertEquals("1", onServer.getString("UserType"));
		// "Expert" holds the chosen groups' ids as the app stores them, in tick order,
		// comma-separated.
		assertEquals("7,3", prefs.getString("Expert", ""));
		assertEquals("ravi@farm.example", prefs.getString("Email", ""));
		assertEquals("Scientist", prefs.getString("usertypename", ""));
	}

	@Test
	public void editModeFromTheHomeMenuUpdatesTheProfile() throws Exception
	{
		String mobile = newMobile();
		setUpUser(register(mobile), "2");
		CropLenseHomePageActivity home = (CropLenseHomePageActivity) StartApp.launch();
		// `clickMenuItem` runs the activity's options-item handler for that id.
		shadowOf(home).clickMenuItem(R.id.home_menu_edit_profile);
		Registration screen = Robolectric.buildActivity(Registration.class, awaitStart(Registration.class)).setup().get();
		EditText type = (EditText) screen.findViewById(R.id.edt_usertype);
		// In edit mode the user type is filled from prefs and can no longer be changed.
		assertEquals("Farmer", type.getText().toString());
		assertFalse(type.isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.back_reg_two).getVisibility());
		((EditText) screen.findViewById(R.id.edt_name)).setText("Sita Devi");
		((EditText) screen.findViewById(R.id.edt_mail)).setText("sita@farm.example");

		screen.findViewById(R.id.nextpr_layout_regitwo).performClick();
		// Saving an edit closes the screen once the server replies.
		waitFor(screen::isFinishing);
		// Unlike first registration, saving an edit does not go on to the start screen.
		assertNull(startOf(StartApplication.class));
		assertEquals("sita@farm.example", register(mobile).getString("Email"));
		assertEquals("Sita Devi", prefs.getString("Name", ""));
	}

	@Test
	public void startRunsTheFirstSyncAndOpensHome() throws Exception
	{
		// Two numbers: this phone's user, and a friend who already uses the app.
		String mobile = newMobile(), friend = newMobile();
		// Another user, in this phone's contacts, made a group with this number in it and a public lens.
		JSONObject other = register(friend);
		// Gives the friend a name and user type, as a finished registration would.
		postApi("api/UpdateRegistrationDetails", "UserId", other.getString("UserID"), "Name", "Lakshmi", "Email", "",
				"UserTypeID", "2", "ExpertGroup", "");
		// A private group (GroupType "0") whose contact list holds this phone's number, so the
		// first sync must bring it down.
		postApi("api/UserGroup/", "UserId", other.getString("UserID"), "GroupName", "Paddy growers",
				"GroupDescription", "Kharif paddy", "GroupType", "0", "Contacts", mobile, "AdminContacts", "0");
		postApi("api/Lense", "UserId", other.getString("UserID"), "Description", "Leaf blast on paddy", "Crop", "1");
		// Pairs of name and number. The friend's number carries "+91 " as a phone book entry
		// might, and Ramu is not a user.
		PhoneBook.numbers = new String[] { "Lakshmi", "+91 " + friend, "Ramu", "9000011111" };
		// Registers `PhoneBook` under the contacts authority, so the app's contact queries reach
		// it.
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");

		Registration registration = registrationScreen(mobile);
		pickUserType(registration, "Farmer");
		((EditText) registration.findViewById(R.id.edt_name)).setText("Ravi");
		registration.findViewById(R.id.nextpr_layout_regitwo).performClick();
		StartApplication start = Robolectric.buildActivity(StartApplication.class, awaitStart(StartApplication.class))
				.setup().get();
		assertTrue(((TextView) start.findViewById(R.id.text_message_header_dimond)).getText().toString().contains("Ravi"));

		start.findViewById(R.id.btn_startapp).performClick();
		// Pressing start runs the sync in the background. The wait ends when the contacts dialog
		// is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", prefs.getString("status", ""));
		// A countdown view is visible while the dialog waits.
		assertEquals(View.VISIBLE, start.findViewById(R.id.circleCountDownView).getVisibility());
		Dialog contacts = ShadowDialog.getLatestDialog();
		contacts.findViewById(R.id.crop_lense_start_app_ok_buttion).performClick();
		Intent home = awaitStart(CropLenseHomePageActivity.class);
		assertTrue(start.isFinishing());

		// `count` opens its own read-only connection to the app's database file.
		assertEquals(1, count("select count(*) from tblGroups where GroupName=?", "Paddy growers"));
		assertEquals(1, count("select count(*) from tblReports where ReportComments=?", "Leaf blast on paddy"));
		assertEquals(1, count("select count(*) from tblUserDetails where UserId=?", other.getString("UserID")));
		// Both phone book contacts are stored with group id "0".
		assertEquals(2, count("select count(*) from CONTACTS_TABLE where CONTACT_GROUPID=?", "0"));
		// The expert groups the stand-in answers, for the report's recipient pickers.
		assertEquals(6, count("select count(*) from CONTACTS_TABLE where CONTACT_GROUPID>?", "0"));
		// The home intent must build into a working screen after the sync.
		assertNotNull(Robolectric.buildActivity(CropLenseHomePageActivity.class, home).setup().get());
		// Later launches go straight home.
		assertEquals(CropLenseHomePageActivity.class, StartApp.launch().getClass());
	}

	// ---------------------------------------------------------------- branches

	@Test
	public void splashResumesAtTheSavedStep() throws Exception
	{
		// Each saved WHICH_PAGE value paired with the screen a launch must resume at.
		String[][] routes = { { "LANGUAGE", SelectLanguage.class.getName() },
				{ "MOBILE_NO", NewHomeActivity.class.getName() }, { "VERIFICATION", VerificationActivity.class.getName() },
				{ "REGISTRATION", Registration.class.getName() }, { "START_APP", StartApplication.class.getName() } };
		for (String[] route : routes)
		{
			// `commit` writes synchronously, so the next launch reads the new value.
			prefs.edit().putString("WHICH_PAGE", route[0]).commit();
			// `route[0]` is the failure message, naming the step that went wrong.
			assertEquals(route[0], route[1], StartApp.launch().getClass().getName());
			// Launching must not change the saved step.
			assertEquals(route[0], prefs.getString("WHICH_PAGE", ""));
		}
	}

	@Test
	public void shortNumberAndWrongCodeAreRefused() throws Exception
	{
		NewHomeActivity screen = numberScreen();
		EditText number = (EditText) screen.findViewById(R.id.edt_mobile);
		// Both the empty field and a nine-digit number ("984801234", one short of `newMobile`'s
		// ten) must be refused.
		for (String refused : new String[] { "", "984801234" })
		{
			number.setText(refused);
			screen.findViewById(R.id.tvnext1).performClick();
			// Half a second of looper time lets the toast show before it is read.
			idleFor(500);
			assertEquals(app.getString(R.string.al_please_enter_mobile_number), toastText());
			// `startOf` also drains the queue, so each pass starts from an empty list of started
			// activities.
			assertNull(startOf(VerificationActivity.class));
		}

		number.setText(newMobile());
		screen.findViewById(R.id.tvnext1).performClick();
		VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class,
				awaitStart(VerificationActivity.class)).setup().get();
		EditText code = (EditText) verification.findViewById(R.id.edt_verifcationCode_ly);
		// The stored code with an "x" in front can never match, whatever digits the code holds.
		code.setText("x" + prefs.getString("VCode", ""));
		verification.findViewById(R.id.nextpr_ly_verification).performClick();
		assertEquals(app.getString(R.string.invalid_verification_code), code.getError().toString());
		assertNull(startOf(Registration.class));
	}

	@Test
	public void noDeviceIdIsLoggedAndTheNumberScreenStays() throws Exception
	{
		// Android 10 and later refuse the device id to the app.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission the device id cannot be read.
		shadowOf(phone).setReadPhoneStatePermission(false);
		NewHomeActivity number = numberScreen();
		((EditText) number.findViewById(R.id.edt_mobile)).setText(newMobile());
		number.findViewById(R.id.tvnext1).performClick();
		idleFor(500);
		assertNull(startOf(VerificationActivity.class));
		// `createLogFile` gives the log directory, and `cl_log4j` the file the app writes its
		// errors to.
		File log = new File(new FileGenarateHandler(app).createLogFile(), "cl_log4j");
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("ClassName:NewHomeActivity"));
		assertFalse(number.isFinishing());
		// The permission is put back for later tests that share this `TelephonyManager` shadow.
		shadowOf(phone).setReadPhoneStatePermission(true);
	}

	@Test
	public void userTypePickerClosedWithoutAResultIsIgnored() throws Exception
	{
		Registration screen = registrationScreen(newMobile());
		// The user type field opens its picker on touch-down, not on a click, so a raw
		// `ACTION_DOWN` event is sent.
		screen.findViewById(R.id.edt_usertype).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Offline, the picker closes without a result.
		shadowOf(screen).receiveResult(awaitStart(NewUserType_selection.class), Activity.RESULT_CANCELED, null);
		assertEquals("", ((EditText) screen.findViewById(R.id.edt_usertype)).getText().toString());
	}

	@Test
	public void scientistWithoutExpertGroupsIsRefused() throws Exception
	{
		Registration screen = registrationScreen(newMobile());
		pickUserType(screen, "Scientist");
		((EditText) screen.findViewById(R.id.edt_name)).setText("Ravi");
		screen.findViewById(R.id.nextpr_layout_regitwo).performClick();
		idleFor(500);
		// A Scientist with no expert group ticked gets this toast and stays on the screen.
		assertEquals(app.getString(R.string.plesae_select_gropup), toastText());
		assertNull(startOf(StartApplication.class));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void languageChangedLaterFromSettingsReturnsHome() throws Exception
	{
		setUpUser(register(newMobile()), "2");
		CropLenseHomePageActivity home = (CropLenseHomePageActivity) StartApp.launch();
		shadowOf(home).clickMenuItem(R.id.home_menu_settings);
		Activity settings = Robolectric.buildActivity(Settings.class, awaitStart(Settings.class)).setup().get();
		// From Settings, the language screen opens the same way as on first run.
		settings.findViewById(R.id.select_language).performClick();
		Activity language = Robolectric.buildActivity(SelectLanguage.class, awaitStart(SelectLanguage.class)).setup().get();
		ListView list = (ListView) language.findViewById(R.id.lvcountries);
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		// After a choice here, the number screen opens first, and it starts the splash screen in
		// turn.
		NewHomeActivity number = Robolectric.buildActivity(NewHomeActivity.class, awaitStart(NewHomeActivity.class))
				.setup().get();
		Intent splash = awaitStart(SplashScreen.class);
		Activity splashScreen = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
		// 1.2 seconds lets the splash screen's delayed start of the home screen run.
		idleFor(1200);
		assertEquals(CropLenseHomePageActivity.class.getName(), awaitStart(CropLenseHomePageActivity.class).getComponent()
				.getClassName());
		// The splash screen finishes without a result.
		assertTrue(splashScreen.isFinishing());
		// The splash screen's empty result goes back to the number screen, which must not undo the
		// language choice.
		shadowOf(number).receiveResult(splash, Activity.RESULT_CANCELED, null);
		assertEquals("te", prefs.getString("lang", ""));
	}

	// ---------------------------------------------------------------- the way there

	/** A fresh install: the launcher, then English, to the mobile number screen. */
	private NewHomeActivity numberScreen() throws Exception
	{
		// On a fresh install the launcher opens the language screen; row 0 is English.
		ListView list = (ListView) StartApp.launch().findViewById(R.id.lvcountries);
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
		return Robolectric.buildActivity(NewHomeActivity.class, awaitStart(NewHomeActivity.class)).setup().get();
	}

	private VerificationActivity verificationScreen(String mobile) throws Exception
	{
		NewHomeActivity screen = numberScreen();
		((EditText) screen.findViewById(R.id.edt_mobile)).setText(mobile);
		// Next registers the number and opens verification.
		screen.findViewById(R.id.tvnext1).performClick();
		return Robolectric.buildActivity(VerificationActivity.class, awaitStart(VerificationActivity.class)).setup().get();
	}

	/** Types the code the stand-in printed. */
	private Registration registrationScreen(String mobile) throws Exception
	{
		VerificationActivity screen = verificationScreen(mobile);
		((EditText) screen.findViewById(R.id.edt_verifcationCode_ly)).setText(printedCode(mobile, 0));
		screen.findViewById(R.id.nextpr_ly_verification).performClick();
		return Robolectric.buildActivity(Registration.class, awaitStart(Registration.class)).setup().get();
	}

	/** Touches the user type field and picks the named type in NewUserType_selection. */
	private void pickUserType(Registration screen, String name) throws Exception
	{
		// The touch is needed because the field opens its picker on touch-down.
		screen.findViewById(R.id.edt_usertype).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent request = awaitStart(NewUserType_selection.class);
		Activity picker = Robolectric.buildActivity(NewUserType_selection.class, request).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.lvcountries);
		// The picker fills its list in the background, so the search waits until an adapter is
		// set.
		waitFor(() -> list.getAdapter() != null);
		int at = -1;
		// The loop keeps the last match and leaves `at` at -1 if no row equals the name; the
		// assertion below catches a failed pick.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				at = i;
		list.performItemClick(null, at, 0);
		// The picker's result is forwarded by hand, as in the country pick.
		shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(name, ((EditText) screen.findViewById(R.id.edt_usertype)).getText().toString());
	}

	/** The prefs onboarding leaves behind for a registered user, as StartApplication finishes it. */
	private void setUpUser(JSONObject reply, String userType) throws Exception
	{
		// Writes the prefs a finished onboarding would leave. status "1" marks a registered user,
		// so the launcher goes straight to the home screen.
		prefs.edit().putString("UserID", reply.getString("UserID")).putString("Name", "Ravi").putString("Email", "")
				.putString("UserType", userType).putString("LANG_ID", "1").putString("status", "1").commit();
	}

	// ---------------------------------------------------------------- helpers

	private static String newMobile()
	{
		// Ten digits, "98480" plus a zero-padded counter from 30000. The first call gives
		// "9848030000" and the next "9848030001".
		return "98480" + String.format("%05d", 30000 + nextMobile++);
	}

	/** The n-th code the stand-in printed for the number, or null. */
	private static String printedCode(String mobile, int n)
	{
		String out;
		synchronized (printed)
		{
			// A snapshot taken under the lock, so a print still in progress cannot change the
			// bytes mid-copy.
			out = new String(printed.toByteArray(), StandardCharsets.UTF_8);
		}
		// Only lines naming this number match. Group 1 is the code, and the nth match (counting
		// from 0) is returned. n = 1 is the code after one resend.
		Matcher m = Pattern.compile("Verification code for " + mobile + " \\(user \\d+\\): (\\d+)").matcher(out);
		for (int i = 0; m.find(); i++)
			if (i == n)
				return m.group(1);
		return null;
	}

	/** POST api/Registration as the app does; the reply as JSON. */
	private static JSONObject register(String mobile) throws Exception
	{
		// A fixed IMEI, different from the phone's device id, so these registrations come from a
		// direct API call rather than the device.
		return new JSONObject(postApi("api/Registration", "Mobilenumber", mobile, "IMEI", "358240059999990"));
	}

	private static String postApi(String api, String... parts) throws Exception
	{
		MultipartEntity entity = new MultipartEntity();
		// `parts` alternates name and value; an odd count runs past the array end.
		for (int i = 0; i < parts.length; i += 2)
			entity.addPart(parts[i], new StringBody(parts[i + 1], StandardCharsets.UTF_8));
		// The same `WebService` the app uses, so these requests travel the app's own path to the
		// server.
		return WebService.getInstance().sendRequest(entity, Util.BASE_URL + api);
	}

	/** An SMS arriving as Android delivers it: SMS_RECEIVED with one 3GPP SMS-DELIVER PDU (UCS-2 text). */
	private void deliverSms(String from, String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The plus sign is dropped; the address field holds digits only.
		String digits = from.replace("+", "");
		pdu.write(0x00);
		pdu.write(0x04);
		// This length byte is the count of digits, not bytes: 12 for "919000000000".
		pdu.write(digits.length());
		pdu.write(0x91);
		// Digits are packed two per byte, low nibble first, and an odd count is padded with 0xF.
		// "91" becomes 9 | 1 << 4 = 0x19, so 12 digits make 6 bytes.
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write((digits.charAt(i) - '0') | ((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF) << 4));
		pdu.write(0x00);
		pdu.write(0x08);
		pdu.write(new byte[] { 0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00 }, 0, 7);
		// The body is UTF-16 big-endian, two bytes per character here, and the length byte before
		// it counts those bytes.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		// The format extra tells Android's parser which PDU layout to read.
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		// Lets the app's receiver run on the main looper before the test looks for the started
		// screen.
		idleFor(100);
	}

	private static String row(ListView list, int position, int textId)
	{
		// Passing null as the recycled view makes the adapter inflate a fresh row, so no layout is
		// needed.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private static String toastText()
	{
		// The app's toasts use a custom layout, so the text is read from its own view, not the
		// toast's message.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_view)).getText().toString();
	}

	private int count(String sql, String arg)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getApplicationInfo().dataDir + "/croplensea.sqlite", null,
				SQLiteDatabase.OPEN_READONLY);
		// The cursor is closed by try-with-resources before the finally block closes the
		// connection.
		try (Cursor c = db.rawQuery(sql, new String[] { arg }))
		{
			// A `count(*)` query returns one row even when nothing matches.
			c.moveToFirst();
			return c.getInt(0);
		}
		finally
		{
			db.close();
		}
	}

	/** The latest start of the activity among those started since the last look, or null. */
	private Intent startOf(Class<? extends Activity> screen)
	{
		Intent found = null, next;
		// Drains every start queued so far, not only matches, so a later call sees only starts
		// made after this one.
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
				found = next;
		return found;
	}

	private Intent awaitStart(Class<? extends Activity> screen) throws Exception
	{
		// A one-element array lets the lambda hand the found intent back out.
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = startOf(screen)) != null);
		return found[0];
	}

	/** Runs the main looper (its clock too) and background work until done holds; 20 s at most. */
	private static void waitFor(BooleanSupplier done) throws Exception
	{
		// 20 seconds of wall time at most, checked before each round.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advancing the looper clock 100 ms a round runs posted and delayed messages. The
			// short sleep gives background threads time to run.
			idleFor(100);
			Thread.sleep(10);
		}
	}

	private static void idleFor(long ms)
	{
		// Runs every message due within the next `ms` of the looper's clock and advances that
		// clock by as much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The phone's contacts, as the contacts provider serves them: name, number pairs. */
	public static class PhoneBook extends FakeProvider
	{
		/**
		 * A flat list: each name followed by its number. Tests set it before registering the
		 * provider.
		 */
		static String[] numbers = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			// Email lookups get no rows, so every contact has no email.
			if (uri.getPath().contains("email"))
				return cursor;
			for (int i = 0; i < numbers.length; i += 2)
			{
				// Contact ids are 1-based in pair order. With four entries, Lakshmi is "1" and
				// Ramu "2".
				String id = String.valueOf(i / 2 + 1);
				// A selection argument filters to the contact whose id equals the first argument.
				// With no arguments, every contact is returned.
				if (args != null && args.length > 0 && !args[0].equals(id))
					continue;
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++)
					row[c] = projection[c].equals("display_name") ? numbers[i]
							: projection[c].equals("data1") ? numbers[i + 1] : id;
				cursor.addRow(row);
			}
			return cursor;
		}
	}
}
