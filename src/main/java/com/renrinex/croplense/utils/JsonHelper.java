/*
 * Central table of string keys for the app. They are used as field and part names in requests and
 * replies, as SharedPreferences entries and as extras, with a few fixed values such as lookup ids
 * and the "Invalid" response text. Other classes, Log4j among them, read their names from here, so
 * a writer and a reader agree only while both use the same constant. Many constants share one
 * value under different names. Each is a separate field, so editing one leaves the others
 * unchanged. Keys are case-sensitive.
 */
package com.renrinex.croplense.utils;

public class JsonHelper {



	//GCM MESSAGES
	public static final String GCMMESSAGE="CurrentStatus";

	//POST INSTALLATION

	public static final String POST_INSTALL_VersionNo		=    "VersionNo";
	/**
	 * Each POST_INSTALL key names one device detail, and its value is the exact field name,
	 * including the mixed case of "OSversion".
	 */
	public static final String POST_INSTALL_Model			=    "Model";
	public static final String POST_INSTALL_Manufacturer	=	 "Manufacturer";
	public static final String POST_INSTALL_OSversion		=	 "OSversion";
	public static final String POST_INSTALL_IMEI			=	 "IMEI";
	//POST INSTALLATION COMPLETED

	public static final String JSON_FLOTING_ENABLE="JSON_FLOTING_ENABLE";

	// USER SHARED PREFERENCE
	public static final String UserTypeID		=	"UserTypeID";
	public static final String UserType			=	"UserType";
	public static final String Name				=	"Name";
	public static final String MobileNumber		=	"MobileNumber";
	public static final String Email			=	"Email";
	public static final String VerificationCode =	"VerificationCode";
	/**
	 * SmsReceiver reads this same "status" key from the "croplens" preferences with a default of
	 * "0", and skips launching verification when it holds "1". HOME_STATUS carries the identical
	 * text.
	 */
	public static final String status			=	"status";
	public static final String REG_GROUPTYPE_NAME="GroupType1";
	public static final String REG_GROUPTYPE_ID = "GroupTypeID";
	public static final String NEW_USERTYPE_UNAME="UserType1";
	/**
	 * NEW_USERTYPE_UID repeats the value of UserTypeID and UPDATE_USERTYPE, so all three address
	 * one field. NEW_USERTYPE_UNAME and REG_GROUPTYPE_NAME instead carry a trailing "1" and do not
	 * match "UserType".
	 */
	public static final String NEW_USERTYPE_UID="UserTypeID";
	public static final String YES="YES";
	// USER SHARED PREFERENCE COMPLETED
	// client shared preference
	public static final String GETLATEST			=		"GetLatest";
	public static final String LOADMORE				=		"LoadMore";
	/**
	 * Despite its name this is the "Name" entry key, not a preferences file name; the file opened
	 * in the shown code is "croplens".
	 */
	public static final String SHARED_PREF_NAME		=     	"Name";

	/**
	 * Log4j reads the user id from the "croplens" preferences under this key, defaulting to an
	 * empty string. "UserID" differs in case from the "UserId" keys used by the reporting and
	 * solution constants.
	 */
	public static final String USERID				=		"UserID";
	public static final String PAGE					=		"PAGE";

	// client shared preference completed
	// google cloud message
	public static final String PROBID	="ProbId";
	//end

	public static final String UPADET_REG_USERID		=	"UserId";
	public static final String UPADTE_REG_EXPERTID		=	"ExpertGroup";
	public static final String UPDATE_EMAIL					="Email";
	public static final String UPDATE_USERTYPE				=	"UserTypeID";
	public static final String UPADTE_NAME					=	"Name";

	// registration

	public static final String REG_MULTPART_USERTYPE		=		"usertype";
	// startApplicaton service
	public static final String STARTAPP_MULTPART_GROUP		=		"Group";
	public static final String HOME_STATUS					=		"status";
	// share module
	public static final String SHARE_USERID					=		"";
	public static final String SHARE_REPORTID				=		"ReportId";
	public static final String SHARE_EXPERTGROUP			=		"ExpertGroup";
	public static final String SHARE_CONTACT				=		"Contact";


	public static final String TERMSMESSAGE="terms_message";
	// reporting
	public static final String USERIDREG2					=		"";
	public static final String REPORTING_USERID				=		"UserId";

	public static final String REPORTING_CONTACT				=	"Contact";
	public static final String REPORTING_TYPE					=	"ShareType";
	public static final String REPORTING_EXPERT					=	"ExpertGroup";
	public static final String REPORTING_CROP					=	"Crop";
	public static final String REPORTING_LATITUDE				=	"Latitude"	;
	public static final String REPORTING_LONGITUDE				=	"Longitude"	;
	public static final String REPORTING_DESCR					=	"Description"	;

	public static final String REPORTING_PRIORITY				=	"Priority"	;
	/**
	 * REPORTING_FILE and JSON_POST_SOL_FILE both name the part "image1", while DASHBOARD_Image1
	 * uses "Image1". Key lookups are case-sensitive, so these cannot stand in for each other.
	 */
	public static final String REPORTING_FILE					=	"image1";

	public static final String AndroidId						=	"AndroidId";
	public static final String SOLUTION_ID						=     "SolutionIDs";
	public static final String JSON_SOLUTION_STATUS				=    "SolutionStatus";
	// REPORTING
	public static final String REPORT_ACT_REPORTID			=		"ReportId";
	public static final String REPORT_ACT_NAME				=		"Name";
	public static final String REPORT_ACT_USERID			=		"UserID";



	public static final String JSON_POST_SOL_SOLUTION_DESCR			=		"SolutionDesc";
	public static final String JSON_POST_SOL_USERID					=		"UserId";
	/**
	 * This key is "ReportID", whereas REPORT_ACT_REPORTID, SHARE_REPORTID and the dashboard use
	 * "ReportId". The two spellings address different fields.
	 */
	public static final String JOSN_POST_SOL_REPORTID				=		"ReportID";
	public static final String JSON_POST_SOL_FILE					=		"image1";


	public static String JSON_INVALID_RESP	=  "Invalid";



	// GET SOLUTION
	public static final String JSON_SEEN_REPORT_USER_ID					=		"UserId";
	public static final String JSON_SEEN_REPORTID						=		"ReportID";
	public static final  String  JSON_ALERT_REPORTID	="ReportId";
	public static final  String  JSON_ALERT_REPORTEDBY	="UserName";

	public static final  String  JSON_ALERT_DESCRYPTION	="ReportDescription";
	public static final  String  JSON_ALERT_PATH		="Audio";

	public static final  String  JSON_ALERT_PORS		="Type";
	public static final  String  JSON_ALERT_COUNT		="count";
	// this is seen report count
	public static final  String  JSON_REPORT_COUNT			="RCOUNT"	;
	public static final  String  JSON_SOLUTION_ID			="SolutionID"	;
	public static final  String  JSON_SOLU_COUNT			="SCOUNT"	;
	public static final  String  JSON_GET_SOLUTIONID		="SolutionId";
	public static final  String  JSON_GET_SOL_DESCRPTION	="Solution";
	public static final  String  JSON_GET_SOL_USERNAME		="UserName";
	public static final  String  JSON_GET_SOLUSERID			="UserId";
	public static final  String  JSON_GET_SOL_POSTDATE		="SolutionPostedDate";

	public static final  String  JSON_GET_SOL_STATUS		="SolutionStatus";
	public static final  String  JSON_GET_SOL_AUDIOPATH		="SolutionAudioPath";
	public static final  String  JSON_GET_SOL_VIDEOPATH		="SolutionVideoPath";

	public static final  String  JSONRETURN 				=		""	;

	// SHARED PREFERENCE FOR JUST USER LAUNCH ONCE

	public static final  String HOME_NAME	="Name";
	public static final  String HOME_Email	="Email";
	public static final  String HOME_MobileNumber	="MobileNumber";

	public static final  String HOME_USERTYPE_ID	="UserType";
	/**
	 * Stored under "VCode", separate from the "VerificationCode" key, so a value written under one
	 * is not visible through the other.
	 */
	public static final  String HOME_VerificationCode	="VCode";
	public static final  String HOME_EXPERT_ID	="ExperId";
	public static final  String HOME_EXPERT	="Expert";
	public static final  String HOME_USER_TYPE	="usertypename";
	public static final  String HOME_USERID	="UserID";
	/**
	 * Unlike its neighbours, this holds the value "1" rather than a field name.
	 */
	public static final  String HOME_PAGE	="1";

	public static final  String REPORTING_IRRIGATION	="Irrigation";
	public static final  String REPORTING_SEASON	="Season";
	public static final  String REPORTING_SEVERITY	="Severity";

	public static final  String REPORTING_SOIL		="SoilType";
	public static final  String DASHBOARD_UserId		="UserId";
	public static final  String DASHBOARD_UserName		="UserName";

	public static final  String DASHBOARD_ReportId		="ReportId";
	public static final  String DASHBOARD_ReportDescription		="ReportDesc";
	public static final  String DASHBOARD_CreatedDate		="CreatedDate";
	public static final  String DASHBOARD_PATCHQUERY		="Query";

	public static final  String DASHBOARD_ThumbNail		="ThumbPath";
	public static final  String DASHBOARD_Audio		    ="Audio";
	public static final  String DASHBOARD_Image1		="Image1";
	public static final  String DASHBOARD_Priorty		="Priority";
	// region other pictures condations
	public static final  String DASHBOARD_Severity		="Severity";
	public static final  String DASHBOARD_Irrigation		="Irrigation";
	public static final  String DASHBOARD_Season		="Season";
	/**
	 * DASHBOARD_SoilType is "Soil" while REPORTING_SOIL is "SoilType", so the two groups are not
	 * interchangeable here. Irrigation, Season and Severity, by contrast, have matching text.
	 */
	public static final  String DASHBOARD_SoilType		="Soil";
	public static final  String DASHBOARD_cropname		="Crop";
	// here the end endregion
	public static final  String PUTEXTRA_VALU		="Done"	;
	public static final  String PUTEXTER_AUDIO		="Audio"	;
	// patch related keys
	public static final  String DASHBOARD_ApplicationPatch		="ApplicationPatchUrl";
	public static final  String DASHBOARD_PATCHID		="PatchId"	;
	// language keyval;
	public static final  String LANGUAGE_TAG		="lang"	;
	// language id
	public static final  String LANGUAGE_ID		="LANG_ID"	;

	public static final  String GUIDE		="guide"	;
	public static final  String DISDIS		="DISDIS"	;

	public static final  String DISASK		="DISASK"	;
	public static final  String GPSTC		="GPSTC"	;
	public static final  String GPSASK		="GPSASK"	;
	/**
	 * Same text as JSON_INVALID_RESP, but a separate field.
	 */
	public static final  String SERBVER_ERROR_RESP		="Invalid"	;

	// lookupfield
	public static final  String LOOKUP_CROP_ID		="1"	;
	/**
	 * The lookup ids are strings, not numbers, so they must be compared with equals and passed as
	 * text.
	 */
	public static final  String LOOKUP_SOIL_ID		="2"	;
	public static final  String LOOKUP_IRRIGATION_ID		="4"	;

	public static final  String LOOKUP_SEASON_ID		="5"	;
	public static final  String LOOKUP_SEVERITY_ID		="6"	;
	public static final  String LOOKUP_PRITORY_ID		="7"	;

	public static final  String COUNTRY_SELECTION		="country"	;
	/**
	 * The stored key text is "sycntime", not "synctime". Reading through this constant instead of
	 * a retyped literal keeps both sides matching.
	 */
	public static final  String SYNCTIME		="sycntime"	;

	// For cutom marker data
	public static final  String MAX		="max"	;
	public static final  String MIN		="min"	;



}
