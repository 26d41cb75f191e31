package com.renrinex.croplense.datahelper;

import com.renrinex.croplense.PushTestSupport;
import com.renrinex.croplense.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * insertSharedReportDetails stores the share rows of a report from api/GetLensDetails (PUT
 * ReportIds), one row per listed id with its own share type, and none twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushShareRowsTest extends PushTestSupport {

	@Test
	public void shareRowsOfAReportAreStoredOnceEach() throws Exception {
		String[] me = PushTestSupport.user("Asha"), ravi = PushTestSupport.user("Ravi");
		// A public group made by Ravi, with this user as its only member and no admin flag.
		String gid = PushTestSupport.group(ravi, "Canal Users", true, me[1], "0");
		// The report is shared with both the group id and my mobile, so two share rows are
		// expected.
		String report = PushTestSupport.lens(ravi, "Leaf curl", gid, me[1]);
		JSONObject details = new JSONObject(PushTestSupport.put(Util.SHARE_DETAILS, "ReportIds", report))
				.getJSONArray("AssignedDetails").getJSONObject(0);
		DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());

		db.insertSharedReportDetails(details);
		// Storing the same details a second time must not add rows; the count below stays 2.
		db.insertSharedReportDetails(details);

		assertEquals("2", db.getSingleValue("SELECT COUNT(*) FROM tblSharedReportDetails WHERE ReportId = " + report));
		assertEquals("1", db.getSingleValue("SELECT ShareTypeId FROM tblSharedReportDetails WHERE ReportId = " + report
				+ " AND SharedWithID = " + gid));
		// The contact share is stored under my user id (me[0]) with type 2, even though the lens
		// named my mobile; the group share has type 1.
		assertEquals("2", db.getSingleValue("SELECT ShareTypeId FROM tblSharedReportDetails WHERE ReportId = " + report
				+ " AND SharedWithID = " + me[0]));
	}
}
