package com.welvitro;

import com.welvitro.ipc.ObjectCMDParser;
import com.welvitro.playing.v2.objects.ObjectTaskBuilder;
import com.welvitro.tcpMessaging.HostRequestResolver;
import com.welvitro.tcpMessaging.MessageSender;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The agent's answers to bad requests, and its TCP sender. */
public class AgentBranchesTest extends AgentHarness {

	@Test
	public void unknownObjectAnswersNullPointer() throws Exception {
		List<String[]> res = results(invoke("getText", 12345));
		assertEquals("Exception", res.get(0)[0]);
		assertEquals("Null Pointer", res.get(0)[1]);
	}

	@Test
	public void wrongParameterCountOrTypeIsRefused() throws Exception {
		int edit = viewId("edit_query");
		assertEquals("InvalidParamCount", results(invoke("setText_2", edit)).get(0)[0]);
		assertEquals("InvalidParamCount", results(ask("DIRECT", "FIELD", "mMinWidth", edit, "int:1", "int:2")).get(0)[0]);
		// A bad first argument is refused before the call (Integer.compareTo(Integer) with "abc").
		invoke("setTag", edit, "int:5");
		int tag = Integer.parseInt(value(invoke("getTag", edit)));
		assertEquals("1", value(invoke("compareTo", tag, "int:4")));
		List<String[]> res = results(invoke("compareTo", tag, "java.lang.String:abc"));
		assertEquals("TypeMismatch", res.get(0)[0]);
		assertEquals("0", res.get(0)[1]);
	}

	@Test
	public void missingMemberAnswersMemberNotFound() throws Exception {
		int edit = viewId("edit_query");
		assertEquals("MemberNotFound", results(invoke("noSuchMethod", edit)).get(0)[0]);
		assertEquals("MemberNotFound", results(call("GetFields", edit, "java.lang.String:noSuchField")).get(0)[0]);
		assertEquals("MemberNotFound", results(ask("DIRECT", "FIELD", "noSuchField", edit)).get(0)[0]);
		assertEquals("MemberNotFound", results(call("CheckMemberExists", 0, "java.lang.String:no.such.Type",
				"java.lang.String:x")).get(0)[0]);
	}

	@Test
	public void wrongVersionPrefixAnswersIncorrectVersion() throws Exception {
		host.sendText("2:START_RECORD");
		assertEquals("<INCORRECT_VERSION>1", answer(5000));
	}

	@Test
	public void messageSenderSendsAnswersToTcpPeer() throws Exception {
		System.setProperty("welvitro.host.address", "127.0.0.1");
		Field address = MessageSender.class.getDeclaredField("DEST_ADRESS");
		address.setAccessible(true);
		assertEquals("127.0.0.1", address.get(null));
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(5000);
			MessageSender sender = new MessageSender(server.getLocalPort());
			sender.setMessageReciever(new HostRequestResolver());
			Thread senderThread = new Thread(sender);
			senderThread.start();
			try (Socket peer = server.accept()) {
				new ObjectTaskBuilder(sender).createTask(new ObjectCMDParser().Parse("<command invokeType=\"SYNTHETIC\""
						+ " memberType=\"METHOD\" name=\"TypeHierarhy\"><params><p order=\"0\" type=\"java.lang.String\""
						+ " value=\"android.widget.Button\"/></params></command>")).run();
				sender.stop();
				senderThread.join(5000);
				peer.setSoTimeout(5000);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				InputStream in = peer.getInputStream();
				for (int b; (b = in.read()) != -1;)
					bytes.write(b);
				String got = new String(bytes.toByteArray(), "UTF-16");
				assertTrue(got, got.startsWith("<OBJ_ANSWER><0><results><res order=\"0\" type=\"[C\" value=\"android.widget.TextView/"));
			}
		}
	}
}
