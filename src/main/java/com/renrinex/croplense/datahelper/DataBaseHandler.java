/*
 * Wraps one SQLite database file, copied from the app's assets, behind query and insert helpers
 * for contacts, crop reports, solutions, groups, messages and chart statistics. The constructor
 * copies the asset file into the app data directory, or recopies it, and then opens it.
 * openDataBase keeps one static connection that most methods reopen on demand and closedatabase
 * leaves open, so every instance shares it. Many readers take a complete SQL string from the
 * caller, often built by InflateQuries, and map cursor columns by position onto model objects, so
 * the column order of each query is the contract. Depending on the method, a failure is either
 * rethrown or printed and replaced with an empty list, null, zero or a not-available string.
 */
package com.renrinex.croplense.datahelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.renrinex.contacts.ContactData;
import com.renrinex.contacts.picker.Contact;
import com.renrinex.croplense.R;
import com.renrinex.croplense.groups.GroupHierarchyModel;
import com.renrinex.croplense.groups.GroupJoinModel;
import com.renrinex.croplense.groups.GroupMemberInfo;
import com.renrinex.croplense.groups.GroupMemberModel;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.groups.GroupStatsModel;
import com.renrinex.croplense.groups.HierarchyModel;
import com.renrinex.croplense.groups.LevelModel;
import com.renrinex.croplense.groups.MenuModel;
import com.renrinex.croplense.groups.MessageModel;
import com.renrinex.croplense.groups.PieChartModel;
import com.renrinex.croplense.groups.StatisticsModel;
import com.renrinex.croplense.groups.UserDetailModel;
import com.renrinex.croplense.serialization.AttributeModel;
import com.renrinex.croplense.serialization.ContactBean;
import com.renrinex.croplense.serialization.FieldTypes;
import com.renrinex.croplense.serialization.LanguageModel;
import com.renrinex.croplense.serialization.MyGroupModel;
import com.renrinex.croplense.serialization.ReportingModel;
import com.renrinex.croplense.serialization.SolutionObject;
import com.renrinex.croplense.utils.DateTime;
import com.renrinex.croplense.utils.Util;
import com.renrinex.homepage.SharedContactModel;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DataBaseHandler extends SQLiteOpenHelper {

	/**
	 * The path defaults to a fixed location, but the constructor overwrites it with the running
	 * app's data directory. It is static, so the most recently constructed instance sets it for
	 * the static methods too.
	 */
	@SuppressLint("SdCardPath")
	private static String DB_PATH = "/data/data/com.renrinex.croplense/";

	/**
	 * Serves as both the name of the asset bundled with the app and the name of the file it is
	 * copied to; copydatabase and checkdatabase rely on the two matching.
	 */
	private static String DB_NAME = "croplensea.sqlite";

	public static ArrayList<String> sum;
	public static ArrayList<String> total;
	public static ArrayList<String> growth;
	public static ArrayList<String> vegnames;
	public static ArrayList<String> production;

	private final Context myContext;

	public static final int DBVERSION = 1;

	/**
	 * DB_PATH is set before anything else because checkdatabase, copydatabase and openDataBase all
	 * build their file path from it. If the file exists it is opened, with a one-time recopy when
	 * the app's version code is "9". If it does not exist, the asset is copied and the connection
	 * is only opened by the first later call to openDataBase.
	 */
	public DataBaseHandler(Context context) {

		super(context, DB_NAME, null, DBVERSION);
		this.myContext = context;
		DB_PATH = context.getApplicationInfo().dataDir + "/";

		boolean dbexist = checkdatabase();

		if (context != null) {
			SharedPreferences appSharedPreferences = context.getSharedPreferences("croplens", Context.MODE_PRIVATE);
			if (dbexist) {

				// Replace the bundled database once when running as version code 9
				if (Util.getApplicationVersionCode(context).equalsIgnoreCase("9")
						&& !appSharedPreferences.getBoolean("IS_COPIED", false)) {
					// The IS_COPIED flag in the "croplens" preferences limits the recopy to one
					// run. It is written only after copydatabase returns, so a copy that throws is
					// tried again on the next construction.
					try {
						// The existing file is removed first so the asset copy replaces it, which
						// discards any rows written to it since it was installed.
						myContext.deleteDatabase(DB_PATH + DB_NAME);
						copydatabase();
						appSharedPreferences.edit().putBoolean("IS_COPIED", true).commit();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

				try {
					// Opening here creates the shared static connection early; later openDataBase
					// calls reuse it.
					openDataBase();
				} catch (SQLException e) {
					e.printStackTrace();
				}

			} else {
				Log.d("", "Database doesn't exist");
				try {
					// createdatabase checks existence again and copies the asset, but does not
					// open the connection.
					createdatabase();

				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Empty because the schema arrives inside the copied asset file. The shown code opens the file
	 * through openDataBase rather than through the helper's getReadableDatabase or
	 * getWritableDatabase, so neither this nor onUpgrade runs from it.
	 */
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Adds a lang_Id column to four tables and creates tblLanguage. SQLiteOpenHelper calls it only
	 * when DBVERSION rises above the version stored in the file, and DBVERSION is 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("ALTER TABLE tblCrops ADD COLUMN lang_Id");
		db.execSQL("ALTER TABLE tblLookup ADD COLUMN lang_Id");
		db.execSQL("ALTER TABLE tblExpertGroups ADD COLUMN lang_Id");
		db.execSQL("ALTER TABLE tblUserTypes ADD COLUMN lang_Id");

		String createTableLanguage = "CREATE TABLE tblLanguage (LangId INTEGER PRIMARY KEY  NOT NULL , LangName VARCHAR , LanguageCode VARCHAR ,  CreatedBy INTEGER, CreatedDate DATETIME, UpdatedBy INTEGER, UpdatedDate DATETIME";
		db.execSQL(createTableLanguage);
	}

	/**
	 * Opens the shared connection only when none exists or the previous one was closed, so
	 * repeated calls are cheap and return the same object. NO_LOCALIZED_COLLATORS lets the copied
	 * file open without the locale metadata table. OPEN_READWRITE without a create flag fails if
	 * the file is missing instead of creating an empty one. Synchronizing on the class keeps two
	 * threads from each opening a connection.
	 */
	public static synchronized SQLiteDatabase openDataBase() throws SQLException {
		if (db == null) {
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		} else if (!db.isOpen()) {
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
		}
		return db;
	}

	/**
	 * The one connection shared by every instance and static method; it is assigned only inside
	 * openDataBase.
	 */
	private static SQLiteDatabase db;

	/** Leaves the one shared connection open for the life of the process: other threads still use it. */
	public synchronized static void closedatabase() {
	}

	/**
	 * Returns an open cursor that the caller must close. Any exception from openDataBase or
	 * rawQuery is rethrown unchanged.
	 */
	public static Cursor getdata(String query_str) throws Exception {
		Cursor cur = null;
		try {
			openDataBase();
			cur = db.rawQuery(query_str, null);
		} catch (Exception e) {

			throw e;
		}
		return cur;

	}

	/**
	 * Inserts one CONTACTS_TABLE row per model and stops at the first insert that does not return
	 * a positive row id. No transaction wraps the loop, so rows inserted before a stop stay in the
	 * table. Exceptions propagate to the caller.
	 */
	public void insertContactDetails(ArrayList<MyGroupModel> details, Context ctx) throws Exception {
		try {
			openDataBase();
			for (MyGroupModel model : details) {
				ContentValues CV = new ContentValues();
				CV.put("CONTACT_NAME", model.getName());
				CV.put("CONTACT_NUMBER", model.getNumber());
				CV.put("CONTACT_GROUPID", model.getGropid());

				if ((int) db.insert("CONTACTS_TABLE", null, CV) <= 0) {
					break;
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			closedatabase();
		}
	}

	/**
	 * Lists the stored contacts in descending name order and maps each row to a ContactBean in one
	 * of two shapes, chosen by CONTACT_GROUPID. Errors are printed, and the rows read so far are
	 * returned.
	 */
	public ArrayList<ContactBean> getSendoToContacts() {
		Cursor cursor = null;
		ArrayList<ContactBean> bean = new ArrayList<ContactBean>();
		String QUERY = "Select CONTACT_GROUPID,CONTACT_NAME,CONTACT_NUMBER from CONTACTS_TABLE ORDER BY CONTACT_NAME DESC";
		try {
			openDataBase();
			cursor = db.rawQuery(QUERY, null);
			while (cursor.moveToNext()) {
				int groupId = cursor.getInt(0);
				String contactname = cursor.getString(1);
				String number = cursor.getString(2);

				ContactBean contact = new ContactBean();
				// A group id of zero or less marks a plain contact with a name and number; getInt
				// reads SQL NULL as 0, so a NULL id lands here too. A positive id fills in the
				// expert id and name instead, and the number is not copied. The "" + prefix turns
				// a null column into the text "null".
				if (groupId <= 0) {
					contact.setName("" + contactname);
					contact.setContacnumber("" + number);
					contact.setExpert(true);

					bean.add(contact);
				} else {
					contact.setExpertid("" + groupId);
					contact.setExpertname("" + contactname);
					contact.setExpert(false);

					bean.add(contact);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return bean;
	}

	/**
	 * The caller's query must return name, number, group id and filter name in columns 0 to 3.
	 * Exceptions are rethrown after the cursor is closed.
	 */
	public ArrayList<MyGroupModel> getCropLenseContats(String query) throws Exception {
		ArrayList<MyGroupModel> arrContacts = new ArrayList<MyGroupModel>();
		Cursor contactscursor = null;
		try {
			openDataBase();
			contactscursor = db.rawQuery(query, null);
			if (contactscursor.moveToFirst()) {
				do {
					MyGroupModel objGroup = new MyGroupModel();
					objGroup.setName(contactscursor.getString(0));
					objGroup.setNumber(contactscursor.getString(1));
					objGroup.setGropid(contactscursor.getInt(2));
					objGroup.setFilterName(contactscursor.getString(3));

					arrContacts.add(objGroup);
				} while (contactscursor.moveToNext());
			}
		} catch (Exception e) {

			throw e;

		} finally {
			contactscursor.close();
			closedatabase();
		}
		return arrContacts;
	}

	/**
	 * Runs the query through getdata and keeps the first column of the last row, so when there are
	 * several rows only the final one counts. An empty result returns "". A failure reading one
	 * row is ignored and leaves the previous value in place.
	 */
	public static String getTypeBasedOnID(String strQuery) throws Exception {
		String strType = "";
		Cursor getStringcursor = null;
		try {
			openDataBase();
			getStringcursor = getdata(strQuery);
			if (getStringcursor.moveToFirst()) {
				do {
					try {

						strType = getStringcursor.getString(0);

					} catch (Exception e1) {
					}

				} while (getStringcursor.moveToNext());
			}
		} catch (Exception e) {

			throw e;

		} finally {
			getStringcursor.close();
			closedatabase();
		}
		return strType;
	}

	/**
	 * Returns a model built from the last row of the result, or null when the query returns no
	 * rows. Only name, number and group id in columns 0 to 2 are read.
	 */
	public MyGroupModel getAddedContact(String query) throws Exception {
		MyGroupModel objGroup = null;
		Cursor contactscursor = null;
		try {
			openDataBase();
			contactscursor = db.rawQuery(query, null);
			if (contactscursor.moveToFirst()) {

				do {
					objGroup = new MyGroupModel();

					objGroup.setName(contactscursor.getString(0));
					objGroup.setNumber(contactscursor.getString(1));
					objGroup.setGropid(contactscursor.getInt(2));

				} while (contactscursor.moveToNext());
			}
		} catch (Exception e) {

			throw e;

		} finally {
			contactscursor.close();
			closedatabase();
		}
		return objGroup;
	}

	/**
	 * Maps columns 0 to 6 of each row onto a ReportingModel and takes the read/unread flag from
	 * column 8, so the query must return at least nine columns; column 7 is not read. Errors are
	 * printed, and the reports read so far are returned.
	 */
	public ArrayList<ReportingModel> getReports(String query) {
		ArrayList<ReportingModel> arrLense = new ArrayList<ReportingModel>();
		Cursor getReportCursor = null;
		try {
			openDataBase();
			getReportCursor = db.rawQuery(query, null);
			if (getReportCursor.moveToFirst()) {

				do {
					ReportingModel report = new ReportingModel();
					report.setProblemid(getReportCursor.getString(0));
					report.setUsername(getReportCursor.getString(1));
					report.setDate(getReportCursor.getString(2));
					report.setProblemdesc(getReportCursor.getString(3));
					report.setOnlineurl(getReportCursor.getString(4));
					report.setUserid(getReportCursor.getString(5));
					report.setThumbImage(getReportCursor.getString(6));
					report.setReadunread(getReportCursor.getString(8));
					arrLense.add(report);
				} while (getReportCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getReportCursor != null) {
				getReportCursor.close();
			}
			closedatabase();
		}
		return arrLense;
	}

	/**
	 * Computes the next id as MAX(column)+1 over the table, so a maximum of 41 gives 42. An empty
	 * table still returns one row holding NULL, which yields 1. On any error the starting value 0
	 * is returned. The table and column names are concatenated into the SQL, so they must be valid
	 * identifiers.
	 */
	public long getNextId(String TableName, String CoLumnName) {
		long id = 0;
		Cursor cursor = null;
		try {
			openDataBase();

			String QUERTY = "SELECT MAX(" + CoLumnName + ") FROM " + TableName.trim();
			cursor = db.rawQuery(QUERTY.trim(), null);

			if (cursor.moveToNext()) {
				String idIs = cursor.getString(0);
				if (idIs == null) {
					id = Long.parseLong("0") + 1;
				} else {
					id = Long.parseLong(idIs) + 1;
				}

			}

			else {

				id = 1;
			}
			Log.d("Query", "" + id);
		} catch (Exception e) {
			e.printStackTrace();

			return id;
		} finally {
			if (cursor != null) {
				cursor.close();
			}

			closedatabase();
		}
		return id;
	}

	/**
	 * Returns name/value pairs from columns 0 and 1. Any failure is swallowed, leaving only the
	 * pairs read before it, possibly none.
	 */
	public ArrayList<AttributeModel> getAttributeValues(String query) throws Exception {
		ArrayList<AttributeModel> arrAttributes = new ArrayList<AttributeModel>();
		Cursor attributequries = null;
		try {
			openDataBase();
			attributequries = db.rawQuery(query, null);
			if (attributequries.moveToFirst()) {

				do {
					AttributeModel Attribute = new AttributeModel();
					Attribute.setAttributeName(attributequries.getString(0));
					Attribute.setAttributeValue(attributequries.getString(1));
					arrAttributes.add(Attribute);
				} while (attributequries.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (attributequries != null) {
				attributequries.close();
			}
			closedatabase();
		}

		return arrAttributes;
	}

	/**
	 * Collects the first column of every row. Errors are swallowed, so a bad query returns an
	 * empty list instead of throwing.
	 */
	public ArrayList<String> getImageURLS(String query) throws Exception {
		ArrayList<String> arrImages = new ArrayList<String>();
		Cursor imageURLcursor = null;
		try {
			openDataBase();
			imageURLcursor = db.rawQuery(query, null);
			if (imageURLcursor.moveToFirst()) {

				do {

					arrImages.add(imageURLcursor.getString(0));
				} while (imageURLcursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (imageURLcursor != null) {
				imageURLcursor.close();
			}
			closedatabase();
		}

		return arrImages;
	}

	/**
	 * Runs a statement that returns no rows and reports 1 on success or 0 when execSQL throws; the
	 * exception itself is discarded.
	 */
	public int execute(String query) {
		try {

			openDataBase();
			db.execSQL(query);
			return 1;
		} catch (Exception e) {
		} finally {
			closedatabase();
		}
		return 0;
	}

	/**
	 * Behaves like execute, but logs the statement before running it.
	 */
	public int executePatchQuery(String query) {
		try {
			Log.d("QUERY", "" + query);
			openDataBase();
			db.execSQL(query);

			return 1;
		} catch (Exception e) {
		} finally {
			closedatabase();
		}
		return 0;
	}

	/**
	 * The result is 1 whether or not execSQL throws; a failure shows only in the printed stack
	 * trace.
	 */
	public int executeReports(String query) {
		try {
			openDataBase();
			Log.d("Data is reading", "" + query);
			db.execSQL(query);
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
		return 1;
	}

	/**
	 * Binds both ids as parameters, trimming the type first. Returns true when
	 * tblReportAttributeDetails holds at least one matching row. The early return still passes
	 * through finally, so the cursor is closed.
	 */
	public boolean checkReportExsistence(String ReportId, String Type) {
		Cursor cursor = null;
		int count = 0;
		try {
			openDataBase();
			String Query = "SELECT * FROM tblReportAttributeDetails where ReportId=?"
					+ " and AttributeId=?";
			cursor = db.rawQuery(Query, new String[] { ReportId, Type.trim() });
			count = cursor.getCount();
			if (count > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return false;
	}

	/**
	 * Maps column 0 as an int id and column 1 as the name onto FieldTypes. Exceptions are
	 * rethrown.
	 */
	public ArrayList<FieldTypes> getFiledDetails(String strQuery) throws Exception {
		ArrayList<FieldTypes> arrCat = new ArrayList<FieldTypes>();
		Cursor cr = null;
		try {
			openDataBase();
			cr = db.rawQuery(strQuery, null);

			if (cr.moveToFirst()) {
				do {
					FieldTypes objTypes = new FieldTypes();
					objTypes.setId(cr.getInt(0));
					objTypes.setName(cr.getString(1));
					arrCat.add(objTypes);
				} while (cr.moveToNext());
			}
		} catch (Exception e) {

			throw e;
		} finally {
			cr.close();
			closedatabase();
		}
		return arrCat;
	}

	/**
	 * Runs a single-value query, such as a COUNT or MAX, through a compiled statement inside a
	 * transaction that is never marked successful, so endTransaction rolls back anything the
	 * statement changes. simpleQueryForLong throws SQLiteDoneException when the query returns no
	 * rows, and that exception is rethrown.
	 */
	public Long getMaCountId(String strQuery) throws Exception {
		long countRec;
		try {
			openDataBase();
			db.beginTransaction();
			SQLiteStatement stmtSelectRec = db.compileStatement(strQuery);
			countRec = stmtSelectRec.simpleQueryForLong();
		} catch (Exception ex) {
			throw ex;
		} finally {
			db.endTransaction();
			closedatabase();
		}
		return countRec;
	}

	/**
	 * Works the same way as getMaCountId but returns a primitive long.
	 */
	public long getCount(String strQuery) throws Exception {
		long countRec;
		try {
			openDataBase();
			db.beginTransaction();
			SQLiteStatement stmtSelectRec = db.compileStatement(strQuery);
			countRec = stmtSelectRec.simpleQueryForLong();
		} catch (Exception ex) {
			throw ex;
		} finally {
			db.endTransaction();
			closedatabase();
		}
		return countRec;
	}

	/**
	 * Streams the bundled asset into DB_PATH+DB_NAME in 1024-byte chunks, overwriting any file
	 * already there. read returns -1 at the end of the asset, which ends the loop.
	 */
	private void copydatabase() throws IOException {
		// Open your local db as the input stream
		InputStream myinput = myContext.getAssets().open(DB_NAME);

		// Path of the database file
		String outfilename = DB_PATH + DB_NAME;

		// Open the database file as the output stream
		OutputStream myoutput = new FileOutputStream(outfilename);

		// transfer byte to inputfile to outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myinput.read(buffer)) > 0) {
			myoutput.write(buffer, 0, length);
		}

		// Close the streams
		myoutput.flush();
		myoutput.close();
		myinput.close();

	}

	/**
	 * Tests only whether the file exists, not whether it holds a valid database.
	 */
	private boolean checkdatabase() {
		boolean checkdb = false;
		try {
			String myPath = DB_PATH + DB_NAME;
			File dbfile = new File(myPath);
			checkdb = dbfile.exists();
		} catch (SQLiteException e) {

		}

		return checkdb;
	}

	/**
	 * Copies the asset only when no file exists yet, so this never overwrites an existing
	 * database. A copy failure is logged and swallowed, so callers see no IOException from it.
	 */
	public void createdatabase() throws IOException {
		boolean dbexist = checkdatabase();
		if (dbexist) {

		} else {

			try {
				this.copydatabase();
			} catch (IOException e) {
				Log.d("Databse error", "error");
			}
		}
	}

	/**
	 * Returns the first column of the first row of the configuration query that
	 * InflateQuries.getConfi builds for the key "url". Returns null when there is no row or the
	 * query fails.
	 */
	public String getConfiguration(String wherArg) {
		String RESULT = null;
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(InflateQuries.getConfi("" + "url"), null);

			if (cursor.moveToNext()) {
				RESULT = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
		return RESULT;
	}

	/**
	 * Looks up the crop name for an id and language in tblCrops_ln using bound parameters. A null
	 * or empty id, or no matching row, yields the not_avl_tag string, and the early return still
	 * runs finally. An exception before the assignment leaves the result null.
	 */
	public String getCropNameFromId(String CropID, String lang) {

		String CroName = null;
		Cursor cursor = null;
		try {

			if (CropID != null && !CropID.equalsIgnoreCase("")) {
				openDataBase();
				cursor = db.rawQuery("SELECT CropName FROM tblCrops_ln where cropID=? and lang_id=?",
						new String[] { CropID, String.valueOf(lang) });

				if (cursor.moveToNext()) {
					CroName = cursor.getString(0);
				} else {
					CroName = myContext.getResources().getString(R.string.not_avl_tag);
				}
			} else {

				return (CroName = myContext.getResources().getString(R.string.not_avl_tag));
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return CroName;
	}

	/**
	 * Follows the getCropNameFromId pattern for tblLookup_ln, matching code, type and language.
	 * String.valueOf turns a null type or language into the text "null" before binding.
	 */
	public String getLookUpvalueFromId(String lookupCode, String lookuptype, String langid) {
		String CroName = null;
		Cursor cursor = null;
		try {

			if (lookupCode != null && !lookupCode.equalsIgnoreCase("")) {
				openDataBase();
				cursor = db.rawQuery(
						"select lookupvalue from tblLookup_ln where lookupcode=? and lookuptype=? and lang_id=?",
						new String[] { lookupCode, String.valueOf(lookuptype), String.valueOf(langid) });

				if (cursor.moveToNext()) {
					CroName = cursor.getString(0);
				} else {
					CroName = myContext.getResources().getString(R.string.not_avl_tag);
				}
			} else {

				return (CroName = myContext.getResources().getString(R.string.not_avl_tag));

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return CroName;
	}

	/**
	 * Stores only the number and name. Returns the new row id cast to int, -1 when the insert
	 * fails, or 0 when an exception is thrown.
	 */
	public int addnewContact(ContactBean bean) {

		int status = 0;
		try {
			openDataBase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("CONTACT_NUMBER", bean.getContacnumber());
			contentValues.put("CONTACT_NAME", bean.getName());
			status = (int) db.insert("contacts_table", null, contentValues);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
		return status;

	}

	/**
	 * Inserts the solutions one at a time through insertSolutionDetails, with no shared
	 * transaction, and logs whether each insert produced a positive row id. A failed item does not
	 * stop the rest.
	 */
	public long insertSolution(ArrayList<SolutionObject> getSolutions) {
		long insertedVal = 0;
		for (int i = 0; i < getSolutions.size(); i++) {
			SolutionObject solution = getSolutions.get(i);
			long check = insertSolutionDetails(solution);
			if (check > 0) {
				Log.d("Done", "Done");
			} else {
				Log.d("Fail", "Fail");
			}
		}

		return insertedVal;
	}

	/**
	 * Every value is stored as text via "" +, so a null field becomes the string "null". Returns
	 * the new row id, or -1 when the insert fails or throws.
	 */
	public long insertSolutionDetails(SolutionObject solution) {
		long status = -1;
		try {
			openDataBase();
			ContentValues holder = new ContentValues();
			holder.put("SolutionId", "" + solution.getSolutionId());
			holder.put("ReportID", "" + solution.getReportID());
			holder.put("ReportedBy", "" + solution.getReportedBy());
			holder.put("GroupId", "" + solution.getGroupId());
			holder.put("SolutionReportedTo", "" + solution.getSolutionReportedTo());
			holder.put("Solution", "" + solution.getSolution());
			holder.put("SolvedDate", "" + solution.getSolvedDate());
			holder.put("SolvedTime", "" + solution.getSolvedTime());
			holder.put("SolutionAudioPath", "" + solution.getSolutionAudioPath());
			holder.put("SolutionVideoPath", "" + solution.getSolutionVideoPath());
			holder.put("PDAUpdatedStatus", "" + solution.getPDAUpdatedStatus());
			holder.put("SolutionStatus", "" + solution.getSolutionStatus());
			holder.put("UserId", "" + solution.getUserId());
			status = db.insert("tblSolutions", null, holder);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
		return status;
	}

	/**
	 * Returns the first column of the latest-offset query for the report, or "0" when there is no
	 * row, the value is NULL or the query fails.
	 */
	public String getOffset(String ReportId) {
		String LatestReportId = "0";
		Cursor cursor = null;
		try {
			openDataBase();
			cursor = db.rawQuery(InflateQuries.getSolutionLatestOffset(ReportId), null);
			if (cursor.getCount() > 0 && cursor.moveToNext()) {
				LatestReportId = cursor.getString(0);
				if (LatestReportId == null) {
					LatestReportId = "0";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return LatestReportId;
	}

	/**
	 * Joins the first column of every row, each followed by a comma, so ids 3 and 7 give "3,7,".
	 * No rows give "".
	 */
	public String getUnseen() {
		String UNSEEN = "";
		Cursor cursor = null;
		try {
			openDataBase();
			cursor = db.rawQuery(InflateQuries.getUnseen("Unseen"), null);

			while (cursor.moveToNext()) {
				UNSEEN = UNSEEN + cursor.getString(0) + ",";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return UNSEEN;
	}

	/**
	 * Sets SolutionStatus for one SolutionId and returns the number of rows changed: 0 when none
	 * match, or -1 when the update throws.
	 */
	public long updateSeendetails(String SoulID, String State) {
		long status = -1;
		ContentValues cv = new ContentValues();
		try {
			openDataBase();
			cv.put("SolutionStatus", State);
			status = db.update("tblSolutions", cv, "SolutionId=?", new String[] { SoulID });
		} catch (Exception e) {
		} finally {
			closedatabase();
		}
		return status;
	}

	/**
	 * Reads columns by name, so their order in the query does not matter, but each named column
	 * must be present. getColumnIndex returns -1 for a missing column, and the get call then
	 * throws, which ends the list early.
	 */
	public ArrayList<SolutionObject> getSolution(String reportId) {
		ArrayList<SolutionObject> solutions = new ArrayList<SolutionObject>();
		Cursor cursor = null;
		try {
			openDataBase();
			cursor = db.rawQuery(InflateQuries.getAllSolution(reportId), null);
			if (cursor.moveToFirst()) {
				do {
					SolutionObject solution = new SolutionObject();
					solution.setGroupId(cursor.getInt(cursor.getColumnIndex("GroupId")));
					solution.setReportID(cursor.getInt(cursor.getColumnIndex("ReportID")));
					solution.setSolutionId(cursor.getInt(cursor.getColumnIndex("SolutionId")));
					solution.setSolutionReportedTo(cursor.getInt(cursor.getColumnIndex("SolutionReportedTo")));
					solution.setReportedBy(cursor.getString(cursor.getColumnIndex("ReportedBy")));
					solution.setSolution(cursor.getString(cursor.getColumnIndex("Solution")));
					solution.setSolvedDate(cursor.getString(cursor.getColumnIndex("SolvedDate")));
					solution.setSolvedTime(cursor.getString(cursor.getColumnIndex("SolvedTime")));
					solution.setSolutionAudioPath(cursor.getString(cursor.getColumnIndex("SolutionAudioPath")));
					solution.setSolutionVideoPath(cursor.getString(cursor.getColumnIndex("SolutionVideoPath")));
					solution.setPDAUpdatedStatus(cursor.getString(cursor.getColumnIndex("PDAUpdatedStatus")));
					solution.setSolutionStatus(cursor.getString(cursor.getColumnIndex("SolutionStatus")));
					solution.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));
					solutions.add(solution);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return solutions;
	}

	/**
	 * Runs a DDL statement; failures are printed and not rethrown.
	 */
	public void createTable(String Query) {
		try {
			openDataBase();
			db.execSQL(Query);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * Failures are swallowed without logging, so adding a column that already exists fails quietly
	 * and leaves the existing column in place.
	 */
	public void addColumninDB(String Query) {
		try {

			openDataBase();
			db.execSQL(Query);

		} catch (Exception e) {
		} finally {
			closedatabase();
		}

	}

	/**
	 * Maps id, name and code from columns 0 to 2.
	 */
	public ArrayList<LanguageModel> getLanguage(String Query) {
		Cursor cursor = null;
		ArrayList<LanguageModel> model = new ArrayList<LanguageModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				LanguageModel LangModel = new LanguageModel();
				LangModel.setId(cursor.getString(0));
				LangModel.setName(cursor.getString(1));
				LangModel.setCode(cursor.getString(2));
				model.add(LangModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * A userType of 0 selects the group-name query built with the id. Any other value runs the
	 * contact-name query with the id bound as its parameter. A NULL or empty name falls back to
	 * the id itself, while no row at all returns "".
	 */
	public String getGroupDetailsBasedOnID(String ID, String lang, int userType) {
		Cursor cursor = null;
		String groupname = "";
		try {
			openDataBase();

			if (userType == 0) {
				cursor = db.rawQuery(InflateQuries.getGroupName(ID), null);
			} else {
				cursor = db.rawQuery(InflateQuries.getContactName(), new String[] { ID });
			}
			if (cursor.moveToNext()) {
				groupname = cursor.getString(0);
				if (groupname == null || groupname.equals("")) {
					groupname = ID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return groupname;
	}

	/**
	 * Starts from not_avl_tag and overwrites it with each row's first column, so the last row
	 * wins. With no rows the placeholder stays.
	 */
	public String getCropFromID(String ReportId, String langId) {
		Cursor cursor = null;
		String cropname = myContext.getResources().getString(R.string.not_avl_tag);
		try {
			openDataBase();
			cursor = db.rawQuery(InflateQuries.getCropName(ReportId, langId), null);
			while (cursor.moveToNext()) {
				cropname = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return cropname;
	}

	/**
	 * Works like getCropFromID for a lookup attribute: the last row wins. All three inputs are
	 * trimmed before the query is built, and the result is trimmed on return.
	 */
	public String getLookUpvalueFromID(String ReportId, String langId, String attribute) {
		Cursor cursor = null;
		String LookUpvalue = myContext.getResources().getString(R.string.not_avl_tag);
		try {
			openDataBase();
			System.out.println(
					"Query:::::::::" + InflateQuries.getLooKupValue(langId.trim(), attribute.trim(), ReportId.trim()));
			cursor = db.rawQuery(InflateQuries.getLooKupValue(langId.trim(), attribute.trim(), ReportId.trim()), null);
			Log.d("details ", "details" + langId + "-" + attribute + "--" + ReportId);
			while (cursor.moveToNext()) {
				LookUpvalue = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return LookUpvalue.trim();
	}

	/**
	 * Runs any query and returns the trimmed first column of its last row, or not_avl_tag when
	 * there are no rows.
	 */
	public String getStringData(String query) {
		Cursor cursor = null;
		String LookUpvalue = myContext.getResources().getString(R.string.not_avl_tag);
		try {
			openDataBase();
			cursor = db.rawQuery(query, null);

			while (cursor.moveToNext()) {
				LookUpvalue = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return LookUpvalue.trim();
	}

	/**
	 * Sets Status to the text "true" on the rows with this ReportId and returns how many rows
	 * changed.
	 */
	public int addSeenUnseenState(String Report, String state) {
		int updatedRows = 0;
		try {
			openDataBase();
			ContentValues values = new ContentValues();
			values.put("Status", "true");
			updatedRows = db.update("tblReports", values, "ReportId" + "=?", new String[] { Report });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
		return updatedRows;
	}

	/**
	 * Returns the first column of the first row from the language-specific group query, or "" when
	 * there is none.
	 */
	public String getExpertFromId(String id, String lang) {
		Cursor cursor = null;
		String EXPERTname = "";
		try {
			openDataBase();
			cursor = db.rawQuery(InflateQuries.getGroupLang(id, lang), null);

			if (cursor.moveToNext()) {
				EXPERTname = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return EXPERTname;
	}

	/**
	 * Returns the first matching id, or null when there is no row or the query fails. Errors are
	 * not logged.
	 */
	public String chekSelectedUserType(String UserType) {
		Cursor cursor = null;
		String Id = null;
		try {
			openDataBase();
			cursor = db.rawQuery(InflateQuries.getExpertGroupFromValue(UserType), null);
			if (cursor.moveToNext()) {
				Id = cursor.getString(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return Id;
	}

	/**
	 * Builds a ContactData for each returned user and attaches a last-message summary from
	 * getGroupLastMessageInfo, which runs on the connection this method has already opened. The
	 * phone number in column 3 is compared with each entry of the comma list contactsChecked.
	 * Checked users are kept only when isShow is true, and unchecked users are always kept. For
	 * example, with "111,222" and isShow false, the user with 222 is left out.
	 */
	public ArrayList<ContactData> getAllUserDetails(String Query, String userID, String contactsChecked,
			boolean isShow) {
		Cursor cursor = null;
		ArrayList<ContactData> model = new ArrayList<ContactData>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				ContactData contactModel = new ContactData();
				contactModel.setId(cursor.getString(0));
				contactModel.setFirstname(cursor.getString(1));
				contactModel.setDisplayName(cursor.getString(2));
				contactModel.setPhoneNmb(cursor.getString(3));
				contactModel.setCropLenseAccount(true);
				contactModel.setLenseInfo(getGroupLastMessageInfo(
						InflateQuries.getContactLastMessageInfo(cursor.getString(0), userID, "2")));

				// The list is split again for every row. An empty contactsChecked yields a single
				// "" entry.
				String[] arr = contactsChecked.split(",");
				for (int i = 0; i < arr.length; i++) {
					if (arr[i].equalsIgnoreCase(cursor.getString(3))) {
						contactModel.setChecked(true);
						break;
					}
					// This line runs only while no entry has matched yet, so the flag ends false
					// unless a later entry matches and breaks out of the loop.
					contactModel.setChecked(false);
				}

				if (contactModel.isChecked()) {
					if (isShow) {
						model.add(contactModel);
					}
				} else {
					model.add(contactModel);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * Builds picker Contacts from columns 1 to 3. The contactsChecked list is split once, before
	 * the loop.
	 */
	public ArrayList<Contact> getAllUserDetailsAsContacts(String Query, String contactsChecked, boolean isShow) {
		Cursor cursor = null;
		ArrayList<Contact> model = new ArrayList<Contact>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			String[] arr = contactsChecked.split(",");

			while (cursor.moveToNext()) {
				Contact contactModel = new Contact();
				contactModel.setContactName(cursor.getString(1));
				// This second call replaces the name set from column 1, so the stored name comes
				// from column 2.
				contactModel.setContactName(cursor.getString(2));
				contactModel.setContactNumber(cursor.getString(3));
				contactModel.setiConceptContact(true);

				// Only when isShow is true is a contact marked not required, and only if its
				// trimmed number matches a listed number, ignoring case. Every contact is still
				// added.
				if (isShow) {
					for (int i = 0; i < arr.length; i++) {
						if (arr[i].trim().equalsIgnoreCase(contactModel.getContactNumber().trim())) {
							contactModel.setRequired(false);

							break;
						}
					}
				}

				model.add(contactModel);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * Maps id, name and email from columns 0 to 2.
	 */
	public ArrayList<SharedContactModel> getAllUserDetailsForSharing(String Query) {
		Cursor cursor = null;
		ArrayList<SharedContactModel> model = new ArrayList<SharedContactModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				SharedContactModel contactModel = new SharedContactModel();
				contactModel.setId(cursor.getString(0));
				contactModel.setName(cursor.getString(1));
				contactModel.setEmailId(cursor.getString(2));
				model.add(contactModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * Stores a group with the given user in both creator fields. The boolean isPublic goes into
	 * GroupType, which Android stores as 1 or 0 and getAllGroups reads back with getInt == 1. The
	 * insert result is not checked; only exceptions propagate.
	 */
	public void insertGroupDetails(GroupModel model, String createdBy) throws Exception {
		try {
			openDataBase();
			ContentValues CV = new ContentValues();
			CV.put("GroupID", model.getGroupID());

			CV.put("GroupName", model.getGroupName());
			CV.put("GroupDescription", model.getGroupDescription());
			CV.put("LogoThumb", model.getLogoThumb());
			CV.put("GroupLogo", model.getGroupLogo());
			CV.put("GroupType", model.isPublic());
			CV.put("GroupCreatedBy", createdBy);
			CV.put("CreatedBy", createdBy);
			CV.put("CreatedDate", DateTime.getDateAndTime());

			db.insert("tblGroups", null, CV);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closedatabase();
		}
	}

	/**
	 * Expects group id, name, description, logo, type, creator and thumbnail in columns 0 to 6.
	 * For each group, getGroupLastMessageInfo runs a second query on the same open connection
	 * while this cursor is still being read.
	 */
	public ArrayList<GroupModel> getAllGroups(String Query, String dummy) {
		Cursor cursor = null;
		ArrayList<GroupModel> model = new ArrayList<GroupModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				GroupModel groupModel = new GroupModel();
				groupModel.setGroupID(cursor.getString(0));
				groupModel.setGroupName(cursor.getString(1));
				groupModel.setGroupDescription(cursor.getString(2));
				groupModel.setGroupLogo(cursor.getString(3));
				groupModel.setPublic(cursor.getInt(4) == 1 ? true : false);
				groupModel.setGroupCreatedBy(cursor.getString(5));
				groupModel.setLogoThumb(cursor.getString(6));
				groupModel.setGroupInfo(getGroupLastMessageInfo(
						InflateQuries.getLastMessageInfo(cursor.getString(0), "1")));
				model.add(groupModel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * Uses db directly without calling openDataBase, so it needs a caller that has already opened
	 * the shared connection, as getAllGroups and getAllUserDetails do. It joins six columns of the
	 * last row with commas, so total 5, seen 3 and unseen 2 give "5,3,2," followed by the date,
	 * reporter and comment. Returns null when there are no rows or the query fails.
	 */
	private String getGroupLastMessageInfo(String query) {
		Cursor cursor = null;
		String response = null;
		try {
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				String totalcount = cursor.getString(0);
				String seen = cursor.getString(1);
				String unseen = cursor.getString(2);
				String rdate = cursor.getString(3);
				String reportedBy = cursor.getString(4);
				String comments = cursor.getString(5);
				response = totalcount + "," + seen + "," + unseen + "," + rdate + "," + reportedBy + "," + comments;
			}

		} catch (Exception e) {

		} finally {
			cursor.close();
		}
		return response;
	}

	public ArrayList<SharedContactModel> getAllGroupsForSharing(String Query) {
		Cursor cursor = null;
		ArrayList<SharedContactModel> model = new ArrayList<SharedContactModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				SharedContactModel groupModel = new SharedContactModel();
				groupModel.setId(cursor.getString(0));
				groupModel.setName(cursor.getString(1));
				groupModel.setEmailId(cursor.getString(2));
				model.add(groupModel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * Returns the group from the last row, or null when there are none.
	 */
	public GroupModel getGroupInfo(String query) {
		Cursor cursor = null;
		GroupModel groupModel = null;
		try {
			openDataBase();
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				groupModel = new GroupModel();
				groupModel.setGroupID(cursor.getString(0));
				groupModel.setGroupName(cursor.getString(1));
				groupModel.setGroupDescription(cursor.getString(2));
				groupModel.setGroupLogo(cursor.getString(3));
				// Its callers select GroupID,GroupName,GroupDescription,GroupLogo,LogoThumb,GroupType,GroupCreatedBy.
				groupModel.setLogoThumb(cursor.getString(4));
				groupModel.setPublic(cursor.getInt(5) == 1 ? true : false);
				groupModel.setGroupCreatedBy(cursor.getString(6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return groupModel;
	}

	/**
	 * IsGroupAdmin receives the model's boolean, stored as 1 or 0. Exceptions propagate to the
	 * caller.
	 */
	public void insertGroupMembers(GroupMemberModel model) throws Exception {
		try {
			openDataBase();
			ContentValues CV = new ContentValues();
			CV.put("GroupID", model.getGroupID());
			CV.put("UserID", model.getUserID());
			CV.put("IsGroupAdmin", model.isGroupAdmin());
			CV.put("GroupJoinedDate", model.getJoinDate());
			CV.put("GroupExitDate", model.getExitDate());
			CV.put("UserName", model.getUserName());
			CV.put("MOBNumber", model.getMobileNumber());

			db.insert("tblGroupMembers", null, CV);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closedatabase();
		}
	}

	/**
	 * Joins the non-null names, each followed by a comma, so names A and B give "A,B,". NULL names
	 * are skipped.
	 */
	public String getGroupMembers(String query) {
		Cursor cursor = null;
		String groupMembers = "";
		try {
			openDataBase();
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (name != null)
					groupMembers = groupMembers + name + ",";
			}
			groupMembers = groupMembers + "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return groupMembers;
	}

	/**
	 * Reads id, name, phone and an admin flag, where only the value 1 counts as admin.
	 */
	public ArrayList<GroupMemberInfo> getGroupMembersInfo(String query) {
		Cursor cursor = null;
		ArrayList<GroupMemberInfo> groupMembers = new ArrayList<GroupMemberInfo>();
		try {
			openDataBase();
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String phone = cursor.getString(2);
				boolean isAdmin = (cursor.getInt(3) == 1 ? true : false);
				GroupMemberInfo groupMember = new GroupMemberInfo(id, name, phone);
				groupMember.setGroupAdmin(isAdmin);
				groupMembers.add(groupMember);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return groupMembers;
	}

	/**
	 * Reads the same columns as getGroupMembersInfo but maps them onto ContactData.
	 */
	public ArrayList<ContactData> getGroupMembersInfoUsingContactData(String query) {
		Cursor cursor = null;
		ArrayList<ContactData> groupMembers = new ArrayList<ContactData>();
		try {
			openDataBase();
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String phone = cursor.getString(2);
				boolean isAdmin = (cursor.getInt(3) == 1 ? true : false);
				ContactData groupMember = new ContactData();
				groupMember.setId(id);
				groupMember.setDisplayName(name);
				groupMember.setPhoneNmb(phone);
				groupMember.setGroupAdmin(isAdmin);
				groupMembers.add(groupMember);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return groupMembers;
	}

	/**
	 * Stores id, name and mobile. Mobile1 is the column that getUserIdsOfContacts and the
	 * three-argument insertGroupMembersMapping search by.
	 */
	public void insertUserDetails(UserDetailModel model) throws Exception {
		try {
			openDataBase();
			ContentValues CV = new ContentValues();
			CV.put("UserId", model.getUserId());

			CV.put("UserName", model.getUserName());
			CV.put("Mobile1", model.getMobile());

			db.insert("tblUserDetails", null, CV);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closedatabase();
		}
	}

	/**
	 * Joins the first column of each row, each followed by a comma. No rows give "".
	 */
	public String getAllReportIds(String query) {
		String reportIds = "";
		Cursor getReportCursor = null;
		try {
			openDataBase();
			getReportCursor = db.rawQuery(query, null);
			if (getReportCursor.moveToFirst()) {

				do {
					reportIds += getReportCursor.getString(0) + ",";
				} while (getReportCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getReportCursor != null) {
				getReportCursor.close();
			}
			closedatabase();
		}
		return reportIds;
	}

	/**
	 * Reads ReportId, ShareTypeId and ShareWithIds from the JSON and pairs the two comma lists by
	 * position, so ShareWithIds "4,9" with ShareTypeId "1,2" gives the pairs (4,1) and (9,2).
	 * Nothing is inserted when the lists differ in length, and pairs already stored are skipped
	 * via isAlreadyContains. A missing key throws JSONException, which is printed.
	 */
	public void insertSharedReportDetails(JSONObject jsonObj) {
		try {

			String reportId = jsonObj.getString("ReportId");
			String sharedTypeIds = jsonObj.getString("ShareTypeId");
			String withIds = jsonObj.getString("ShareWithIds");
			String[] arr = withIds.split(",");
			String[] arr2 = sharedTypeIds.split(",");
			if (arr.length == arr2.length) {
				for (int i = 0; i < arr.length; i++) {
					if (!isAlreadyContains(reportId, "" + arr[i], arr2[i])) {
						// isAlreadyContains ends with closedatabase, so the connection is
						// requested again before each insert; openDataBase returns the existing
						// one while it is still open.
						openDataBase();
						ContentValues CV = new ContentValues();
						CV.put("ReportId", "" + reportId);
						CV.put("SharedWithID", "" + arr[i]);
						CV.put("ShareTypeId", arr2[i]);
						db.insert("tblSharedReportDetails", null, CV);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * Checks tblSharedReportDetails for an exact match on report, target and share type, using
	 * bound parameters.
	 */
	public boolean isAlreadyContains(String reportId, String sharedWithId, String shareTypeId) {
		boolean isContain = false;
		Cursor getReportCursor = null;
		try {
			openDataBase();
			String Query = "SELECT * FROM tblSharedReportDetails WHERE ReportId = ? AND SharedWithID = ?"
					+ " AND ShareTypeId = ?";
			getReportCursor = db.rawQuery(Query, new String[] { reportId, sharedWithId, shareTypeId });
			if (getReportCursor.moveToFirst() && getReportCursor.getCount() != 0) {
				isContain = true;
			} else {
				isContain = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getReportCursor != null) {
				getReportCursor.close();
			}
			closedatabase();
		}
		return isContain;
	}

	/**
	 * Returns true as soon as any row's first column equals userId, ignoring case. A NULL value
	 * throws inside the loop, and the method then returns false.
	 */
	public boolean isAdminUserForGroup(String query, String userId) {
		Cursor getReportCursor = null;
		boolean isAdmin = false;
		try {
			openDataBase();

			getReportCursor = db.rawQuery(query, null);
			if (getReportCursor.moveToFirst()) {

				do {
					String admin = getReportCursor.getString(0);
					if (admin.equalsIgnoreCase(userId))
						return true;
				} while (getReportCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getReportCursor != null) {
				getReportCursor.close();
			}
			closedatabase();
		}
		return isAdmin;
	}

	/**
	 * Counts rows by stepping through the cursor, so the result equals the number of rows the
	 * query returns.
	 */
	public int getAdminCount(String query) {
		Cursor getReportCursor = null;
		int count = 0;
		try {
			openDataBase();

			getReportCursor = db.rawQuery(query, null);
			if (getReportCursor.moveToFirst()) {

				do {
					count++;
				} while (getReportCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getReportCursor != null) {
				getReportCursor.close();
			}
			closedatabase();
		}
		return count;
	}

	/**
	 * Inserts without the duplicate check that insertSharedReportDetails applies, and also records
	 * the sharer in CreatedBy.
	 */
	public void insertSharedReports(String reportId, String sharedTypeId, String shareWithId, String sharedBy) {
		try {

			openDataBase();
			ContentValues CV = new ContentValues();
			CV.put("ReportId", reportId);
			CV.put("SharedWithID", shareWithId);
			CV.put("ShareTypeId", sharedTypeId);
			CV.put("CreatedBy", sharedBy);
			db.insert("tblSharedReportDetails", null, CV);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * Returns the first column of the last row, turning NULL or "" into "0". No rows or an error
	 * also give "0".
	 */
	public String getSingleValue(String query) {
		String value = "0";
		Cursor getReportCursor = null;
		try {
			openDataBase();
			getReportCursor = db.rawQuery(query, null);
			if (getReportCursor.moveToFirst()) {

				do {
					value = getReportCursor.getString(0);
					if (value == null || value.equalsIgnoreCase(""))
						value = "0";
				} while (getReportCursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (getReportCursor != null) {
				getReportCursor.close();
			}
			closedatabase();
		}
		return value;
	}

	/**
	 * Splits four comma lists and inserts one tblGroupMembers row per id, taking the admin flag,
	 * name and number from the same position. The other lists must have as many entries as
	 * groupMappingIDs. A shorter list throws once its end is passed, and the rows already inserted
	 * stay.
	 */
	public void insertGroupMembersMapping(String groupMappingIDs, String groupId, String userId, String UserNames,
			String AdminList, String contactNos) {

		try {
			String[] arr = groupMappingIDs.split(",");
			String[] UserNamesArr = UserNames.split(",");
			String[] AdminListArr = AdminList.split(",");
			String[] contactNosArr = contactNos.split(",");

			openDataBase();
			for (int i = 0; i < arr.length; i++) {
				ContentValues CV = new ContentValues();
				CV.put("GroupID", groupId);
				CV.put("UserID", arr[i]);
				CV.put("IsGroupAdmin", AdminListArr[i]);
				CV.put("UserName", UserNamesArr[i]);
				CV.put("MOBNumber", contactNosArr[i]);

				db.insert("tblGroupMembers", null, CV);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * Inserts one message row, tied to a group and to the report it follows.
	 */
	public void insertTblMessage(String groupId, String message, String afterReportId) {

		try {

			openDataBase();
			ContentValues CV = new ContentValues();
			CV.put("groupId", groupId);
			CV.put("after_reportId", afterReportId);
			CV.put("message", message);

			db.insert("tbl_Messages", null, CV);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * The query returns group id, report id and message, in that order. MessageModel's constructor
	 * takes group, message and report id, hence the reordering below.
	 */
	public ArrayList<MessageModel> getAllMessages(String messagesQuery) {
		Cursor cursor = null;
		ArrayList<MessageModel> messages = new ArrayList<MessageModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(messagesQuery, null);
			while (cursor.moveToNext()) {
				String groupID = cursor.getString(0);
				String aftereportId = cursor.getString(1);
				String message = cursor.getString(2);
				MessageModel model = new MessageModel(groupID, message, aftereportId);
				messages.add(model);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return messages;
	}

	/**
	 * Stores one join request row with the requester, group, profId and reason.
	 */
	public void insertTblJoinRequest(GroupJoinModel model) {

		try {

			openDataBase();
			ContentValues CV = new ContentValues();
			CV.put("UserId", model.getUserId());
			CV.put("UserName", model.getUserName());
			CV.put("UserMobile", model.getUserMobile());
			CV.put("groupId", model.getGroupId());
			CV.put("profId", model.getProfId());
			CV.put("Reason", model.getReason());

			db.insert("tbl_GroupJoinRequests", null, CV);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * Expects group name in column 0, then user id, name, mobile, group id, profId and reason,
	 * with the request's own id in column 7.
	 */
	public ArrayList<GroupJoinModel> getAllJoinRequests(String joinRequestQuery) {
		Cursor cursor = null;
		ArrayList<GroupJoinModel> requests = new ArrayList<GroupJoinModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(joinRequestQuery, null);
			while (cursor.moveToNext()) {
				String groupName = cursor.getString(0);
				String userId = cursor.getString(1);
				String userName = cursor.getString(2);
				String userMobile = cursor.getString(3);
				String groupId = cursor.getString(4);
				String profId = cursor.getString(5);
				String reason = cursor.getString(6);
				String id = cursor.getString(7);
				GroupJoinModel model = new GroupJoinModel(userId, userName, userMobile, groupId, profId, reason);
				model.setGroupName(groupName);
				model.setId(id);
				requests.add(model);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return requests;
	}

	/**
	 * The list starts with the "Select your profession" prompt, so position 0 is never a real
	 * type. The types come from column 1.
	 */
	public ArrayList<String> getUserTypes(String getusertypes) {
		Cursor cursor = null;
		ArrayList<String> categories = new ArrayList<String>();
		categories.add("Select your profession");
		try {
			openDataBase();
			cursor = db.rawQuery(getusertypes, null);

			while (cursor.moveToNext()) {

				String userType = cursor.getString(1);
				categories.add(userType);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return categories;
	}

	/**
	 * Builds MenuModel(name, id), with column 0 read as an int id and column 1 as the name.
	 */
	public ArrayList<MenuModel> getLenseSharedIds(String getusertypes) {
		Cursor cursor = null;
		ArrayList<MenuModel> categories = new ArrayList<MenuModel>();

		try {
			openDataBase();
			cursor = db.rawQuery(getusertypes, null);

			while (cursor.moveToNext()) {
				int groupID = cursor.getInt(0);
				String groupName = cursor.getString(1);
				categories.add(new MenuModel(groupName, groupID));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return categories;
	}

	/**
	 * Uses the same mapping as getLenseSharedIds, for users.
	 */
	public ArrayList<MenuModel> getSharedetails(String query) {
		Cursor cursor = null;
		ArrayList<MenuModel> categories = new ArrayList<MenuModel>();

		try {
			openDataBase();
			cursor = db.rawQuery(query, null);

			while (cursor.moveToNext()) {
				int userID = cursor.getInt(0);
				String userName = cursor.getString(1);
				categories.add(new MenuModel(userName, userID));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return categories;
	}

	/**
	 * Returns the contact from the last row, or null when there are none.
	 */
	public ContactData getContactIds(String Query) {
		ContactData contactModel = null;
		Cursor cursor = null;
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				contactModel = new ContactData();
				contactModel.setId(cursor.getString(0));
				contactModel.setDisplayName(cursor.getString(1));
				contactModel.setPhoneNmb(cursor.getString(2));

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return contactModel;
	}

	/**
	 * Looks up each comma-separated number in tblUserDetails.Mobile1 and appends every matching id
	 * followed by a comma, so numbers matching ids 12 and 40 give "12,40,". Numbers with no match
	 * add nothing.
	 */
	public String getUserIdsOfContacts(String contacts) {
		Cursor cursor = null;
		StringBuffer buffer = new StringBuffer();
		try {
			openDataBase();
			String[] arr = contacts.split(",");
			for (int i = 0; i < arr.length; i++) {
				String query = "SELECT UserId FROM tblUserDetails WHERE Mobile1 = ?";
				cursor = db.rawQuery(query, new String[] { arr[i] });
				while (cursor.moveToNext()) {
					int userID = cursor.getInt(0);
					buffer.append(userID).append(",");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return buffer.toString();
	}

	/**
	 * For each number, the matching tblUserDetails row supplies UserID and UserName, and
	 * IsGroupAdmin is 1 only for the given userId. When no user has that number, the row is still
	 * inserted with just GroupID and MOBNumber. With several matches, the last one wins. A
	 * non-numeric userId throws NumberFormatException at the first match, which ends the loop.
	 */
	public void insertGroupMembersMapping(String groupId, String contacts, String userId) {

		try {
			String[] contactNosArr = contacts.split(",");

			openDataBase();
			for (int i = 0; i < contactNosArr.length; i++) {
				ContentValues CV = new ContentValues();
				CV.put("GroupID", groupId);

				String query = "SELECT UserId, UserName FROM tblUserDetails WHERE Mobile1 = ?";
				Cursor cursor = db.rawQuery(query, new String[] { contactNosArr[i] });
				while (cursor.moveToNext()) {
					int userID = cursor.getInt(0);
					String userName = cursor.getString(1);
					CV.put("UserID", userID);
					CV.put("UserName", userName);
					if (userID == Integer.parseInt(userId))
						CV.put("IsGroupAdmin", 1);
					else
						CV.put("IsGroupAdmin", 0);

				}
				CV.put("MOBNumber", contactNosArr[i]);
				db.insert("tblGroupMembers", null, CV);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closedatabase();
		}
	}

	/**
	 * Lists only groups whose id is greater than 999999999, one row per group. GROUP_CONCAT joins
	 * the members' numbers and admin flags into the comma strings in columns 6 and 7. The LEFT
	 * JOIN keeps groups with no members, whose two strings are then NULL.
	 */
	public ArrayList<GroupModel> getAllPendingGroups() {
		String Query = "SELECT tg.GroupID,GroupName,GroupDescription,GroupLogo,GroupType, GroupCreatedBy, "
				+ "GROUP_CONCAT(MOBNumber) ,GROUP_CONCAT(IsGroupAdmin)  FROM tblGroups AS tg "
				+ "LEFT JOIN tblGroupMembers AS tGM ON tg.GroupId = tGM .GroupId "
				+ "WHERE tg.GroupId >999999999 Group BY tg.GroupID";
		Cursor cursor = null;
		ArrayList<GroupModel> model = new ArrayList<GroupModel>();
		try {
			openDataBase();
			cursor = db.rawQuery(Query, null);
			while (cursor.moveToNext()) {
				GroupModel groupModel = new GroupModel();
				groupModel.setGroupID(cursor.getString(0));
				groupModel.setGroupName(cursor.getString(1));
				groupModel.setGroupDescription(cursor.getString(2));
				groupModel.setGroupLogo(cursor.getString(3));
				groupModel.setPublic(cursor.getInt(4) == 1 ? true : false);
				groupModel.setGroupCreatedBy(cursor.getString(5));
				groupModel.setContacts(cursor.getString(6));
				groupModel.setAdminContacts(cursor.getString(7));

				model.add(groupModel);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closedatabase();
		}
		return model;
	}

	/**
	 * Makes sure the three statistics tables exist, then returns the latest or earliest
	 * DateOfCount as a day. With no statistics it returns today at midnight, because formatting
	 * and reparsing with yyyy-MM-dd drops the time. Only java.sql.SQLException and ParseException
	 * are caught; SQLite errors are unchecked and reach the caller.
	 */
	public Date getTopDateOfStatistics(boolean maximum) {
		String sql1 = "CREATE TABLE IF NOT EXISTS  \"Statistics\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"GID\" INTEGER, \"UID\" INTEGER, \"DateOfCount\" DATETIME, \"Count\" INTEGER)";
		String sql2 = "CREATE TABLE IF NOT EXISTS  \"HierarchyTable\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"UID\" INTEGER, \"MID\" INTEGER, \"UserName\" TEXT, \"PhoneNo\" TEXT)";
		String sql3 = "CREATE TABLE IF NOT EXISTS  \"GroupNames\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"GID\" INTEGER, \"GroupName\" TEXT)";
		Cursor cursor = null;
		Date dateOfStatistics = null;
		try {
			openDataBase();
			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);

			if (maximum) {
				cursor = db.rawQuery("SELECT MAX(strftime('%Y-%m-%d', DateOfCount))  FROM Statistics", null);
			} else {
				cursor = db.rawQuery("SELECT MIN(strftime('%Y-%m-%d', DateOfCount))  FROM Statistics", null);
			}
			// MAX and MIN return a single row whose value is NULL when the table is empty, and the
			// null check skips that value.
			while (cursor.moveToNext()) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				if (cursor.getString(0) != null)
					dateOfStatistics = dateFormat.parse(cursor.getString(0));
			}

			if (dateOfStatistics == null) {
				Date currentDate = new Date(System.currentTimeMillis());
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String parseDate = dateFormat.format(currentDate);
				dateOfStatistics = dateFormat.parse(parseDate);
			}
			closedatabase();
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		return dateOfStatistics;

	}

	/**
	 * Empties the three statistics tables. They must already exist, having been created by
	 * getTopDateOfStatistics or insertStatistics; otherwise the unchecked SQLite error reaches the
	 * caller.
	 */
	public void deleteTemporary() {
		String delSql1 = "DELETE  FROM HierarchyTable";
		String delSql2 = "DELETE FROM Statistics";
		String delSql3 = "DELETE FROM GroupNames";

		try {
			openDataBase();
			db.execSQL(delSql1);
			db.execSQL(delSql2);
			db.execSQL(delSql3);
			closedatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the tables if needed, then appends the statistics, the manager hierarchy and the
	 * group names, each row as a separate insert with no transaction. GNs drives the last loop, so
	 * GIDs needs at least as many entries. Existing rows are kept until deleteTemporary clears
	 * them.
	 */
	public void insertStatistics(ArrayList<StatisticsModel> list, ArrayList<HierarchyModel> hierarchyModels,
			String[] GIDs, String[] GNs) {
		try {
			String sql1 = "CREATE TABLE IF NOT EXISTS  \"Statistics\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"GID\" INTEGER, \"UID\" INTEGER, \"DateOfCount\" DATETIME, \"Count\" INTEGER)";
			String sql2 = "CREATE TABLE IF NOT EXISTS  \"HierarchyTable\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"UID\" INTEGER, \"MID\" INTEGER, \"UserName\" TEXT, \"PhoneNo\" TEXT)";
			String sql3 = "CREATE TABLE IF NOT EXISTS  \"GroupNames\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"GID\" INTEGER, \"GroupName\" TEXT)";
			openDataBase();
			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);
			for (int i = 0; i < list.size(); i++) {
				StatisticsModel model = list.get(i);
				ContentValues CV = new ContentValues();
				CV.put("GID", model.getGID());
				CV.put("UID", model.getUID());
				CV.put("DateOfCount", model.getDate());
				CV.put("Count", model.getCount());
				// Reopens the shared connection before inserting if it has been closed in the
				// meantime.
				if (db.isOpen())
					db.insert("Statistics", null, CV);
				else {
					openDataBase();
					db.insert("Statistics", null, CV);
				}
			}

			for (int i = 0; i < hierarchyModels.size(); i++) {
				HierarchyModel model = hierarchyModels.get(i);
				ContentValues CV = new ContentValues();
				CV.put("UID", model.getUID());
				CV.put("MID", model.getMID());
				CV.put("UserName", model.getUserName());
				CV.put("PhoneNo", model.getPhoneNo());
				if (db.isOpen())
					db.insert("HierarchyTable", null, CV);
				else {
					openDataBase();
					db.insert("HierarchyTable", null, CV);
				}
				Log.e("TTTA", model.toString());
			}

			for (int i = 0; i < GNs.length; i++) {
				ContentValues CV = new ContentValues();
				CV.put("GID", GIDs[i]);
				CV.put("GroupName", GNs[i]);
				if (db.isOpen())
					db.insert("GroupNames", null, CV);
				else {
					openDataBase();
					db.insert("GroupNames", null, CV);
				}
			}
			closedatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * userID is bound into a recursive query. The user's own HierarchyTable row is level 1, and
	 * each pass adds the rows whose MID is a UID already found, one level deeper. The outer query
	 * sums Count per member from Statistics and lists the deepest level first, so for A managing B
	 * who manages C the order is C (3), B (2), A (1). Members without Statistics rows drop out of
	 * the inner join.
	 */
	public ArrayList<LevelModel> getLevelWiseStatistics(String userID) {

		// Walks the hierarchy below the given user and sums each member's counts
		String sql = "WITH RECURSIVE temp(userID, managerID, level,uName,uPhone) AS "
				+ "( SELECT UID, MID AS managerID, 1 AS level,UserName AS uName,PhoneNo AS uPhone from HierarchyTable  WHERE UID = ?"
				+ " UNION SELECT UID, MID AS managerID, level+ 1 AS level, UserName AS uName,PhoneNo AS uPhone  FROM HierarchyTable, temp "
				+ " WHERE HierarchyTable.MID= temp.userID) SELECT userID, managerID, level,uName,uPhone,SUM(Count) AS INDIVIDUAL_COUNT FROM temp "
				+ "INNER JOIN Statistics WHERE userID = UID  GROUP BY UID ORDER BY level DESC";

		ArrayList<LevelModel> list = new ArrayList<LevelModel>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userID) });
			while (cursor.moveToNext()) {

				LevelModel model = new LevelModel(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5));
				list.add(model);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;

	}

	/** month is the month's yyyy-MM text, e.g. 2016-08. */
	public ArrayList<PieChartModel> getPieChartDataForGroup(String GID, String month) {
		// Sums Count per user for one group within the month, matching the month by comparing
		// strftime('%Y-%m') text. Group and user names come from LEFT JOINs and are null when no
		// name row exists.
		String sql = "SELECT SUM(Count)AS totalCount, ST.UID,GroupName, UserName,PhoneNo FROM Statistics "
				+ "AS ST LEFT JOIN GroupNames AS GN ON ST.GID = GN.GID  LEFT JOIN HierarchyTable  AS HT ON HT.UID = ST.UID "
				+ "WHERE strftime('%Y-%m', DateOfCount) = ? AND ST.GID = ?"
				+ " GROUP BY ST.UID";
		ArrayList<PieChartModel> list = new ArrayList<PieChartModel>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { month, String.valueOf(GID) });
			while (cursor.moveToNext()) {
				PieChartModel model = new PieChartModel(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4));
				list.add(model);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Maps each GID that has both statistics and a name row to its name; GROUP BY yields one entry
	 * per GID.
	 */
	public HashMap<Integer, String> getListOfGroupsForStatistics() {
		String sql = "SELECT ST.GID,GroupName FROM STATISTICS AS ST "
				+ "INNER JOIN GROUPNAMES AS GN ON ST.GID = GN.GID GROUP BY ST.GID";
		HashMap<Integer, String> list = new HashMap<Integer, String>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.put(cursor.getInt(0), cursor.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Totals Count per day of the current local month for the group. Each entry uses the day of
	 * the month as x and the total as y, so day "07" becomes x 7.0. groupId is an int, so
	 * concatenating it into the SQL always yields a number.
	 */
	public ArrayList<BarEntry> getBarEntries(int groupId) {
		String sql = "SELECT SUM(COUNT), strftime('%d', DateOfCount) AS DAY  FROM STATISTICS WHERE GID = " + groupId
				+ " AND strftime('%Y-%m', DateOfCount) = strftime('%Y-%m', 'now', 'localtime') GROUP BY DAY";
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				entries.add(new BarEntry(cursor.getFloat(1), cursor.getFloat(0)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entries;

	}

	/**
	 * values is a comma list of group ids placed as text inside IN ( ), so it must be valid SQL.
	 * With no fromDate, every date is summed. Otherwise only the days from fromDate through
	 * toDate, both included, are summed, compared as yyyy-MM-dd text, which sorts the same way as
	 * the dates. The pie entries and their group ids are returned in matching order; a
	 * java.sql.SQLException leaves the result null.
	 */
	public GroupHierarchyModel getPieChartDataForAllGroups(String values, String fromDate, String toDate) {
		String sql;
		String[] args = null;
		if (fromDate == null) {
			sql = "SELECT SUM(COUNT), GroupName, ST.GID FROM STATISTICS AS ST LEFT JOIN GroupNames AS GN ON ST.GID = GN.GID "
					+ "WHERE ST.GID IN ( " + values + " ) GROUP BY ST.GID";
		} else {
			sql = "SELECT SUM(COUNT), GroupName, ST.GID FROM STATISTICS AS ST LEFT JOIN GroupNames AS GN ON ST.GID = GN.GID "
					+ "   WHERE  ST.GID IN ( " + values + " ) AND strftime('%Y-%m-%d', ST.DateOfCount) >= ?"
					+ " AND strftime('%Y-%m-%d', ST.DateOfCount)  <= ?  GROUP BY ST.GID";
			// String.valueOf turns a null toDate into the text "null".
			args = new String[] { fromDate, String.valueOf(toDate) };
		}
		GroupHierarchyModel groupHierarchyModel = null;
		ArrayList<PieEntry> list = new ArrayList<PieEntry>();
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				PieEntry model = new PieEntry(cursor.getFloat(0), cursor.getString(1));
				list.add(model);
				groupIds.add(cursor.getInt(2));
			}
			groupHierarchyModel = new GroupHierarchyModel(list, groupIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return groupHierarchyModel;

	}

	/**
	 * Sums Count per user of the group over all of that group's Statistics rows and labels each
	 * slice with the user's name from HierarchyTable. The ids list holds each slice's UID in the
	 * same order.
	 */
	public GroupHierarchyModel getPieChartDataForEachGroup(String month, int groupId) {
		String sql;
		if (month == null) {
			sql = "SELECT SUM(COUNT), UserName,ST.UID FROM STATISTICS AS ST LEFT JOIN HierarchyTable AS HT ON ST.UID = HT.UID "
					+ "  WHERE ST.GID = " + groupId + " GROUP BY ST.UID";
		} else {
			sql = "SELECT SUM(COUNT), UserName,ST.UID FROM STATISTICS AS ST LEFT JOIN HierarchyTable AS HT ON ST.UID = HT.UID "
					+ "  WHERE ST.GID = " + groupId + " GROUP BY ST.UID";
		}
		GroupHierarchyModel groupHierarchyModel = null;
		ArrayList<PieEntry> list = new ArrayList<PieEntry>();
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				PieEntry model = new PieEntry(cursor.getFloat(0), cursor.getString(1));
				list.add(model);
				groupIds.add(cursor.getInt(2));
			}
			groupHierarchyModel = new GroupHierarchyModel(list, groupIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return groupHierarchyModel;

	}

	/**
	 * Without both dates, every row for the member in the group is returned. With them, only the
	 * days strictly between fromDate and toDate are kept, excluding both bounds. Each row becomes
	 * one bar, in date order.
	 */
	public ArrayList<BarEntry> getBarEntriesForGroupAndMemeberInGroup(int groupId, int userId, String fromDate,
			String toDate) {
		String sql;
		String[] args = null;
		if (fromDate == null || toDate == null || fromDate.equals("") || toDate.equals("")) {
			sql = "SELECT COUNT, strftime('%Y-%m-%d', DateOfCount) AS Date, strftime('%d', DateOfCount) AS DAY "
					+ "FROM Statistics " + "WHERE GID = " + groupId + " AND UID = " + userId
					+ " Order By DateOfCount ASC";
		} else {
			sql = "SELECT COUNT,  strftime('%Y-%m-%d', DateOfCount) AS Date, strftime('%d', DateOfCount) AS DAY "
					+ "FROM Statistics " + "WHERE GID = " + groupId + " AND UID = " + userId
					+ " AND strftime('%Y-%m-%d', DateOfCount) > ?"
					+ " AND  strftime('%Y-%m-%d', DateOfCount)  < ? Order By DateOfCount ASC";
			args = new String[] { fromDate, toDate };
		}
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		try {
			int i = 0;
			Date dateOfStatistics = null;
			openDataBase();
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {

				// The x value starts at the zero-based day of year of the first row
				if (dateOfStatistics == null) {
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					if (cursor.getString(1) != null) {
						dateOfStatistics = dateFormat.parse(cursor.getString(1));
						Calendar cal = new GregorianCalendar();
						cal.setTime(dateOfStatistics);
						// For a first row on 1 February, DAY_OF_YEAR is 32, so the first bar gets
						// x 31. Later bars take 32, 33 and so on, one per row, so days without
						// rows leave no gap.
						i = cal.get(Calendar.DAY_OF_YEAR) - 1;
						Log.e("CalendarStart", i + "dssd");
						// The starting x is saved as MAX_VALUE in the "croplens" preferences.
						SharedPreferences appSharedPreferences = myContext.getSharedPreferences("croplens", Context.MODE_PRIVATE);
						appSharedPreferences.edit().putInt("MAX_VALUE", i).commit();
					}

				}
				entries.add(new BarEntry(i++, cursor.getFloat(0)));
			}
		} catch (SQLException | ParseException e) {
			e.printStackTrace();
		}
		return entries;

	}

	/**
	 * Lists each GID in GroupNames once, with one name taken from that GID's rows.
	 */
	public ArrayList<GroupStatsModel> getAllGroupsOfStatistics() {

		String sql = "SELECT GID, GroupName FROM GroupNames GROUP BY GID";
		ArrayList<GroupStatsModel> entries = new ArrayList<GroupStatsModel>();
		try {
			openDataBase();
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				entries.add(new GroupStatsModel(cursor.getInt(0), cursor.getString(1)));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entries;

	}
}
