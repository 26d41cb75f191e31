package com.renrinex.croplense.datahelper;

import android.database.Cursor;

import com.renrinex.croplense.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The home tabs, LenseService and the notification poll use the one shared connection at once:
 * a caller that finishes on another thread leaves it open for a cursor still being read.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedConnectionTest extends TestSupport {

	@Test
	public void anotherThreadsCallLeavesAnOpenCursorReadable() throws Exception {
		DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
		Cursor languages = DataBaseHandler.getdata("SELECT LangName FROM tblLanguage ORDER BY LangId");
		Thread service = new Thread(() -> db.getNextId("tblReports", "ReportId"));
		service.start();
		service.join();

		try {
			assertEquals(2, languages.getCount());
		} finally {
			languages.close();
		}
	}
}
