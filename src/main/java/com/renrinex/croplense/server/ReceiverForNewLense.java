package com.renrinex.croplense.server;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A broadcast receiver whose onReceive takes no action on any intent.
 */
public class ReceiverForNewLense extends BroadcastReceiver {

	private static final int NOTIFICATION = 123;
	private NotificationManager mNotificationManager;

	
	@Override
	public void onReceive(Context context, Intent broadCastintent) {

	}

}
