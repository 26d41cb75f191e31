/*
 * Holds values shared across the application as public static fields: fixed tags, file extensions
 * and a log file name that never change, plus non-final strings and lists that any code in the
 * process can read and overwrite.
 */
package com.renrinex.croplense.server;

import java.util.ArrayList;

/**
 * 
 * Class cantains all constants which required
 * across application
 * 
 *
 */
public class ApplicationConstants {
	
	
	public static final String FILETAG="file://";
	
	public static final String DRAWABLETAG="drawable://";
	
	public static final String ASSESTSTAG="";
	
	public static final String Serial_ZIP_FILE_EXT_TAG=".zip";
	
	public static final String Serial_INFO_FILE_EXT_TAG=".encrpt";
	
	public static final String CLZIP="/CL.zip";
	
	public static final String AudioFileExtension=".mp3";
	
	/**
	 * These non-final fields start null and keep whatever was last assigned for the life of the
	 * process, with no synchronization around reads or writes.
	 */
	public static String ZipFolder=null;
	public static String SelectedAudioFile=null;
	
	public static String AudioName=null;
	
	public static String Value=null;
	
	public static ArrayList<String> detail=new ArrayList<String>();
	
	public static String cropvalue="";
	public static String soilvlaue="";
	public static String irrigationvalue="";
	public static String seasonvalue="";
	public static String seviorityvalue="";
	public static String priorityvalue="";
	public static String croptype="";
	public static String soiltype="";
	public static String irrigationtype="";
	public static String seasontype="";
	public static String sevioritytype="";
	public static String prioritytype="";
	
	
	public static final String LOGFILENAME="cl_log4j";
	
	/*
	 * Store Contact Ids
	 */
	public static ArrayList<String> contactId=new ArrayList<String>();
	public static String EDIT_PAGE_STATE="No";
	
	public static final int PRIVATEMODE=0;
	

}
