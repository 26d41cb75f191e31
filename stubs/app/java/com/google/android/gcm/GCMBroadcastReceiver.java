/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver of Google's deprecated GCM client
 * library (gcm.jar), which no package registry serves. It takes the GCM intents (a message, or a
 * registration answer) and hands them to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
