package com.renrinex.croplense.pushxmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.stringprep.XmppStringprepException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The XMPP push channel. Logs in to the XMPP server as the app's user (UserID, with the
 * verification code VCode as password) and hands each pushed message on as NotificationReceiver's
 * SHOW_NOTIFICATION broadcast: the message body is the {key, Data} packet. Records XMPP_FAIL when
 * it can't connect and starts ReconnectionThread when the connection drops.
 * The server is named by the settings croplens.xmpp_host (also the XMPP domain; this machine by
 * default) and croplens.xmpp_port.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private static final String ACTION_SHOW_NOTIFICATION = "om.renrinex.croplense.pushxmpp.SHOW_NOTIFICATION";

	private Context context;
	private SharedPreferences appSharedPrefs;
	private XMPPTCPConnection objConnection;
	private PersistentConnectionListener objConnectionListener;
	private Handler objHandler;
	/** Connection work waiting for the worker thread, run one after another. */
	private List<Runnable> taskList;
	private TaskTracker objTaskTracker;
	private ExecutorService objWorker;
	private ReconnectionThread objReconnection;

	public XmppManager(Context context) {
		this.context = context;
		appSharedPrefs = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
		objHandler = new Handler(Looper.getMainLooper());
		taskList = Collections.synchronizedList(new ArrayList<Runnable>());
		objTaskTracker = new TaskTracker();
		objWorker = Executors.newSingleThreadExecutor();
		objConnectionListener = new PersistentConnectionListener();

		String host = System.getProperty("croplens.xmpp_host", "localhost");
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(host).setHost(host)
					.setPort(Integer.getInteger("croplens.xmpp_port", 5222))
					.setSecurityMode(SecurityMode.disabled)
					.setUsernameAndPassword(appSharedPrefs.getString("UserID", ""),
							appSharedPrefs.getString("VCode", ""))
					.build();
			objConnection = new XMPPTCPConnection(config);
		} catch (XmppStringprepException e) {
			throw new IllegalArgumentException(e);
		}
		objConnection.addConnectionListener(objConnectionListener);
		objConnection.addSyncStanzaListener(new NotificationPacketListener(), new StanzaFilter() {
			@Override
			public boolean accept(Stanza stanza) {
				return stanza instanceof Message && ((Message) stanza).getBody() != null;
			}
		});
	}

	public Context getContext() {
		return context;
	}

	public XMPPConnection getConnection() {
		return objConnection;
	}

	public List<Runnable> getTaskList() {
		return taskList;
	}

	public TaskTracker getTaskTracker() {
		return objTaskTracker;
	}

	public Handler getHandler() {
		return objHandler;
	}

	public PersistentConnectionListener getConnectionListener() {
		return objConnectionListener;
	}

	/** Connects and logs in on the worker thread. */
	public void connect() {
		addTask(new Runnable() {
			@Override
			public void run() {
				try {
					objConnection.connect();
					objConnection.login();
					Log.i(LOGTAG, "Logged in as " + objConnection.getUser());
					appSharedPrefs.edit().putBoolean("XMPP_FAIL", false).commit();
				} catch (Exception e) {
					Log.e(LOGTAG, "XMPP connection failed", e);
					appSharedPrefs.edit().putBoolean("XMPP_FAIL", true).commit();
					objConnection.disconnect();
				}
			}
		});
	}

	/** Ends the watchdog and the connection. */
	public void disconnect() {
		synchronized (this) {
			if (objReconnection != null) {
				objReconnection.interrupt();
				objReconnection = null;
			}
		}
		addTask(new Runnable() {
			@Override
			public void run() {
				objConnection.removeConnectionListener(objConnectionListener);
				objConnection.disconnect();
			}
		});
		objWorker.shutdown();
	}

	private void addTask(final Runnable task) {
		objTaskTracker.increase();
		taskList.add(task);
		objWorker.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next = null;
				synchronized (taskList) {
					if (!taskList.isEmpty()) {
						next = taskList.remove(0);
					}
				}
				if (next != null) {
					next.run();
					objTaskTracker.decrease();
				}
			}
		});
	}

	private synchronized void startReconnectionThread() {
		if (objReconnection == null || !objReconnection.isAlive()) {
			objReconnection = new ReconnectionThread(this, appSharedPrefs, context);
			objReconnection.setName("Xmpp Reconnection Thread");
			objReconnection.start();
		}
	}

	/** Counts the connection tasks queued and not yet done. */
	public class TaskTracker {

		private int count;

		public synchronized void setCount(int count) {
			this.count = count;
		}

		synchronized void increase() {
			count++;
		}

		synchronized void decrease() {
			if (count > 0) {
				count--;
			}
		}
	}

	/** Hands a pushed message on to NotificationReceiver. */
	private class NotificationPacketListener implements StanzaListener {

		@Override
		public void processStanza(Stanza stanza) {
			Message message = (Message) stanza;
			Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
			intent.setPackage(context.getPackageName());
			intent.putExtra("NOTIFICATION_ID", message.getStanzaId());
			intent.putExtra("NOTIFICATION_API_KEY", String.valueOf(message.getFrom()));
			intent.putExtra("NOTIFICATION_TITLE", message.getSubject());
			intent.putExtra("NOTIFICATION_MESSAGE", message.getBody());
			intent.putExtra("NOTIFICATION_URI", message.getBody());
			context.sendBroadcast(intent);
		}
	}

	/** Starts the watchdog when the connection drops; records the failure when it gives up. */
	public class PersistentConnectionListener implements ConnectionListener {

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.d(LOGTAG, "Connection dropped", e);
			startReconnectionThread();
		}

		/** The watchdog ended (interrupted) with the connection down. */
		public void reconnectionFailed(Exception e) {
			Log.d(LOGTAG, "Reconnection ended", e);
			appSharedPrefs.edit().putBoolean("XMPP_FAIL", true).commit();
		}
	}
}
