/*
 * Runs a background loop. While a network is active but the XMPP connection is down, it clears the
 * manager's pending tasks, reconnects and restarts ServiceManager, then sleeps with a growing
 * delay.
 */
package com.renrinex.croplense.pushxmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.Calendar;

public class ReconnectionThread extends Thread {

	private static final String LOGTAG = LogUtil
			.makeLogTag(ReconnectionThread.class);

	private final XmppManager xmppManager;
	private int waiting;
	SharedPreferences appSharedPreferences;
	Calendar calendar;
	AlarmManager alarmManager;
	PendingIntent pendingIntent;
	Context ctx;

	ReconnectionThread(XmppManager xmppManager,
			SharedPreferences appSharedPreferences, Context ctx) {
		this.xmppManager = xmppManager;
		this.waiting = 0;
		this.appSharedPreferences = appSharedPreferences;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				Log.d(LOGTAG, "Trying to reconnect in " + waiting() + " seconds");
				if (isNetworkConnected(xmppManager.getContext())) {
					if (!xmppManager.getConnection().isConnected()) {
						// Resetting here means this pass sleeps 10 seconds and leaves the counter
						// at 2.
						waiting = 0;
						xmppManager.getTaskList().clear();
						xmppManager.getTaskTracker().setCount(0);
						xmppManager.connect();
						xmppManager.getContext().startService(
								new Intent(xmppManager.getContext(),
										ServiceManager.class));
						waiting++;
					}

				}
				Thread.sleep(waiting() * 1000L);
				waiting++;
			}
		} catch (final InterruptedException e) {
			xmppManager.getHandler().post(new Runnable() {
				@Override
				public void run() {
					xmppManager.getConnectionListener().reconnectionFailed(e);
				}
			});
		}
	}

	/**
	 * Maps the pass counter to seconds: 0–7 gives 10, 8–13 gives 60, 14–20 gives 300, and above 20
	 * gives 600; for example, counter 9 sleeps one minute.
	 */
	private int waiting() {
		if (waiting > 20) {
			return 600;
		}
		if (waiting > 13) {
			return 300;
		}
		if (waiting > 7) {
			return 60;
		}
		return 10;
	}

	private boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any active network counts, whether or not it reports being connected.
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		}
		return false;
	}
}
