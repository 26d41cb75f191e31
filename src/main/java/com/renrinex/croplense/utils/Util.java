/*
 * Shared static helpers for the app's screens: connectivity checks, a single shared progress
 * dialog, custom toasts and croutons, preference storage, device and version lookups, Picasso
 * image loading, a notification sound and phone-number normalising. It also holds the server
 * endpoint strings, each built once from BASE_URL when the class loads. Static mutable fields (the
 * progress dialog, mobile number, selection flags and contact list) are process-wide state shared
 * by every caller. showProgressDialog and dismissProgressDialog are meant to be called in pairs,
 * and clearExsistingDetails resets the report-entry state kept in ApplicationConstants and
 * ActivityConst.
 */
package com.renrinex.croplense.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.croplense.R;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.renrinex.croplense.serialization.PhoneContactModel;
import com.renrinex.croplense.server.ApplicationConstants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class Util {

	public static final String DISPLAY_MESSAGE_ACTION = "com.renrinex.croplense.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String STRING_SHAREDPREFS_NAME = "croplens";
	public static final String STRING_GCM_MOBILE_NUMBER = "Mobilenumber";
	/**
	 * Holds the same key as STRING_GCM_MOBILE_NUMBER, so both names read and write one preference
	 * entry and one multipart part name.
	 */
	public static final String STRING_MOBILE_NUMBER = "Mobilenumber";
	public static final String STRING_IMEI_NUMBER = "IMEI";
	public static final String STRING_REGISTRATION_NUMBER = "GCMRegistrationID";
	/**
	 * Process-wide value read and written only through getStrMobileNumber and setStrMobileNumber;
	 * it is null until set.
	 */
	private static String strMobileNumber;// add for checking user mobile
											// number
	private static ProgressDialog progressDialog;
	public static boolean isSelect = false;
	public static String SELECTED_LANGUAGE;

	/* Media and Language setting constants */
	public final static String LANGUAGE = "fonts/gautami.ttf";
	public final static String MEDIA_RECORD = "";
	public final static String MEDIA_PLAYING = "Playing...";
	
	public static final String UPADTEREGISTERATION="";

	/**
	 * A single static list shared by all callers; whatever is added stays until someone clears it.
	 */
	public static ArrayList<PhoneContactModel> contactSyncDetails = new ArrayList<PhoneContactModel>();
	
	/**
	 * The only instance state in the class; everything else is static, so this value is only seen
	 * through an object of Util.
	 */
	private String SonarHandlerdata;

	public String getSonarHandlerdata() {
		return SonarHandlerdata;
	}

	public void setSonarHandlerdata(String sonarHandlerdata) {
		SonarHandlerdata = sonarHandlerdata;
	}

	/**
	 * Read from a system property with a fallback. Every endpoint below is concatenated from it
	 * during class initialisation, so assigning BASE_URL later does not change them.
	 */
	public static String BASE_URL = System.getProperty("croplens.base_url", "https://www.fieldapp.example/live/");

	public static boolean COORDINATES_REQUIRED = false;
	public static String URL_USER_CREATION = BASE_URL + "api/Registration";
	public static String URL_GET_MYLENSE = BASE_URL + "api/GetLensDetails";
	public static String URL_POST_LENSE = BASE_URL + "api/Lense";
	public static String URL_POST_SOLUTION = BASE_URL + "api/PostingSolutions";
	public static String URL_POST_SOLUTION_THREAD = BASE_URL + "api/Thread";
	public static String URL_POST_SOLUTION_ZIP = BASE_URL
			+ "api/PostingSolutionsZip";
	public static String URL_GET_SOLUTION = BASE_URL + "api/GetThread";
	public static String URL_GET_USER_GROUP_TYPE = BASE_URL
			+ "api/GetGroupType";
	public static String URL_GET_USER_TYPE = BASE_URL + "api/GetUserTypes";
	public static String URL_POST_UPDATE_USER_REGISTRATION = BASE_URL
			+ "api/UpdateRegistrationDetails";
	public static String URL_GET_MASTER_SYNC = BASE_URL + "api/MasterSync";
	public static String URL_GETSHARE_SYCN = BASE_URL + "api/Share";
	public static String URL_UPDATE = BASE_URL + "api/ApplicationUpdate";
	public static String URL_APPLICATION_PATCH = BASE_URL
			+ "api/GetApplicationPatch";
	public static String URL_PATCH_UPDATE = BASE_URL + "api/PatchUpdate";
	public static String URL_UPDATE_PATCH_STATUS = BASE_URL
			+ "api/PatchStatusUpdate";
	public static String URL_POST_INSTALLATIONS = BASE_URL
			+ "api/PostInstallCount";

	public static String URLREAD_UNREAD = BASE_URL
			+ "api/UpdateSolutionStatus";
	public static String URL_GET_SEEN = BASE_URL
			+ "api/GetSolutionsByReportID";
	public static String URL_POST_REGISTRATIONID = BASE_URL
			+ "api/GCMRegistration";
	public static String URL_SEEN_UNSEEN_REPORT = BASE_URL
			+ "api/UpdateUnreadLenseStatus";
	public static String URL_CONTAC_SYNC = BASE_URL + "api/GetContacts";
	public static String URL_UPDATE_MANGER = BASE_URL
			+ "api/lensestatistics";
	
	//Group POST API's
	public static String CREATE_GROUP =BASE_URL+"api/UserGroup/";
	/**
	 * CREATE_GROUP and GROUP_DETAILS resolve to the same path, with a trailing slash that
	 * DELETE_GROUP_DETAILS lacks.
	 */
	public static String GROUP_DETAILS =BASE_URL+"api/UserGroup/";
	public static String SHARE_DETAILS=BASE_URL+"api/GetLensDetails";
	public static String DELETE_GROUP_DETAILS = BASE_URL+"api/UserGroup";
	public static String JOIN_GROUP = BASE_URL+"api/UserGroupActivity";
	public static String CONTACTS_REFRESH = BASE_URL+"api/GetContacts";
	
	public static String LENSES = BASE_URL+"api/Lense";
	public static String NOTIFICATIONS =BASE_URL+"api/Notification";
	public static String COORDINATES =BASE_URL+"api/LocationFeature";

	public static String TOKEN_KEY = "token";
	public static String TOKEN_USERNAME = "username";
	public static String TOKEN_PASSWORD = "password";
	public static String URL_GET_TOKEN = BASE_URL + "api/connect";

	public static String EXCEPTION_URL = BASE_URL+"api/MobileExceptionLogs";

	/**
	 * Reports true while a connection is still being set up, not only once it is fully connected;
	 * with no active network it returns false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Each call builds a new non-cancellable spinner and overwrites the shared reference, so
	 * dismissProgressDialog can only reach the most recently shown dialog.
	 */
	public static void showProgressDialog(Activity activity) {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The toast layout supplies a white "please wait" label as the dialog's custom view, and
		// the same text is also set as the dialog message.
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView mesg = (TextView) layout.findViewById(R.id.toast_layout_view);
		mesg.setText(activity.getString(R.string.please_wait));
		mesg.setTextColor(Color.WHITE);
		progressDialog.setMessage("" + mesg.getText().toString());
		progressDialog.setView(layout);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Nulls the reference after dismissing so that a repeated dismiss does nothing and the next
	 * show starts from a fresh dialog.
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Uses the custom toast layout instead of the default toast view, placed at the top with a
	 * 10-pixel offset on each axis.
	 */
	public static void toast(Context ctx, String mesg) {
		Toast toast = new Toast(ctx);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView toastView = (TextView) layout
				.findViewById(R.id.toast_layout_view);
		toastView.setText(mesg);
		toast.setGravity(Gravity.TOP, 10, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public static void crouton(Context ctx, String mesg) {
		// The cast requires ctx to be an Activity; any other Context throws ClassCastException.
		Crouton.makeText((Activity) ctx, mesg, Style.CONFIRM).show();
	}

	/**
	 * Treats a touch as outside when it lies beyond the decor view's bounds by more than the
	 * window touch slop. With slop 8 and width 1080, x = -9 or x = 1089 is out, while x = 1088
	 * still counts as inside.
	 */
	public static boolean isOutOfBounds(MotionEvent event, Activity activity) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(activity)
				.getScaledWindowTouchSlop();
		final View decorView = activity.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Writes to the shared "croplens" preference file; commit writes synchronously, so the value
	 * is stored before this method returns.
	 */
	public static void saveStringinSP(Activity activity, String key, String value) {
		SharedPreferences preferences = activity.getSharedPreferences(Util.STRING_SHAREDPREFS_NAME, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getStringFromSP(Activity _activity, String key) {
		String value = "";
		SharedPreferences settings = _activity.getSharedPreferences(
		Util.STRING_SHAREDPREFS_NAME, Context.MODE_PRIVATE);                                                 
		// A missing key yields an empty string rather than null.
		value = settings.getString(key, "");
		return value;
	}

	/**
	 * Builds a multipart body with two parts named by the mobile-number and IMEI keys, whose
	 * values are the TOKEN_USERNAME and TOKEN_PASSWORD strings. If adding a part throws, the
	 * entity is returned with whatever parts were already added.
	 */
	public static MultipartEntity getTokenEntity() {
		MultipartEntity entity = null;
		entity = new MultipartEntity();
		try {
			entity.addPart(STRING_MOBILE_NUMBER, new StringBody(TOKEN_USERNAME));
			entity.addPart(STRING_IMEI_NUMBER, new StringBody(TOKEN_PASSWORD));
		} catch (Exception e) {
		}
		return entity;
	}

	/**
	 * The result may be null when neither the telephony ID nor ANDROID_ID could be read.
	 */
	public static String getDeviceIMEI(Context mContext) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException denied) {
			}
			// When the telephony ID is null or not allowed, the ANDROID_ID is used instead. Any
			// other exception leaves whatever was set so far, possibly null.
			if (deviceId == null) {
				deviceId = Settings.Secure.getString(
						mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception ex) {
		}
		return deviceId;
	}

	/**
	 * Returns the versionName from the package manager's record of this app's own package.
	 */
	public static String getApplicationVersion(Context mContext) {
		String versionName = "1.0.0";
		PackageInfo pInfo = null;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
			versionName = mContext.getResources().getString(R.string.version);
		}
		return pInfo.versionName;
	}

	/**
	 * The integer versionCode is turned into a string by concatenation, so 12 becomes "12".
	 */
	public static String getApplicationVersionCode(Context mContext) {
		PackageInfo pInfo = null;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
			mContext.getResources().getString(R.string.versioncode);
		}
		return ""+pInfo.versionCode;
	}

	/**
	 * The result depends only on free space on external storage: block size times available
	 * blocks, divided by 1024 to give kilobytes. For example, 4096-byte blocks with 10 free give
	 * 40960 bytes, which is 40.0 KB; that is under 50, so the method returns false.
	 */
	public static boolean memoryCheck(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long result = blockSize * availableBlocks;
		float i = result / 1024.0f;
		if (i < 50) {
			return false;
		}
		return true;
	}

	public static void load2Image(Context context, ImageView iv,
			final String url) {
		// While the URL loads, the patch_update drawable is shown, and picture_boarder is shown if
		// loading fails.
		Picasso.with(context).load(url).placeholder(R.drawable.patch_update)
				.error(R.drawable.picture_boarder).into(iv);
	}

	public static void loadDiskThumbnail(Context context, ImageView imageview,
			File filename) {
		// Scales the local file to 98 by 98 pixels so that list thumbnails do not decode the full
		// image.
		Picasso.with(context).load(filename).resize(98, 98)
				.placeholder(R.drawable.patch_update).into(imageview);
	}

	public static void loadNetworkThumNail(Context context,
			ImageView imageview, String Url) {
		// Url must not be null because it is trimmed before loading; trimming removes stray
		// whitespace around server-supplied URLs.
		Picasso.with(context).load(Url.trim()).resize(98, 98)
				.placeholder(R.drawable.lense).into(imageview);
	}

	public static void loadNetworkGroupThumNail(Context context,
			MLRoundedImageView imageview, String Url) {
		// Same 98 by 98 loading as the other network thumbnails, but into the rounded group image
		// with the group placeholder.
		Picasso.with(context).load(Url.trim()).resize(98, 98)
				.placeholder(R.drawable.group_dark).into(imageview);
	}
	
	public static void loadFullNetworkImage(Context context,
			ImageView imageview, String Url) {
		// Loads the image at its full size, with no resize, for detail views.
		Picasso.with(context).load(Url.trim()).placeholder(R.drawable.lense)
				.into(imageview);
	}

	public static void loadFullDiskImage(Context context, ImageView imageview,
			File filename) {
		Picasso.with(context).load(filename)
				.placeholder(R.drawable.patch_update).into(imageview);
	}

	public static String getStrMobileNumber() {
		return strMobileNumber;
	}

	public static void setStrMobileNumber(String strMobileNumber) {
		Util.strMobileNumber = strMobileNumber;
	}

	/**
	 * Plays the new_message raw sound on the notification stream.
	 */
	public static void playsound(Context ctx) {
		MediaPlayer mp = null;
		AssetFileDescriptor file = null;
		try {
			file = ctx.getResources().openRawResourceFd(
					R.raw.new_message);
			mp = new MediaPlayer();
			mp.reset();
			mp.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
					file.getLength());
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// The player is released once the sound has played.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			// A failure before or during start releases the player here, because the completion
			// listener would never fire.
			if (mp != null)
				mp.release();
		} finally {
			try {
				// The finally block closes the resource descriptor whether or not playback
				// started.
				if (file != null)
					file.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns "" for a null number, and also whenever the stored country preference does not match
	 * the india string resource, ignoring case.
	 */
	public static String formatMobileNumber(String mobile, Context ctx) {
		String strMobileNumber = "";
		if (mobile != null) {
			SharedPreferences settings = ctx.getSharedPreferences(
					Util.STRING_SHAREDPREFS_NAME, Context.MODE_PRIVATE);
			String countrycode = settings.getString("country", "");

			if (countrycode.equalsIgnoreCase(ctx.getString(R.string.india))) {
				// Strips every non-digit and keeps the last ten digits. For example, "+91
				// 98765-43210" becomes "919876543210", which has 12 digits, so the result is
				// "9876543210".
				strMobileNumber = mobile.replaceAll("[^\\d]", "");
				if (strMobileNumber.length() > 10) {
					strMobileNumber = strMobileNumber.substring(
							strMobileNumber.length() - 10,
							strMobileNumber.length());
				}

			}

		}
		return strMobileNumber;
	}

	public static void checkUserAdptionDeatails(Context context) {

			// Opens the ContactSyncAlert screen from the given context with no extras.
			Intent intent = new Intent(context, ContactSyncAlert.class); 
			context.startActivity(intent);
		
	}

	/**
	 * Resets the shared report-entry selections so that a new report starts blank: selected values
	 * and types become empty strings, while Value and AudioName become null.
	 */
	public static void clearExsistingDetails() {
		ApplicationConstants.Value = null;
		ApplicationConstants.cropvalue = "";
		ApplicationConstants.soilvlaue ="";
		ApplicationConstants.seasonvalue = "";
		ApplicationConstants.irrigationvalue = "";
		ApplicationConstants.seviorityvalue = "";
		ApplicationConstants.priorityvalue = "";
		ApplicationConstants.croptype ="";
		ApplicationConstants.soiltype ="";
		ApplicationConstants.irrigationtype = "";
		ApplicationConstants.seasontype = "";
		ApplicationConstants.sevioritytype = "";
		ApplicationConstants.prioritytype = "";
		// Replaces the image path array with a fresh five-slot array whose entries are all null,
		// rather than clearing the old array in place.
		ActivityConst.CompressImageURL = new String[5];
		ApplicationConstants.AudioName = null;
	}

	public static void sharePrompt() {}
}
