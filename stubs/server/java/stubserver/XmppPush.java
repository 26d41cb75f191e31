/*
 * Part of the stand-in for the CropLens server (see CropLensStubServer): its push over XMPP. The app's
 * XmppManager logs in to the XMPP server as <UserID> with the user's verification code as password and
 * hands each message body on to NotificationReceiver. This side logs in as croplens (the XMPP server's
 * admin, see build/prosody.cfg.lua; it registers itself in-band the first time), keeps each user's
 * account's password at the code last issued (admin commands add-user / change-user-password), and sends
 * a notification as a message whose body is the {key, Data} packet while the user's session is online
 * (admin command user-stats). Settings: croplens.xmpp_host (also the XMPP domain, default localhost),
 * croplens.xmpp_port (5222), croplens.xmpp_server_password. Without an XMPP server every user is
 * offline: notifications wait for polling.
 */
package stubserver;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.commands.AdHocCommandManager;
import org.jivesoftware.smackx.commands.AdHocCommandNote;
import org.jivesoftware.smackx.commands.RemoteCommand;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

final class XmppPush {

	private static final String ADMIN = "http://jabber.org/protocol/admin#";
	/** One worker keeps account changes and pushes in the order they were made. */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xmpp-push");
		t.setDaemon(true);
		return t;
	});
	private static XMPPTCPConnection connection;
	private static boolean reported;

	private XmppPush() {
	}

	static String domain() {
		return System.getProperty("croplens.xmpp_host", "localhost");
	}

	/**
	 * Sets the password of the user's account to the new verification code, creating the account,
	 * before the code is handed out.
	 */
	static void account(int userId, String password) {
		Future<?> done = WORKER.submit(() -> {
			try {
				String jid = userId + "@" + domain();
				if (!command("add-user", "accountjid", jid, "password", password, "password-verify", password)) {
					command("change-user-password", "accountjid", jid, "password", password);
				}
			} catch (Exception e) {
				unavailable(e);
			}
		});
		try {
			done.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sends the notification packet to the user. */
	static void push(int userId, Object packet) {
		String body = Json.write(packet);
		WORKER.execute(() -> {
			try {
				XMPPTCPConnection c = connection();
				Message m = c.getStanzaFactory().buildMessageStanza().to(JidCreate.entityBareFrom(userId + "@" + domain()))
						.ofType(Message.Type.normal).setBody(body).build();
				c.sendStanza(m);
			} catch (Exception e) {
				unavailable(e);
			}
		});
	}

	static void stop() {
		WORKER.execute(() -> {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		});
	}

	private static void unavailable(Exception e) {
		if (!reported) {
			reported = true;
			System.out.println("XMPP push unavailable: " + e);
		}
	}

	/**
	 * Whether the user has an XMPP session online (admin command user-stats: its online resources);
	 * false for a user without an account, or without an XMPP server.
	 */
	static boolean online(int userId) {
		Future<Boolean> answer = WORKER.submit(() -> {
			try {
				DataForm stats = run("user-stats", "accountjid", userId + "@" + domain()).getForm();
				FormField resources = stats == null ? null : stats.getField("onlineresources");
				return resources != null && !String.join("", resources.getValuesAsString()).trim().isEmpty();
			} catch (Exception e) {
				unavailable(e);
				return false;
			}
		});
		try {
			return answer.get();
		} catch (InterruptedException | ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs an admin command with these fields. */
	private static RemoteCommand run(String node, String... fields) throws Exception {
		RemoteCommand cmd = AdHocCommandManager.getAddHocCommandsManager(connection())
				.getRemoteCommand(JidCreate.from(domain()), ADMIN + node);
		cmd.execute();
		FillableForm form = new FillableForm(cmd.getForm());
		for (int i = 0; i < fields.length; i += 2) {
			form.setAnswer(fields[i], fields[i + 1]);
		}
		cmd.complete(form);
		return cmd;
	}

	/** Runs an admin command with these fields; false when it completes with an error note. */
	private static boolean command(String node, String... fields) throws Exception {
		List<AdHocCommandNote> notes = run(node, fields).getNotes();
		for (AdHocCommandNote n : notes) {
			if (n.getType() == AdHocCommandNote.Type.error) {
				return false;
			}
		}
		return true;
	}

	private static XMPPTCPConnection connection() throws Exception {
		if (connection != null && connection.isAuthenticated()) {
			return connection;
		}
		String password = System.getProperty("croplens.xmpp_server_password", "croplens-stand-in");
		XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setXmppDomain(domain())
				.setHost(domain()).setPort(Integer.getInteger("croplens.xmpp_port", 5222))
				.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword("croplens", password).build();
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		c.connect();
		try {
			c.login();
		} catch (SASLErrorException e) {
			// The first run on this XMPP server: the account does not exist yet.
			c.disconnect();
			c.connect();
			AccountManager accounts = AccountManager.getInstance(c);
			accounts.sensitiveOperationOverInsecureConnection(true);
			accounts.createAccount(Localpart.from("croplens"), password);
			c.login();
		}
		connection = c;
		reported = false;
		return c;
	}
}
