package com.renrinex.croplense.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrinex.croplense.datahelper.DataBaseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Brings a database copied by an older install up to the schema of the database bundled with
 * this version, keeping its rows: every table the bundled one has and the local one lacks is
 * created, and every missing column is added. Running it again changes nothing.
 */
public class DBUpgrade {

	private static final String DB_NAME = "croplensea.sqlite";

	private Activity activity;

	public DBUpgrade(Activity activity) {
		this.activity = activity;
	}

	public void upGradeDB() {
		// Copies the bundled database when there is none yet.
		DataBaseHandler handler = new DataBaseHandler(activity);
		File bundled = new File(activity.getCacheDir(), "bundled_" + DB_NAME);
		SQLiteDatabase bundledDb = null;
		Cursor tables = null;
		try {
			copyBundledDatabase(bundled);
			bundledDb = SQLiteDatabase.openDatabase(bundled.getPath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			tables = bundledDb.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = ?"
					+ " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", new String[] { "table" });
			while (tables.moveToNext()) {
				String table = tables.getString(0);
				ArrayList<String> localColumns = getLocalColumns(table);
				if (localColumns.isEmpty()) {
					handler.createTable(tables.getString(1));
				} else {
					Cursor columns = bundledDb.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
					try {
						while (columns.moveToNext()) {
							String column = columns.getString(1);
							if (!localColumns.contains(column.toLowerCase())) {
								handler.addColumninDB("ALTER TABLE " + quote(table) + " ADD COLUMN "
										+ quote(column) + " " + columns.getString(2));
							}
						}
					} finally {
						columns.close();
					}
				}
			}
		} catch (Exception e) {
			ExceptionHandler.uncaughtException(activity, e);
		} finally {
			if (tables != null) {
				tables.close();
			}
			if (bundledDb != null) {
				bundledDb.close();
			}
			bundled.delete();
			DataBaseHandler.closedatabase();
		}
	}

	/**
	 * Lower-case names of the table's columns in the app's database; empty when it has no such
	 * table.
	 */
	private ArrayList<String> getLocalColumns(String table) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		Cursor columns = DataBaseHandler.getdata("PRAGMA table_info(" + quote(table) + ")");
		try {
			while (columns.moveToNext()) {
				names.add(columns.getString(1).toLowerCase());
			}
		} finally {
			columns.close();
			DataBaseHandler.closedatabase();
		}
		return names;
	}

	private void copyBundledDatabase(File target) throws Exception {
		InputStream input = activity.getAssets().open(DB_NAME);
		OutputStream output = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
		} finally {
			output.close();
			input.close();
		}
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
