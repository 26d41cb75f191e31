package com.welvitro;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.appcompat.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrinex.croplense.TestSupport;
import com.welvitro.androidagent.service.ControllerService;
import com.welvitro.androidagent.service.HostServiceBinder;
import com.welvitro.uibinder.ActivityLivecycleCallbacks;
import com.welvitro.uibinder.Binder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the agent on a screen with the stand-in host bound, and talks to it the way the host does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentHarness {

	protected ControllerService host;
	protected ActivityController<? extends Activity> controller;
	protected Activity activity;
	protected int clicks;

	@Before
	public void startAgent() throws Exception {
		TestSupport.closeAppDatabase();
		Application app = RuntimeEnvironment.getApplication();
		host = HostServiceBinder.bind(app);
		hookedByApplication = hasAgentCallbacks(app);
		if (!hookedByApplication)
			Binder.Initialize(app);
		controller = startScreen();
		activity = controller.get();
		controller.windowFocusChanged(true);
		idleUntil(() -> host.isClientRegistered());
	}

	@After
	public void stopAgent() throws Exception {
		controller.pause().stop().destroy();
		idle();
		// Binder registers once per process, but each test has a new Application to register with.
		Field bound = Binder.class.getDeclaredField("mIsBinded");
		bound.setAccessible(true);
		bound.setBoolean(null, false);
	}

	/** Whether the agent's lifecycle callbacks are registered with app (the app's own start did it). */
	protected boolean hookedByApplication;

	private static boolean hasAgentCallbacks(Application app) throws Exception {
		Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
		callbacks.setAccessible(true);
		for (Object callback : ((List<?>) callbacks.get(app)).toArray())
			if (callback instanceof ActivityLivecycleCallbacks)
				return true;
		return false;
	}

	/** Builds and shows the screen the test works on: by default a plain Activity with screen(). */
	protected ActivityController<? extends Activity> startScreen() {
		ActivityController<Activity> plain = Robolectric.buildActivity(Activity.class).create();
		plain.get().setContentView(screen(plain.get()));
		return plain.start().postCreate(null).resume().visible();
	}

	/** The test screen: editor, label, check box, button, a group with one clickable text and no ids below it, a date picker, a scroll box. */
	private View screen(Activity activity) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		EditText edit = new EditText(activity);
		edit.setId(R.id.edit_query);
		edit.setText("Hello");
		edit.setHint("Your name");
		root.addView(edit);
		TextView title = new TextView(activity);
		title.setId(R.id.title);
		title.setText("Title");
		root.addView(title);
		CheckBox check = new CheckBox(activity);
		check.setId(R.id.checkbox);
		check.setChecked(true);
		root.addView(check);
		Button button = new Button(activity);
		button.setId(R.id.info);
		button.setText("Go");
		button.setOnClickListener(v -> clicks++);
		root.addView(button);
		LinearLayout group = new LinearLayout(activity);
		group.setId(R.id.buttonPanel);
		LinearLayout inner = new LinearLayout(activity);
		TextView groupText = new TextView(activity);
		groupText.setText("Group text");
		groupText.setOnClickListener(v -> clicks++);
		inner.addView(groupText);
		group.addView(inner);
		root.addView(group);
		DatePicker picker = new DatePicker(activity);
		picker.setId(R.id.time);
		picker.updateDate(2020, 4, 17);
		root.addView(picker, new LinearLayout.LayoutParams(300, 40));
		ScrollView scroll = new ScrollView(activity);
		scroll.setId(R.id.scrollView);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(new View(activity), new LinearLayout.LayoutParams(100, 3000));
		TextView far = new TextView(activity);
		far.setId(R.id.image);
		far.setText("Far away");
		column.addView(far);
		scroll.addView(column);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		return root;
	}

	protected interface Check {
		boolean ok() throws Exception;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (where requests and UI work of the agent run) until check holds. */
	protected static void idleUntil(Check check) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (check.ok()) return;
			Thread.sleep(5);
		}
		fail("timed out");
	}

	/** Next answer of the agent, or null when none comes within ms. */
	protected String answer(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			idle();
			String answer = host.pollAnswer();
			if (answer != null) return answer;
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Sends an object command and returns its answer body (after "<OBJ_ANSWER><target>"). */
	protected String ask(String invokeType, String memberType, String name, int target, String... params) throws Exception {
		StringBuilder cmd = new StringBuilder("<OBJECT_ACTION><command invokeType=\"" + invokeType + "\" memberType=\""
				+ memberType + "\" name=\"" + name + "\"><target object_uid=\"" + target + "\"/><params>");
		for (int i = 0; i < params.length; i++) {
			String[] typeValue = params[i].split(":", 2);
			cmd.append("<p order=\"" + i + "\" type=\"" + typeValue[0] + "\" value=\"" + typeValue[1] + "\"/>");
		}
		host.sendRequest(cmd.append("</params></command>").toString());
		String answer = answer(10000);
		assertNotNull("no answer to " + name, answer);
		String prefix = "<OBJ_ANSWER><" + target + ">";
		assertTrue(answer, answer.startsWith(prefix));
		return answer.substring(prefix.length());
	}

	protected String call(String name, int target, String... params) throws Exception {
		return ask("SYNTHETIC", "METHOD", name, target, params);
	}

	protected String invoke(String name, int target, String... params) throws Exception {
		return ask("DIRECT", "METHOD", name, target, params);
	}

	/** The results of an answer body, each as {type, value, isSuccess}. */
	protected static List<String[]> results(String body) {
		List<String[]> list = new ArrayList<String[]>();
		Matcher m = Pattern.compile("<res [^>]*?/?>").matcher(body);
		while (m.find())
			list.add(new String[] { attr(m.group(), "type"), attr(m.group(), "value"), attr(m.group(), "isSuccess") });
		return list;
	}

	/** Value of the only (or first) result, failing if it was not a success. */
	protected static String value(String body) {
		List<String[]> res = results(body);
		assertTrue(body, res.size() > 0 && "true".equals(res.get(0)[2]));
		return res.get(0)[1];
	}

	protected static String attr(String tag, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	/** A char[] result as it is sent, or a string result (sent as a cache id) read through toCharArray. */
	protected String text(String body) throws Exception {
		String result = value(body);
		return "[C".equals(results(body).get(0)[0]) ? result : text(invoke("toCharArray", Integer.parseInt(result)));
	}

	protected int viewId(String shortId) throws Exception {
		return Integer.parseInt(attr(viewTag(shortId), "cacheID"));
	}

	/** The <view> tag of the view with the given short id, browsing from the window roots with GetChilds. */
	protected String viewTag(String shortId) throws Exception {
		List<String> pending = new ArrayList<String>();
		pending.add("-1");
		while (!pending.isEmpty()) {
			String body = call("GetChilds", Integer.parseInt(pending.remove(0)), "int:0");
			Matcher m = Pattern.compile("<view [^>]*>").matcher(body);
			while (m.find()) {
				if (shortId.equals(attr(m.group(), "shortID")))
					return m.group();
				pending.add(attr(m.group(), "cacheID"));
			}
		}
		fail("no view " + shortId);
		return null;
	}
}
