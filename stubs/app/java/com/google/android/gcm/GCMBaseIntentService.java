/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService of Google's deprecated GCM client
 * library (gcm.jar), which no package registry serves. GCMBroadcastReceiver hands it the GCM
 * intents; it keeps the registration id (see GCMRegistrar) and calls the app's callbacks on its
 * worker thread.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	/** A message from the app's server arrived; its data is in the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Registering or unregistering failed; errorId is GCM's error code. */
	protected abstract void onError(Context context, String errorId);

	/** The device got a registration id, which the app server needs to send to it. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** The registration id was dropped. */
	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			onMessage(this, intent);
		}
	}

	private void handleRegistration(Intent intent) {
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(this, registrationId);
			onRegistered(this, registrationId);
		} else if (unregistered != null) {
			onUnregistered(this, GCMRegistrar.clearRegistrationId(this));
		} else {
			onError(this, error);
		}
	}
}
