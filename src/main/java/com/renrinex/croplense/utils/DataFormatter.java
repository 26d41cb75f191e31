package com.renrinex.croplense.utils;

import android.database.Cursor;

public class DataFormatter {

	/**
	 * Used to convert result set into JSON Object
	 * 
	 * @param tablename
	 *            - used to found the name of the table
	 * @param curser
	 *            - curser has result set to be formatted
	 * @return: - return formatted json string
	 */

	public static String convertTOJSONFormat(String tablename, Cursor curser) {

		// Rows are read from the cursor's current position onward, and the cursor is not closed.
		// An empty cursor gives "{" + tablename + "[]}". For table t with one row a=1, the result
		// is {t[{a:"1",}]}. Any exception returns "".
		StringBuffer objBuffer = new StringBuffer();
		objBuffer.append("{");
		objBuffer.append(tablename);
		objBuffer.append("[");
		String strJsonData = "";
		try {
			if (curser.getCount() > 0) {
				while (curser.moveToNext()) {

					objBuffer.append("{");

					for (int i = 0; i < curser.getColumnCount(); i++) {
						objBuffer
								.append((curser.getColumnName(i) + ":" + "\"" + curser.getString(i)
										+ "\"" + "," + ""));

					}

					objBuffer.append("}");

				}
			}

			objBuffer.append("]");
			objBuffer.append("}");

			strJsonData = objBuffer.toString();
		} catch (Exception e) {
		}
		return strJsonData;
	}

}
