package com.renrinex.croplense.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renrinex.croplense.Dashboard;
import com.renrinex.croplense.R;

/**
 * Fired by LenseService when the count of the user's own lenses changed: posts the new-lens
 * notification naming the sender (extra "from"). A tap opens Dashboard, which shows the "Mine"
 * list once LenseService has set the lens-received flag. Each new alert replaces the last one.
 */
public class ReceiverForNewLense extends BroadcastReceiver {

	private static final int NOTIFICATION = 123;
	private NotificationManager mNotificationManager;

	
	@Override
	public void onReceive(Context context, Intent broadCastintent) {
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String from = broadCastintent.getStringExtra("from");
		String title = context.getResources().getString(R.string.new_lense_alert_title);
		String message = context.getResources().getString(R.string.new_lense_alert_from, from == null ? "" : from);

		Intent intent = new Intent(context, Dashboard.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setTicker(title);
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION, builder.build());
	}

}
