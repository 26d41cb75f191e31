/*
 * Holds app-wide state and shared string keys. One instance, reached through getInstance, carries
 * the record, info and sync done flags, the screen wake-up and lens received flags, a location,
 * two offsets and a list of ReportingModel entries, so a value set on one screen is seen by any
 * other screen that calls getInstance. The static constants supply intent-extra keys, preference
 * names, labels, lookup tags and connection timeouts. A few statics are not final and are shared
 * the same way.
 */
package com.renrinex.croplense.utils;

import android.os.Environment;

import com.renrinex.croplense.serialization.AttributeModel;
import com.renrinex.croplense.serialization.ReportingModel;

import java.util.ArrayList;

public class ActivityConst {
	private boolean isRecordDone = false;
	private boolean isInfoDone = false;
	private boolean isSyncDone = false;
	private double latitude;
	private double longitude;
	private boolean isScreenWakeUp;

	public boolean isRecordDone() {
		return isRecordDone;
	}

	public void setRecordDone(boolean isRecordDone) {
		this.isRecordDone = isRecordDone;
	}

	public boolean isInfoDone() {
		return isInfoDone;
	}

	public void setInfoDone(boolean isInfoDone) {
		this.isInfoDone = isInfoDone;
	}

	public boolean isSyncDone() {
		return isSyncDone;
	}

	public void setSyncDone(boolean isSyncDone) {
		this.isSyncDone = isSyncDone;
	}

	/**
	 * Stays null until the first getInstance call creates it; it is private and assigned only
	 * there.
	 */
	private static ActivityConst instance;

	public boolean isScreenWakeUp() {
		return isScreenWakeUp;
	}

	public void setScreenWakeUp(boolean isScreenWakeUp) {
		this.isScreenWakeUp = isScreenWakeUp;
	}

	public boolean isLenseRecived() {
		return isLenseRecived;
	}

	public void setLenseRecived(boolean isLenseRecived) {
		this.isLenseRecived = isLenseRecived;
	}

	public ArrayList<ReportingModel> getArrLense() {
		return arrLense;
	}

	public void setArrLense(ArrayList<ReportingModel> arrLense) {
		this.arrLense = arrLense;
	}

	private boolean isLenseRecived;

	/**
	 * Builds the instance on the first call and returns that same object on every later call, so
	 * flags and lists stored through it last for the whole process.
	 */
	public static ActivityConst getInstance() {
		if (instance == null) {
			instance = new ActivityConst();
		}
		return instance;
	}

	public long getOtheroffset() {
		return otheroffset;
	}

	public void setOtheroffset(long otheroffset) {
		this.otheroffset = otheroffset;
	}

	public long getmyOffset() {
		return myoffset;
	}

	/**
	 * The argument is unboxed into a long field, so passing null throws NullPointerException.
	 */
	public void setmyOffset(Long offset) {
		this.myoffset = offset;
	}

	private long otheroffset;
	private long myoffset;

	public int getCount() {
		return 6;
	}

	public void setCount(int count) {
		this.count = count;
	}

	private long count;
	private ArrayList<AttributeModel> arrAttributes;

	private ArrayList<ReportingModel> arrLense;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public static final String YES = "YES";
	public static final String ISEDITPAGE = "YES";
	public static final String CONTACTS = "Contacts";
	/**
	 * Five slots, all null until something assigns them; because it is static, the whole app
	 * shares one array.
	 */
	public static String[] CompressImageURL = new String[5];
	public static final String FILEID = "FileID";
	public static final String GPSCHECKED = "gpschecked";
	public static final String CONTATSCHECKED = "contactchecked";
	public static final String ALERTCHECKED = "alertchecked";
	public static final String GET_EXTRA_USER_TYPE = "user_type";
	public static final String GET_EXTRA_USER_GROUP = "group";
	public static final String PLAY = "Play";
	public static final String RESEND = "Resend";
	public static final String PLAYING = "";
	public static final String GETSTRING_EXTRAS_USERTYPE = "usertype";
	public static final String TOKEN = "token";
	public static final String SENT = "Sent";
	public static final String REPORTINGACTIVITY_MORE = "More Actions";
	public static final String REPORTINGACTIVITY_CONTACTS = "Contacts";
	public static final String REPORTINGACTIVITY_ZOOM = "Zoom";
	public static final String REPORTINGACTIVITY_DELETE = "Delete";
	public static final String RECORD = "Record";
	public static final String STOPPED = "Stopped...";
	public static final String RECORD_CANCEL = "Recording Cancelled";
	public static final String RECORD_DONE = "Recording Done";
	public static final String EXCEPTION_NAME = "EXCEPTION NAME";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String TOKEN_NOT_EXPIRED = "Provided authentication token expired";
	public static final String TOKEN_NOT_VALID = "Provided authentication token not valid";
	public static final String BACKGROUND_SERVICE = "BACKGROUND_SERVICE";
	public static final String BACKGROUND_SERVICE_INTERVAL = "BACKGROUND_SERVICE_INTERVAL";

	public static final String REPORTING_INFO_GETSTRING = "Result";
	public static final String REPORTING_INFO_QUERY = "query";

	public static final String LOOKUP_SOIL_TAG = "Soil";
	public static final String LOOKUP_PREORITY_TAG = "Priority";
	public static final String LOOKUP_SEVERITY_TAG = "Severity";
	public static final String LOOKUP_IRRIGATION_TAG = "Irrigation";
	public static final String LOOKUP_SEASON_TAG = "Seasons";
	public static final String COUNTRY_PUTEXTRA = "Country";
	public static final String EXPERT_TAG = "Expert";
	public static final String NOT_AVL_TAG = "Not avaliable";
	public static final String MY_LENSE = "Mine";
	public static final String PUBLIC_LENSE = "Others";
	public static final int serviceCount = 2;
	public static final int serviceOffset = 0;
	/**
	 * These static lists have no initializer, so they stay null until some code assigns them;
	 * callers must check for null before reading them.
	 */
	public static ArrayList<String> arrGroupIds;
	public static ArrayList<String> arrContacts;
	public static ArrayList<String> numberAndExpert;
	public static final String SHARED_PREFS_NAME = "croplens";
	public static final String THRESHHOLD_VALUE = "threshhold";
	public static final String ENCYIMAGE = "12131216";
	public static final String BY = "By ";
	public static final String ME = "Me ";

	/**
	 * Computed once, when the class loads: the external storage root followed by the folder name.
	 * It ends in a slash so a file name can be appended directly.
	 */
	public static final String appPath = Environment
			.getExternalStorageDirectory() + "/croplensepatch/";
	public static final int timeoutConnection = 20000;
	public static final int timeoutSocket = 200000;
	public static final int audiotimeoutConnection = 30000;
	public static final int audiotimeoutSocket = 30000;
	public static final String IMAGE_VIEW = "image";
	public static final String IMGAE_RETURN = "imagereturn";
	/**
	 * These statics are not final, unlike the constants around them, so any screen can change them
	 * and every later reader sees the new value.
	 */
	public static int REPORT_SCROLL_POSTION = 6;
	public static int PROGRESSVALUE = 0;
	public static final int SERVICE_CALL_TIME = (500);

	/**
	 * Maps ONE, TWO and THREE to 1, 2 and 3; for example, TWO.value() returns the stored 2, boxed
	 * as an Integer.
	 */
	public enum Constats {

		ONE(1), TWO(2), THREE(3);

		private Constats(int aNumber) {

			number = aNumber;

		}

		public Integer value() {

			return number;

		}

		int number;
	}
}
