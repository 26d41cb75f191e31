package com.renrinex.croplense.pushxmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The background service of the XMPP push channel. It owns the XmppManager, which connects while
 * the service lives; ReconnectionThread connects it again after a drop. Sticky, so the system starts
 * it again after it has ended the process.
 */
public class ServiceManager extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOGTAG, "onCreate()...");
		xmppManager = new XmppManager(this);
		xmppManager.connect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(LOGTAG, "onDestroy()...");
		xmppManager.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
