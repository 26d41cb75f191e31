/*
 * Handles GCM callbacks: a new registration id goes to RegisterDeviceWithGCM, and incoming
 * messages become status-bar notifications that open Dashboard. A message is shown only when the
 * "JSON_FLOTING_ENABLE" preference (default true) is set and UtilSystemServices.isAppisRunning
 * returns false; then a sound plays and startNotification splits the text on '|' for title and
 * body.
 */
package com.renrinex.croplense;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.renrinex.croplense.server.RegisterDeviceWithGCM;
import com.renrinex.croplense.utils.Util;
import com.renrinex.croplense.utils.UtilSystemServices;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	public static int notificationId = 0;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		
	}

	@Override
	protected void onError(Context context, String errorId) {
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		String message = intent.getExtras().getString("message");

		Log.d("GCM", "RECIEVED A MESSAGE");
		boolean floatcheck = context.getSharedPreferences("croplens", Context.MODE_PRIVATE).getBoolean("JSON_FLOTING_ENABLE",true);
		if (floatcheck){
			if(!UtilSystemServices.isAppisRunning(context))
			{
				Util.playsound(context);
				startNotification(context, message);
				Log.d("Sample Print message", "" + message);
			}
		}
		
	}

	@Override
	protected void onRegistered(Context context, String registrationid) {

		/***************************************************
		 * pass the GCM registration id to the server
		 ***************************************************/
		
		RegisterDeviceWithGCM.registerDevice(context,registrationid);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}
	/****************** To display messages as notifications *****************/

	protected void startNotification(Context context, String message) {

		

		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);
		// Field 0 is the title and ticker, field 2 the body, and field 1 is not shown. For "A|B|C"
		// the title is "A" and the text "C"; with under three fields, index 2 throws.
		String mesg = messageDetails(message)[0];
		
		Log.d("Data", mesg);
		Log.d("Data", messageDetails(message)[2]);
		notification.setContentTitle(mesg);
	
		notification.setContentText(messageDetails(message)[2]);
		notification.setTicker(messageDetails(message)[0]);
		
		notification.setSmallIcon(R.drawable.ic_launcher);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(Dashboard.class);

		Intent resultIntent = new Intent(context, Dashboard.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a tap opens
		// Dashboard on top of its parent stack.
		PendingIntent pIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// set content intent
		notification.setContentIntent(pIntent);
		NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 0 means each new notification replaces the previous one instead of
		// stacking.
		man.notify(0, notification.build());
		}

	private String [] messageDetails(String mesg) {
		
		// split takes a regex, so the pipe is escaped; trailing empty fields are dropped, e.g.
		// "A|B|" gives two elements.
		String param[] = mesg.split("\\|");
		Log.d("Length",""+param.length);
		return param;
	}

}
