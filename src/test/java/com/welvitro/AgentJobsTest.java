/*
 * Each test sends the agent requests through the AgentHarness helpers and checks the answers
 * against the activity's own views. The tests cover view attributes and scrolling a view into
 * sight, type reflection, calls on methods, fields and arrays, the date picker and system time,
 * and a session recorded from real taps and then played back. InjectingInputManager is installed
 * so that input the agent injects during playback reaches the app's windows on the main thread.
 */
package com.welvitro;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent's jobs that need views the app's screens lack (scroll box, date picker, ids-less nesting), through the stand-in host. */
@Config(shadows = InjectingInputManager.class)
public class AgentJobsTest extends AgentHarness {

	@Test
	public void treeCarriesViewPropertiesAndMakeVisibleScrollsAViewIn() throws Exception {
		String editTag = viewTag("edit_query");
		assertEquals("Hello", attr(editTag, "text"));
		assertEquals("Your name", attr(editTag, "hint"));
		assertEquals("true", attr(viewTag("checkbox"), "isChecked"));
		assertEquals("Group text", text(call("GetGroupText", viewId("buttonPanel"))));
		// The assertions show that "image" starts off screen. MakeVisible has to scroll the
		// ScrollView (scrollY above 0) before GetIsVisibleOnScreen turns true.
		int far = viewId("image");
		assertEquals("false", value(call("GetIsVisibleOnScreen", far)));
		assertEquals("true", value(call("MakeVisible", far)));
		assertTrue(((ScrollView) activity.findViewById(android.support.v7.appcompat.R.id.scrollView)).getScrollY() > 0);
		assertEquals("true", value(call("GetIsVisibleOnScreen", far)));
	}

	@Test
	public void describesTypes() throws Exception {
		// Arguments are passed as "type:value" strings. The answer lists superclasses from the
		// nearest one up, joined by "/".
		assertTrue(text(call("TypeHierarhy", 0, "java.lang.String:android.widget.EditText"))
				.startsWith("android.widget.TextView/android.view.View/java.lang.Object/"));
		String info = call("GetTypeInfo", 0, "java.lang.String:android.graphics.Point");
		assertTrue(info, info.contains("<field name=\"x\" type=\"int\""));
		assertTrue(info, info.contains("<method name=\"offset\""));
		assertEquals("true", value(call("CheckMemberExists", 0, "java.lang.String:android.widget.EditText", "java.lang.String:selectAll")));
		assertEquals("false", value(call("CheckMemberExists", 0, "java.lang.String:android.widget.EditText", "java.lang.String:noSuchMember")));
	}

	@Test
	public void invokesMethodsFieldsAndArrays() throws Exception {
		int edit = viewId("edit_query"), button = viewId("info");
		invoke("setText_2", edit, "java.lang.String:Bye");
		assertEquals("Bye", ((EditText) activity.findViewById(android.support.v7.appcompat.R.id.edit_query)).getText().toString());
		// getText answers with a handle number, not the text. That handle is parsed and used as
		// the target of the next invoke.
		assertEquals("Bye", text(invoke("toString", Integer.parseInt(value(invoke("getText", edit))))));

		assertEquals(String.valueOf(android.support.v7.appcompat.R.id.info), value(call("GetFields", button, "java.lang.String:mID")));
		int params = Integer.parseInt(value(invoke("getLayoutParams", button)));
		// params is a handle to the button's live LayoutParams. Writing width 77 through it
		// changes the object the view itself returns.
		assertEquals(String.valueOf(buttonViewParams().height), value(ask("DIRECT", "FIELD", "height", params)));
		assertEquals("77", value(ask("DIRECT", "FIELD", "width", params, "int:77")));
		assertEquals(77, buttonViewParams().width);
		assertEquals("5", value(ask("DIRECT", "FIELD", "mMinWidth", button, "int:5")));

		int array = Integer.parseInt(value(invoke("getDrawableState", button)));
		int length = Integer.parseInt(value(call("GetArrayLength", array)));
		assertEquals(length, results(call("GetArrayElements", array)).size());
		assertEquals("true", value(call("SetArrayElement", array, "int:0", "int:42")));
		assertEquals("42", value(call("GetArrayElements", array, "int:0")));
		// An index equal to the length, or an index given as long instead of int, makes the first
		// result "Exception" rather than a value.
		assertEquals("Exception", results(call("SetArrayElement", array, "int:" + length, "int:1")).get(0)[0]);
		assertEquals("Exception", results(call("SetArrayElement", array, "long:0", "int:1")).get(0)[0]);
		assertEquals("true", value(invoke("__DestroyDispatchObject", array)));
		// After __DestroyDispatchObject the array handle no longer resolves, so even
		// GetArrayLength fails.
		assertEquals("Exception", results(call("GetArrayLength", array)).get(0)[0]);
	}

	private android.view.ViewGroup.LayoutParams buttonViewParams() {
		return activity.findViewById(android.support.v7.appcompat.R.id.info).getLayoutParams();
	}

	@Test
	public void readsDatePickerDateAndSystemTime() throws Exception {
		List<String[]> date = results(call("GetCalendarDate", viewId("time"), "int:2", "int:0"));
		// The first three results carry the picker's day, month and year in that order.
		assertEquals("17 4 2020", date.get(0)[1] + " " + date.get(1)[1] + " " + date.get(2)[1]);
		// A zone keeping daylight saving time now: the local time counts its shift.
		TimeZone saved = TimeZone.getDefault(), zone = TimeZone.getTimeZone("Australia/Sydney");
		if (!zone.inDaylightTime(new java.util.Date()))
			zone = TimeZone.getTimeZone("Europe/Berlin");
		TimeZone.setDefault(zone);
		try {
			// The agent's answer must lie between the local time taken before the call and the
			// local time taken after it. For example, Berlin in summer adds 7,200,000 ms to the
			// UTC millis.
			long before = System.currentTimeMillis() + zone.getOffset(System.currentTimeMillis());
			long time = Long.parseLong(value(call("GetSystemTime", 0)));
			assertTrue(time >= before && time <= System.currentTimeMillis() + zone.getOffset(System.currentTimeMillis()));
		} finally {
			// Restoring the saved zone keeps the zone set here from leaking into later tests.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void recordsAndPlaysBackASession() throws Exception {
		EditText editView = activity.findViewById(android.support.v7.appcompat.R.id.edit_query);
		host.sendRequest("START_RECORD");
		// Idling lets the agent handle START_RECORD before the first tap arrives.
		idle();
		tap(editView);
		editView.setText("typed");
		Thread.sleep(400);
		tap(activity.findViewById(android.support.v7.appcompat.R.id.info));
		// This child and its child have no ids, so the script names the tapped view by its path
		// from buttonPanel, as in "buttonPanel.NO_ID.NO_ID".
		tap(((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.support.v7.appcompat.R.id.buttonPanel)).getChildAt(0)).getChildAt(0));
		host.sendRequest("STOP_RECORD");
		String script = answer(5000);
		assertTrue(script, script.startsWith("<SCRIPT>[touchBlock]"));
		assertTrue(script, script.contains("UIelement=edit_query;EventTime="));
		assertTrue(script, script.contains("Current_value=typed;"));
		assertTrue(script, script.contains("UIelement=info;EventTime="));
		assertTrue(script, script.contains("UIelement=buttonPanel.NO_ID.NO_ID;EventTime="));
		// Three taps were made, but only two are counted in clicks.
		assertEquals(2, clicks);

		editView.setText("");
		// The field and the counter are reset first, so idleUntil can only succeed once playback
		// has typed the text and clicked twice again.
		clicks = 0;
		// The recorded script is replayed without its "<SCRIPT>" marker, behind "RUN".
		host.sendRequest("RUN" + script.substring("<SCRIPT>".length()));
		idleUntil(() -> clicks == 2 && "typed".equals(editView.getText().toString()));
		host.sendRequest("STOP_PLAYBACK");
		idle();
	}

	/**
	 * Sends DOWN and then UP at the centre of the view's visible rect through the decor view. The
	 * main looper is advanced 100 ms after each event so the gesture is handled as a tap.
	 */
	private void tap(View view) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		View decor = activity.getWindow().getDecorView();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long now = android.os.SystemClock.uptimeMillis();
			decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
