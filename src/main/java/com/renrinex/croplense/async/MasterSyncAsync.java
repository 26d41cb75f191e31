/*
 * Posts a multipart entity to a sync URL on a background thread, then on the UI thread turns the
 * JSON reply into SQL statements and runs them against the local database. The reply is read as an
 * object whose keys are table names and whose values are arrays of row objects. Rows of the master
 * version table become updates keyed on their TableName field; rows of any other table become
 * insert-or-replace statements. All statements are collected in arrQueries first and then run in
 * order between openDataBase and closedatabase.
 */
package com.renrinex.croplense.async;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.renrinex.croplense.datahelper.DataBaseHandler;
import com.renrinex.croplense.datahelper.InflateQuries;
import com.renrinex.croplense.server.WebService;
import com.renrinex.croplense.utils.Log4j;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class MasterSyncAsync.
 */
public class MasterSyncAsync extends AsyncTask<Void, Void, String> {

	/** The objdb. */
	private DataBaseHandler objDB;
	
	/** The entity. */
	private MultipartEntity entity;
	
	/** The context. */
	private Context context;
	
	/** The activity. */
	private Activity activity;
	
	/** The URL. */
	private String URL;
	
	/** The arr queries. */
	private ArrayList<String> arrQueries;
	
	/** The sb query builder. */
	private StringBuilder sbQueryBuilder, keysBuilder, valuesBuilder;

	/**
	 * Instantiates a new master sync async.
	 * 
	 * @param act
	 *            the act
	 * @param ctx
	 *            the ctx
	 * @param ety
	 *            the ety
	 * @param url
	 *            the url
	 */
	public MasterSyncAsync(Activity act, Context ctx, MultipartEntity ety, String url) {
		this.activity = act;
		this.context = ctx;
		this.entity = ety;
		this.URL = url;
		arrQueries = new ArrayList<String>();
		objDB = new DataBaseHandler(context);
	}

	/**
	 * Quotes a table or column name for use in an SQL statement.
	 * 
	 * @param name
	 *            the name
	 * @return the quoted name
	 */
	private static String quoteIdentifier(String name) {
		// Wraps the name in double quotes and doubles any quote inside it, so my"col becomes
		// "my""col".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(Void... arg0) {
		String response = null;
		// Get the singleton instance
		WebService webServices = WebService.getInstance();

		response = webServices.masterSyncService(entity, URL);

		return response;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null) {
			try {
				// Drops the first character of the reply, so JSON parsing starts at the second
				// character; a parse failure lands in the outer catch and nothing is written.
				result = result.substring(1, result.length());
				JSONObject jObjects = new JSONObject(result);
				Iterator tableNames = jObjects.keys();
				while (tableNames.hasNext()) {
					String tableName = tableNames.next().toString();
					JSONArray jArray = jObjects.getJSONArray(tableName);
					for (int row = 0; row < jArray.length(); row++) {
						// The builders are recreated for every row, so each statement is built
						// from scratch.
						sbQueryBuilder = new StringBuilder();
						keysBuilder = new StringBuilder();
						valuesBuilder = new StringBuilder();
						if (tableName.equalsIgnoreCase(InflateQuries.TBL_MASTERVERSION)) {
							sbQueryBuilder.append("update " + quoteIdentifier(tableName) + " set ");
							JSONObject jarryObj = jArray.getJSONObject(row);
							Iterator keys = jarryObj.keys();
							while (keys.hasNext()) {
								String keyname = keys.next().toString();
								// The SET list gathered so far is closed off when TableName is
								// reached: its trailing comma is cut and a where clause on
								// TableName is added. Keys iterated after TableName are appended
								// to valuesBuilder but never reach the query, and if TableName
								// comes first the empty builder makes substring throw, which ends
								// the whole parse in the outer catch.
								if (keyname.equalsIgnoreCase("TableName")) {
									String query = valuesBuilder.toString().substring(0,
											valuesBuilder.toString().length() - 1);
									query += " where " + quoteIdentifier(keyname) + "="
											+ DatabaseUtils.sqlEscapeString(jarryObj.getString(keyname));
									sbQueryBuilder.append(query);
								} else {
									valuesBuilder.append(quoteIdentifier(keyname) + "="
											+ DatabaseUtils.sqlEscapeString(jarryObj.getString(keyname)) + ",");
								}

							}

						} else {
							// For a row {"Id":1,"Name":"Rice"} this builds insert or replace into
							// "tbl"("Id","Name")values('1','Rice'); getString turns numbers into
							// quoted text.
							sbQueryBuilder.append("insert or replace into " + quoteIdentifier(tableName));
							valuesBuilder.append("(");
							keysBuilder.append("(");
							JSONObject jarryObj = jArray.getJSONObject(row);
							Iterator keys = jarryObj.keys();
							while (keys.hasNext()) {
								String keyname = keys.next().toString();
								keysBuilder.append(quoteIdentifier(keyname) + ",");
								String value = jarryObj.getString(keyname);
								valuesBuilder.append(DatabaseUtils.sqlEscapeString(value) + ",");
							}
							String strKeys = keysBuilder.toString();
							String strValue = valuesBuilder.toString();

							// Cuts the trailing comma from each list before closing its
							// parenthesis.
							strKeys = strKeys.substring(0, strKeys.length() - 1);
							strKeys += ")";
							strValue = strValue.substring(0, strValue.length() - 1);
							strValue += ")";
							sbQueryBuilder.append(strKeys);
							sbQueryBuilder.append("values");
							sbQueryBuilder.append(strValue);
						}
						arrQueries.add(sbQueryBuilder.toString());
						Log.d("Sample reply", sbQueryBuilder.toString() + "");
						System.out.println(sbQueryBuilder.toString());
					}
				}

				if (arrQueries.size() != 0) {
					try {
						// The loop stops at the first statement that throws; closedatabase still
						// runs in the finally block.
						DataBaseHandler.openDataBase();
						for (int i = 0; i < arrQueries.size(); i++) {
							objDB.executeReports(arrQueries.get(i));
						}
					} catch (Exception e) {
						// The exception is passed to Log4j only when it carries a message; the
						// Log4j exception is caught and dropped.
						try {
							String ExceptionName = e.getMessage();
							String ClassName = getClass().getSimpleName();
							if (ExceptionName != null && ClassName != null)
								throw new Log4j(ClassName, activity, "Exception Name" + ExceptionName);
						} catch (Log4j e1) {
							try {
								String ExceptionName = e.getMessage();
								String ClassName = getClass().getSimpleName();
								if (ExceptionName != null && ClassName != null)
									throw new Log4j(ClassName, activity, "Exception Name" + ExceptionName);
							} catch (Log4j e2) {
							}
						}
					} finally {
						DataBaseHandler.closedatabase();
					}
				}
			} catch (Exception e) {
				try {
					String ExceptionName = e.getMessage();
					String ClassName = getClass().getSimpleName();
					if (ExceptionName != null && ClassName != null)
						throw new Log4j(ClassName, activity, "Exception Name" + ExceptionName);
				} catch (Log4j e1) {
				}
			}
		} else {
			// A null reply from masterSyncService writes nothing and only logs.
			Log.d("Master Sycn", "No Details");
		}
	}
}
