/*
 * Formats the device's current local time as strings in fixed patterns: month-day-year for
 * getDateTime, year-month-day for master sync, and a full date-time stamp for getDateAndTime.
 */
package com.renrinex.croplense.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTime {
	@SuppressLint("SimpleDateFormat")
	public static String getDateTime() {
		String date = "";

		Calendar c = Calendar.getInstance();

		SimpleDateFormat objdateformat = new SimpleDateFormat("MM-dd-yyyy");

		date = objdateformat.format(c.getTime());

		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getMasterSyncDateTime() {
		String date = "";

		Calendar c = Calendar.getInstance();

		SimpleDateFormat objdateformat = new SimpleDateFormat("yyyy-MM-dd");
		date = objdateformat.format(c.getTime());
		return date;
	}

	/**
	 * Unlike the other methods, this is an instance method, so callers need a DateTime object; it
	 * reads the year from the default calendar.
	 */
	public int getYear() {
		Calendar mCalendar = Calendar.getInstance();
		return mCalendar.get(Calendar.YEAR);

	}
	
	@SuppressLint("SimpleDateFormat")
	 public static String getDateAndTime(){
	Calendar c = Calendar.getInstance();

	SimpleDateFormat objdate= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.sss");
	
	return objdate.format(c.getTime());
	 }
}
