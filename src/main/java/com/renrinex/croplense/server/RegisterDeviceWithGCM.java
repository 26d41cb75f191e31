package com.renrinex.croplense.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrinex.croplense.R;
import com.renrinex.croplense.async.OnCompleteListener;
import com.renrinex.croplense.async.RegistrationDeviceAsyncHandler;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class RegisterDeviceWithGCM {
	/**
	 * These are static so the shared listener can register again with the same context and ID.
	 */
	static Context contex;
	static String strRegID;
	/** Registrations sent again in a row after a failure; three at most, then it waits for the next call. */
	static int retries;

	public static void registerDevice(Context activity, String strRegID_) {

		try {
			RegistrationDeviceAsyncHandler registerDeviceAsync = null;
			contex = activity;
			strRegID = strRegID_;
			SharedPreferences appSharedPrefs = activity
					.getSharedPreferences("croplens", Context.MODE_PRIVATE);
			MultipartEntity entity = new MultipartEntity();
			// When no mobile number is stored, "0" is sent.
			entity.addPart("Mobilenumber", new StringBody(appSharedPrefs
					.getString("Mobilenumber", "0")));
			entity.addPart("IMEI", new StringBody(Util.getDeviceIMEI(activity)));
			entity.addPart("GCMRegistrationID", new StringBody(strRegID_));

			registerDeviceAsync = new RegistrationDeviceAsyncHandler(activity,
					registrationListener, entity, Util.URL_POST_REGISTRATIONID);
			registerDeviceAsync.execute();

		} catch (Exception e) {

		}
	}

	static OnCompleteListener registrationListener = new OnCompleteListener() {
		@Override
		public void onComplete(String response) {
			if (response != null) {
				// Any response containing a '0' character anywhere counts as success. A null or
				// any other response starts a new registration with the same ID, up to three
				// times in a row.
				if (response.contains("0")) {
					retries = 0;
					Util.toast(contex,
							contex.getResources().getString(R.string.gcm_done));

				} else if (++retries <= 3) {
					registerDevice(contex, strRegID);
				} else {
					retries = 0;
				}
			} else if (++retries <= 3) {
				registerDevice(contex, strRegID);
			} else {
				retries = 0;
			}

		}
	};
}
