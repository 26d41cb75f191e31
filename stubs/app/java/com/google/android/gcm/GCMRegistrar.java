/*
 * Stand-in for com.google.android.gcm.GCMRegistrar of Google's deprecated GCM client library
 * (gcm.jar), which no package registry serves. GCM's own service is gone as well, so register and
 * unregister answer as it did: the answer comes as GCM's registration broadcast to the app, which
 * reaches GCMBroadcastReceiver and then the app's GCMIntentService (GCMBaseIntentService). The
 * registration id is kept in the app's own preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Google's library refuses a device without its services framework; this stand-in is that
	 * framework here, so every device can register.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * Throws IllegalStateException unless the manifest declares the package's C2D_MESSAGE
	 * permission and a receiver for both GCM intents.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		checkReceiver(context, INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		checkReceiver(context, INTENT_FROM_GCM_MESSAGE);
	}

	private static void checkReceiver(Context context, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent,
				PackageManager.GET_INTENT_FILTERS);
		if (receivers == null || receivers.isEmpty()) {
			throw new IllegalStateException("No receiver for action " + action);
		}
	}

	/**
	 * Asks GCM for a registration id for these senders. The answer, a new id, comes asynchronously
	 * to GCMIntentService.onRegistered.
	 */
	public static synchronized void register(Context context, String... senderIds) {
		Intent answer = answer(context);
		answer.putExtra(EXTRA_REGISTRATION_ID, "APA91b" + UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(answer);
	}

	/**
	 * Asks GCM to drop this app's registration; the answer comes to
	 * GCMIntentService.onUnregistered.
	 */
	public static void unregister(Context context) {
		setRegisteredOnServer(context, false);
		Intent answer = answer(context);
		answer.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(answer);
	}

	/** GCM's registration broadcast to this app, as its service sent it. */
	private static Intent answer(Context context) {
		Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		answer.setPackage(context.getPackageName());
		answer.addCategory(context.getPackageName());
		return answer;
	}

	/**
	 * Called when the context that registered goes away. The stand-in registers no receiver on that
	 * context (its answers reach the manifest's GCMBroadcastReceiver), so nothing is left to remove.
	 */
	public static synchronized void onDestroy(Context context) {
	}

	/**
	 * The stored registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/**
	 * Forgets the registration id and returns the one that was stored.
	 */
	static String clearRegistrationId(Context context) {
		String oldId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_ON_SERVER).commit();
		return oldId;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
