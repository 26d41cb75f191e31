/*
 * Sends the agent bad object commands on the harness's plain test screen and checks the kind of
 * error result each one gets. It also drives single parts of the agent directly on edge input: the
 * host connection manager across early destroy and stop, focus tracking between two activities,
 * popup wrapping, the text listener's stop, empty recording and playback state, anchor paths in an
 * element tree, the file reader, the version prefix check, and the TCP sender writing a UTF-16
 * answer to a socket.
 */
package com.welvitro;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvitro.EventInterceptor.EditTextListener;
import com.welvitro.EventInterceptor.UIWatcher;
import com.welvitro.EventInterceptor.ViewPatcher;
import com.welvitro.EventInterceptor.WindowInspector;
import com.welvitro.Events.TextChangedEvent;
import com.welvitro.Events.TouchAggregator;
import com.welvitro.ipc.ObjectCMDParser;
import com.welvitro.ipc.ServiceConnectionManager;
import com.welvitro.playing.TextChangeTask;
import com.welvitro.playing.UserScriptPlayer;
import com.welvitro.playing.v2.String2ClassConverter;
import com.welvitro.playing.v2.objects.ObjectTaskBuilder;
import com.welvitro.tcpMessaging.HostRequestResolver;
import com.welvitro.tcpMessaging.MessageSender;
import com.welvitro.utils.AsyncStringFileReader;
import com.welvitro.viewierarhy.ElementsTree;
import com.welvitro.viewierarhy.UIElementByViewFinder;
import com.welvitro.viewierarhy.UIElementEnumerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The agent's answers to bad requests, its TCP sender, and its parts on edge input (host connection, popups, finders). */
public class AgentBranchesTest extends AgentHarness {

	@Test
	public void unknownObjectAnswersNullPointer() throws Exception {
		// No GetChilds browse produced the target id 12345, so the agent answers with an Exception
		// result rather than calling anything.
		List<String[]> res = results(invoke("getText", 12345));
		assertEquals("Exception", res.get(0)[0]);
		assertEquals("Null Pointer", res.get(0)[1]);
	}

	@Test
	public void wrongParameterCountOrTypeIsRefused() throws Exception {
		int edit = viewId("edit_query");
		// Both calls carry the wrong number of parameters: setText_2 gets none, and the field
		// write gets two values.
		assertEquals("InvalidParamCount", results(invoke("setText_2", edit)).get(0)[0]);
		assertEquals("InvalidParamCount", results(ask("DIRECT", "FIELD", "mMinWidth", edit, "int:1", "int:2")).get(0)[0]);
		// A bad first argument is refused before the call (Integer.compareTo(Integer) with "abc").
		invoke("setTag", edit, "int:5");
		// getTag answers the cache id of the boxed Integer 5, so the next calls run on that
		// Integer; comparing 5 with 4 gives "1".
		int tag = Integer.parseInt(value(invoke("getTag", edit)));
		assertEquals("1", value(invoke("compareTo", tag, "int:4")));
		List<String[]> res = results(invoke("compareTo", tag, "java.lang.String:abc"));
		assertEquals("TypeMismatch", res.get(0)[0]);
		// The value is 0, the order of the single refused parameter.
		assertEquals("0", res.get(0)[1]);
		// An argument of a type no conversion makes is refused too, not passed on as null.
		assertEquals("TypeMismatch", results(invoke("setLayoutParams", edit, "java.lang.String:abc")).get(0)[0]);
	}

	@Test
	public void missingMemberAnswersMemberNotFound() throws Exception {
		int edit = viewId("edit_query");
		// Each route to a member gets the same answer: a direct method, the synthetic GetFields, a
		// direct field and CheckMemberExists on an unknown type.
		assertEquals("MemberNotFound", results(invoke("noSuchMethod", edit)).get(0)[0]);
		assertEquals("MemberNotFound", results(call("GetFields", edit, "java.lang.String:noSuchField")).get(0)[0]);
		assertEquals("MemberNotFound", results(ask("DIRECT", "FIELD", "noSuchField", edit)).get(0)[0]);
		assertEquals("MemberNotFound", results(call("CheckMemberExists", 0, "java.lang.String:no.such.Type",
				"java.lang.String:x")).get(0)[0]);
	}

	@Test
	public void hostConnectionEndsOnceAndBindsAgainAfterStop() throws Exception {
		// A manager of its own, driven by hand through the activity callbacks.
		ServiceConnectionManager manager = new ServiceConnectionManager(new HostRequestResolver());
		manager.activityResumed(activity);
		manager.activityDestroyed(activity); // before the connection arrives
		idle();
		// A second resume must still register, so the early destroy leaves the manager able to
		// bind.
		manager.activityResumed(activity);
		idleUntil(() -> host.isClientRegistered());
		// After stop, the client unregisters, and the next resume binds again.
		manager.stop();
		idleUntil(() -> !host.isClientRegistered());
		manager.activityResumed(activity);
		idleUntil(() -> host.isClientRegistered());
		manager.activityDestroyed(activity);
		idle();
	}

	@Test
	public void focusOfTheActivityHookedLastCountsAfterTheFirstPauses() throws Exception {
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		controller.pause();
		// While the first activity is paused, the second one's focus makes it the current
		// activity.
		second.windowFocusChanged(true);
		assertSame(second.get(), UIWatcher.getCurrentActivity());
		second.pause().stop().destroy();
		// With the second activity gone, resuming the first registers with the host again.
		controller.resume();
		idleUntil(() -> host.isClientRegistered());
	}

	@Test
	public void popupsAreWrappedInTheirContentOrLeftAsTheyAre() throws Exception {
		WindowInspector inspector = new WindowInspector();
		inspector.onCurrentActivityChange(activity);
		Dialog dialog = new Dialog(activity);
		TextView text = new TextView(activity);
		dialog.setContentView(text);
		dialog.show();
		idle();
		// A dialog's content is wrapped in an interceptor view placed inside android.R.id.content.
		inspector.onPopupShown();
		assertTrue(ViewPatcher.isInterceptorView((View) text.getParent()));
		assertEquals(android.R.id.content, ((View) text.getParent().getParent()).getId());
		dialog.dismiss();
		inspector.onPopupClosed();
		PopupWindow popup = new PopupWindow(new TextView(activity), 100, 100);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		idle();
		inspector.onPopupShown();
		// A PopupWindow's content stays the first child of its own parent, so it is left
		// unwrapped.
		assertSame(popup.getContentView(), ((ViewGroup) popup.getContentView().getParent()).getChildAt(0));
		popup.dismiss();
	}

	@Test
	public void textListenerStopsWhileNoEditorIsFocused() throws Exception {
		// No editor has focus here, so stop must return within 3 seconds; the thread is a daemon
		// so a hang cannot hold up the JVM.
		EditTextListener listener = new EditTextListener();
		Thread.sleep(100);
		Thread stopper = new Thread(listener::stop);
		stopper.setDaemon(true);
		stopper.start();
		stopper.join(3000);
		assertFalse(stopper.isAlive());
	}

	@Test
	public void emptyRecordingAndPlaybackStateIsSkipped() throws Exception {
		// An ACTION_UP with no prior down and a null argument must be skipped without throwing.
		new TouchAggregator().addEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0), null, "Activity");
		new TextChangeTask(new TextChangedEvent(), new UserScriptPlayer()).run();
		ElementsTree cleared = new ElementsTree();
		cleared.BuildTreeOf((ViewGroup) activity.getWindow().getDecorView(), 0, UIElementEnumerator.EnumerateMode.ALL_VIEWS);
		cleared.clearTree();
		// A tree that was built and then cleared matches no element, so the finder returns null.
		assertNull(new UIElementByViewFinder().findUiElement(activity.getWindow().getDecorView(), cleared));
	}

	@Test
	public void anchorPathsAndTypeNamesResolve() throws Exception {
		LinearLayout panel = new LinearLayout(activity);
		panel.setId(android.support.v7.appcompat.R.id.buttonPanel);
		FrameLayout labelled = new FrameLayout(activity);
		labelled.setId(android.R.id.text1);
		labelled.addView(new View(activity));
		// panel has two children: labelled, with id text1 and an id-less child, and plain, with no
		// id.
		View plain = new View(activity);
		panel.addView(labelled);
		panel.addView(plain);
		FrameLayout window = new FrameLayout(activity);
		window.addView(panel);
		ElementsTree tree = new ElementsTree(); // its root: the window's only child, panel
		tree.BuildTreeOf(window, 0, UIElementEnumerator.EnumerateMode.ALL_VIEWS);
		assertSame(panel, tree.findElementByAnchor("buttonPanel").getView());
		// "buttonPanel.NO_ID" picks panel's id-less direct child, plain, not labelled's inner
		// view.
		assertSame(plain, tree.findElementByAnchor("buttonPanel.NO_ID").getView());
		// A primitive type name maps to its primitive class, not to a boxed one.
		assertEquals(char.class, String2ClassConverter.classFromString("char"));
	}

	@Test
	public void fileReaderReadsTheNamedFile() throws Exception {
		// The file is written with a CRLF line break, and the content read back has a bare "\n".
		Files.write(new File(Environment.getExternalStorageDirectory(), "steps.txt").toPath(), "a\r\nb".getBytes("UTF-8"));
		AsyncStringFileReader reader = new AsyncStringFileReader();
		reader.Read("steps.txt");
		idleUntil(() -> "a\nb".equals(reader.getContent()));
	}

	@Test
	public void wrongVersionPrefixAnswersIncorrectVersion() throws Exception {
		// A request whose version prefix is 2 is refused, and the answer names version 1.
		host.sendText("2:START_RECORD");
		assertEquals("<INCORRECT_VERSION>1", answer(5000));
	}

	@Test
	public void messageSenderSendsAnswersToTcpPeer() throws Exception {
		// The static DEST_ADRESS must hold this property's address, checked through reflection.
		System.setProperty("welvitro.host.address", "127.0.0.1");
		Field address = MessageSender.class.getDeclaredField("DEST_ADRESS");
		address.setAccessible(true);
		assertEquals("127.0.0.1", address.get(null));
		// Port 0 takes any free port on loopback; the timeout makes accept fail rather than hang
		// if the sender never connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			MessageSender sender = new MessageSender(server.getLocalPort());
			sender.setMessageReciever(new HostRequestResolver());
			Thread senderThread = new Thread(sender);
			senderThread.start();
			try (Socket peer = server.accept()) {
				// The TypeHierarhy answer for Button starts with android.widget.TextView, the
				// entries joined by "/".
				new ObjectTaskBuilder(sender).createTask(new ObjectCMDParser().Parse("<command invokeType=\"SYNTHETIC\""
						+ " memberType=\"METHOD\" name=\"TypeHierarhy\"><params><p order=\"0\" type=\"java.lang.String\""
						+ " value=\"android.widget.Button\"/></params></command>")).run();
				// The read loop below ends only at end of stream, so the sender is stopped and
				// joined first.
				sender.stop();
				senderThread.join(5000);
				peer.setSoTimeout(5000);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = peer.getInputStream();
				for (int b; (b = in.read()) != -1;)
					bytes.write(b);
				// The answer bytes are decoded as UTF-16 before the prefix is checked.
				String got = new String(bytes.toByteArray(), "UTF-16");
				assertTrue(got, got.startsWith("<OBJ_ANSWER><0><results><res order=\"0\" type=\"[C\" value=\"android.widget.TextView/"));
			}
		}
	}
}
