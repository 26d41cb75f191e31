/*
 * Runs the agent on the app's own screens with the app's Application class set, so the agent's
 * lifecycle hook comes from app start rather than from the harness. startScreen builds whatever
 * class the screen field holds, and show swaps screens by stopping the agent and starting it
 * again, since the harness's setup always runs first on the splash screen. The tests cover host
 * registration across pause and resume, finding and touching a list row through synthetic calls,
 * and recording a registration session and playing it back.
 */
package com.welvitro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.renrinex.croplense.CropLenseApplication;
import com.renrinex.croplense.NewHomeActivity;
import com.renrinex.croplense.R;
import com.renrinex.croplense.Registration;
import com.renrinex.croplense.SelectLanguage;
import com.renrinex.croplense.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent on the app's own screens, started by the app's Application class, through the stand-in host. */
@Config(application = CropLenseApplication.class, shadows = InjectingInputManager.class)
public class AgentAppScreensTest extends AgentHarness {

	/**
	 * Read by startScreen; it holds the splash screen when the harness's setup runs, before any
	 * test can change it.
	 */
	private Class<? extends Activity> screen = SplashScreen.class;

	@Override
	protected ActivityController<? extends Activity> startScreen() {
		return Robolectric.buildActivity(screen).setup();
	}

	/**
	 * stopAgent destroys the screen and clears the agent's bound flag, so startAgent can register
	 * again on the new screen.
	 */
	private void show(Class<? extends Activity> next) throws Exception {
		stopAgent();
		screen = next;
		startAgent();
	}

	@Test
	public void appStartRegistersWithHostAndPauseUnregisters() throws Exception {
		assertTrue("the Application class starts the agent", hookedByApplication);
		assertEquals("com.renrinex.croplense", host.getClientApplication());
		// Pausing ends the host registration; resuming brings it back only after the looper runs,
		// hence the polling.
		controller.pause();
		idle();
		assertFalse(host.isClientRegistered());
		controller.resume();
		idleUntil(() -> host.isClientRegistered());
	}

	@Test
	public void browsesSelectLanguageAndChoosesALanguage() throws Exception {
		show(SelectLanguage.class);
		// The user closes the language note first.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		String row = viewTag("language_adapter_list");
		assertEquals("English", attr(row, "text"));
		int rowText = Integer.parseInt(attr(row, "cacheID"));
		// The rectangle comes back as four numbers, left, top, right and bottom; its midpoint is
		// the point probed, so a rect of 0 100 200 140 gives x = 100, y = 120.
		String[] rect = text(call("GetViewScreenRect", rowText)).split(" ");
		int x = (Integer.parseInt(rect[0]) + Integer.parseInt(rect[2])) / 2, y = (Integer.parseInt(rect[1]) + Integer.parseInt(rect[3])) / 2;
		// The answer is a path of views from the root to the one at the point: the last entry must
		// be the row's text and the one before it its parent, whose group text is then read.
		List<String[]> path = results(call("GetObjectAtPoint", 0, "int:" + x, "int:" + y));
		assertEquals(String.valueOf(rowText), path.get(path.size() - 1)[1]);
		assertEquals("true", value(call("GetIsVisibleOnScreen", rowText)));
		assertEquals("true", value(call("HitTest", rowText, "int:2", "int:2")));
		assertEquals("true", value(call("SyntheticBasicExists", rowText)));
		assertEquals("English", text(call("GetGroupText", Integer.parseInt(path.get(path.size() - 2)[1]))));

		// Touching the row chooses English, and the screen moves on to NewHomeActivity.
		assertEquals("true", value(call("Touch", rowText, "int:0")));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(NewHomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void drivesRegistrationAndReplaysARecordedSession() throws Exception {
		show(Registration.class);
		EditText name = activity.findViewById(R.id.edt_name), mail = activity.findViewById(R.id.edt_mail);
		EditText userType = activity.findViewById(R.id.edt_usertype);
		invoke("setText_2", viewId("edt_name"), "java.lang.String:Ravi");
		assertEquals("Ravi", name.getText().toString());
		// The mail field gets focus before keys are sent to it.
		mail.requestFocus();
		assertEquals("true", value(call("SendKeysToView", viewId("edt_mail"), "java.lang.String:ravi")));
		assertEquals("ravi", mail.getText().toString());

		name.setText("");
		// Between start and stop, the touch on the name field, its new text and the touch on the
		// next button are recorded.
		host.sendRequest("START_RECORD");
		idle();
		assertEquals("true", value(call("Touch", viewId("edt_name"), "int:0")));
		name.setText("Asha");
		Thread.sleep(400);
		assertEquals("true", value(call("Touch", viewId("nextpr_layout_regitwo"), "int:0")));
		// Moving on with the user type left empty sets an error on that field, which the replay
		// must produce again.
		assertNotNull(userType.getError());
		host.sendRequest("STOP_RECORD");
		// The recorded session comes back as a script starting with "<SCRIPT>"; that prefix is
		// replaced by "RUN" to play it.
		String script = answer(5000);
		assertTrue(script, script.contains("UIelement=edt_name;EventTime="));
		assertTrue(script, script.contains("Current_value=Asha;"));
		assertTrue(script, script.contains("UIelement=nextpr_layout_regitwo;EventTime="));

		name.setText("");
		userType.setError(null);
		host.sendRequest("RUN" + script.substring("<SCRIPT>".length()));
		// Playback is done once the name field holds the recorded text and the user type error is
		// set again.
		idleUntil(() -> "Asha".equals(name.getText().toString()) && userType.getError() != null);
		host.sendRequest("STOP_PLAYBACK");
		idle();
	}
}
