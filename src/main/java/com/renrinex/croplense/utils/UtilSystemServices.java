package com.renrinex.croplense.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.renrinex.croplense.serialization.MyGroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers over the phone's own services: its number, its contacts and whether this app is
 * the one in front.
 */
public class UtilSystemServices {

	/**
	 * The SIM's line 1 number, normalised like every other number the app stores. It gives "" when
	 * the SIM does not expose it or the phone state may not be read.
	 */
	public static String getCurrentPhoneNumber(Context ctx) {
		String number = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			number = telephonyManager.getLine1Number();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return Util.formatMobileNumber(number, ctx);
	}

	/**
	 * The phone's contacts that have a number, one row per distinct number, sorted by name. Each
	 * row has its number normalised and group id 0, which marks a phone contact in CONTACTS_TABLE.
	 */
	public static ArrayList<MyGroupModel> fetchContacts(Context ctx) {
		ArrayList<MyGroupModel> contacts = new ArrayList<MyGroupModel>();
		ArrayList<String> numbers = new ArrayList<String>();
		ContentResolver contentResolver = ctx.getContentResolver();
		Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, null);
		if (phones == null) {
			return contacts;
		}
		try {
			while (phones.moveToNext()) {
				String name = phones.getString(0);
				String number = phones.getString(1);
				if (!numbers.contains(number)) {
					numbers.add(number);
					MyGroupModel model = new MyGroupModel();
					model.setName(name == null ? "" + number : name);
					model.setNumber(Util.formatMobileNumber(number, ctx));
					model.setGropid(0);
					contacts.add(model);
				}
			}
		} finally {
			phones.close();
		}
		Collections.sort(contacts, new Comparator<MyGroupModel>() {
			@Override
			public int compare(MyGroupModel lhs, MyGroupModel rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		return contacts;
	}

	/**
	 * True while this app's process is in the foreground, i.e. the user has one of its screens open.
	 */
	public static boolean isAppisRunning(Context ctx) {
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = ctx.getPackageName();
		for (RunningAppProcessInfo process : processes) {
			if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
