/*
 * Static constants and static methods return ready SQL text for the local tables of reports, their
 * attributes and images, per-language lookups, crops, expert groups, user groups and members,
 * contacts and solutions; none of them runs a query. Values placed inside quoted literals pass
 * through escape, which doubles single quotes. Values in unquoted positions, such as numeric ids,
 * are concatenated as given, so callers must pass plain numbers there. getContactName returns the
 * only parameterized query, with one ? to bind.
 */
package com.renrinex.croplense.datahelper;

/**
 * Builds the SQL query strings used against the local database.
 */
public class InflateQuries {

    public static final String TBL_MASTERVERSION = "tblMasterVersionTrackingSystem";

    /**
     * Returns each tracked table name with its updatedon value.
     */
    public static String getMasterversionRecords = "select "
	    + "tablename,updatedon " + "from tblmasterversiontrackingsystem";

    /**
     * count(0) counts every row, since 0 is never null. getImagesLenseCount works the same way on
     * the image table.
     */
    public static String getAttributeCount = "Select count(0) from "
	    + "tblReportAttributeDetails";
    public static String getImagesLenseCount = "Select count(0) from "
	    + "tblreportDetails";

    /**
     * Sets dbversion to 2 on every row of tblversion, as the statement has no WHERE clause.
     */
    public static String updatedbVersion = "update tblversion set dbversion=2";

    /**
     * Lists groups with an admin row for their creator, one row per group. Groups are ordered
     * first by how many reports with Status 'false' are shared to the group with ShareTypeId '1',
     * most first, then by GroupID descending. Example: groups 4 and 9 with 3 and 1 pending reports
     * come out 4 then 9; with equal counts, 9 comes before 4.
     */
    public static String getAllGroupsQuery = "SELECT tg.GroupID, GroupName, GroupDescription,GroupLogo, GroupType, UserName,LogoThumb"
	    + " FROM tblGroups AS tg LEFT JOIN tblGroupMembers AS tud ON  tg.GroupCreatedBy = tud.UserID"
	    + " WHERE isGroupAdmin = 1"
	    + " GROUP BY  tg.GroupID, GroupName, GroupDescription,GroupLogo, GroupType"
	    + " ORDER BY (Select   COUNT(CASE WHEN Status = 'false' THEN rowid END) from tblreports"
	    + " LEFT JOIN tblSharedReportDetails ON tblreports .reportid =tblSharedReportDetails.reportid"
	    + " where SharedWithID = tg.GroupID AND ShareTypeId = '1') DESC , tg.GroupID DESC";

    /**
     * These return one row holding the highest or lowest ReportId, or NULL when tblReports is
     * empty.
     */
    public static String maxReportsQuery = "SELECT MAX (ReportId) FROM tblReports";
    public static String minReportsQuery = "SELECT MIN (ReportId) FROM tblReports";

    /**
     * Counts reports with isPublic 'Mine' and status 'false'; getPublicLenseCount does the same
     * for 'Others'.
     */
    public static String getMyLenseCount(String MINE, String status) {
	String lenseCount = "Select count(0) from tblReports where "
		+ "isPublic='Mine' and status='false'";
	return lenseCount;

    }

    public static String getPublicLenseCount(String MINE, String status) {
	String lenseCount = "Select count(0) from tblReports where "
		+ "isPublic='Others' and status='false'";
	return lenseCount;

    }

    /**
     * Returns expert groups in one language, sorted by name; for en the filter reads lang_id='en'.
     */
    public static String getGroupDetails(String Lang) {
	String ExpertGroups = "select groupname,groupid"
		+ " from tblexpertgroups_ln where lang_id='" + escape(Lang)
		+ "' order by groupname";
	return ExpertGroups;
    }

    public static String getusertypes(String lang) {
	String UserTypes = "select usertypeid,usertype from tblusertypes_ln where lang_id='"
		+ escape(lang) + "' order by usertype";
	return UserTypes;

    }

    /**
     * The result has four columns, with CONTACT_NAME both first and fourth, so callers reading by
     * index find the name at 0 and 3.
     */
    public static String getContactsQuery(String lang) {
	String Query = "select CONTACT_NAME,"
		+ "CONTACT_NUMBER,"
		+ "CONTACT_GROUPID,"
		+ "CONTACT_NAME from "
		+ "CONTACTS_TABLE ORDER BY "
		+ "CONTACT_NAME";
	return Query;

    }

    /**
     * Each lookup list query here returns code and value pairs from tbllookup_ln for one fixed
     * lookuptype and the given language, sorted by value ascending. Only the type word differs
     * between them.
     */
    public static String getSoilTypes(String lang) {
	String soiType = "Select lookupcode,lookupvalue from tbllookup_ln where "
		+ "lookuptype='Soil' and lang_id='"
		+ escape(lang)
		+ "' ORDER BY lookupvalue ASC";
	return soiType;

    }

    public static String getIrrigationType(String lang) {
	String Irrigationtype = "Select lookupcode,lookupvalue from tbllookup_ln where "
		+ "lookuptype='Irrigation'  and lang_id='"
		+ escape(lang)
		+ "' ORDER BY lookupvalue ASC";
	return Irrigationtype;

    }

    public static String getSeasontype(String lang) {
	String seasonQuery = "Select lookupcode,lookupvalue"
		+ " from tbllookup_ln where lookuptype='Seasons'  and lang_id='"
		+ escape(lang) + "' ORDER BY lookupvalue ASC";
	return seasonQuery;

    }

    public static String getSeviorityType(String lang) {
	String seviorityType = "Select lookupcode,lookupvalue from tbllookup_ln"
		+ " where lookuptype='Severity'  and lang_id='"
		+ escape(lang)
		+ "' ORDER BY lookupvalue ASC";
	return seviorityType;

    }

    public static String getPriorityType(String lang) {
	String priorityType = "Select lookupcode,lookupvalue from tbllookup_ln"
		+ " where lookuptype='Priority' and "
		+ "lang_id='"
		+ escape(lang)
		+ "' ORDER BY lookupvalue ASC";
	return priorityType;

    }

    /**
     * Returns crop id and name pairs for one language, sorted by name.
     */
    public static String getCropTypes(String lang) {
	String cropTypes = "Select cropid,cropname from tblcrops_ln where"
		+ " lang_id='" + escape(lang) + "' ORDER BY cropname ASC";
	return cropTypes;

    }

    public static String getLanguage(String lang) {
	String Language_Type = "Select LangId ,LangName ,LanguageCode "

		+ " from  tblLanguage";

	return Language_Type;
    }

    /**
     * A count above 0 means this report already has a row for the attribute, so a caller can skip
     * the insert. getDuplicateImageURLS does the same for an image path.
     */
    public static String getDuplicateAttributeCount(String reportid,
	    String attributeType) {

	return "select count(0) from tblReportAttributeDetails where reportid='"
		+ escape(reportid) + "' AND attributeid='" + escape(attributeType) + "'";
    }

    public static String getDuplicateImageURLS(String reportid, String url) {
	return "select count(0) from tblreportDetails where reportid='"
		+ escape(reportid) + "' AND reportImagePath='" + escape(url) + "'";
    }

    /**
     * MinMax is spliced in as the function name, so it must be an SQL aggregate such as MAX or
     * MIN. MAX with Mine gives select MAX(ReportId) from tblReports where isPublic='Mine'.
     */
    public static String getOffsetofLense(String whose, String MinMax) {
	String maxoffset = "select " + MinMax
		+ "(ReportId) from tblReports where isPublic='" + escape(whose) + "'";
	return maxoffset;
    }

    /**
     * userid sits unquoted, so it must be a plain number.
     */
    public static String getUserTypebasedonUserId(String userid, String langid) {

	String usertype = "select usertype from tblusertypes_ln where usertypeid="
		+ userid + " and lang_id='" + escape(langid) + "'";
	return usertype;

    }

    public static String getContactNumberbasedOnName(String contactname) {

	String contactnumber = "select CONTACT_NAME,CONTACT_NUMBER,CONTACT_GROUPID from "
		+ "CONTACTS_TABLE"
		+ " WHERE CONTACT_NAME='" + escape(contactname) + "'";
	return contactnumber;

    }

    /**
     * Returns nine report columns for one isPublic value, newest ReportId first.
     */
    public static String getReportDetails(String whose) {
	String reportid = "select reportid," + "reportedby,"
		+ "reporteddate," + "reportcomments," + "reportaudiopath,"
		+ "createdby," + "createddate," + "ReportVedioPath,"
		+ "status " + "from tblreports" + " where ispublic='" + escape(whose)
		+ "' order by reportid DESC";

	return reportid;
    }

    /**
     * reportId is unquoted here, as in getReportImageURLS, so it must be numeric text.
     */
    public static String getReportAttributeDetails(String reportId) {
	String reportDetails = "select attributeid,attributevalue from tblReportAttributedetails"
		+ " where reportId=" + reportId;

	return reportDetails;

    }

    public static String getReportImageURLS(String reportid) {

	String imageUrl = "select reportimagepath from tblreportdetails where reportid="
		+ reportid;
	return imageUrl;

    }

    /**
     * whereArg lands inside UPPER( ) without quotes, so the caller must pass a quoted literal. For
     * example, 'Config' gives UPPER(LookupType)=UPPER('Config'), a case-insensitive match.
     */
    public static final String getConfi(String whereArg) {
	String Query = "SELECT LookupValue FROM tblLookup"
		+ " WHERE UPPER(LookupType)=UPPER(" + whereArg + ")";
	return Query;

    }

    /**
     * Yields the highest SolutionId for the report, or NULL when the report has no solutions.
     */
    public static String getSolutionLatestOffset(String reportId) {
	String count = "select max("
		+ "SolutionId"
		+ ") from tblSolutions where ReportID='" + escape(reportId) + "'";
	return count;
    }

    /**
     * Returns the ids of solutions whose SolutionStatus equals the given state.
     */
    public static String getUnseen(String SUstate) {

	String statusUnseen = "SELECT SolutionId"
		+ " FROM tblSolutions WHERE SolutionStatus"
		+ "='" + escape(SUstate) + "'";
	return statusUnseen;
    }

    /**
     * Returns thirteen columns in the listed order, with solutions sorted by SolutionId ascending.
     * Callers reading by index depend on that order, and REPORTID must be numeric.
     */
    public static String getAllSolution(String REPORTID) {
	String getquery = "SELECT "
		+ "GroupId,"
		+ "ReportID,"
		+ "SolutionId,"
		+ "SolutionReportedTo,"
		+ "ReportedBy,"
		+ "Solution,"
		+ "SolvedDate,"
		+ "SolvedTime,"
		+ "SolutionAudioPath,"
		+ "SolutionVideoPath,"
		+ "PDAUpdatedStatus,"
		+ "SolutionStatus,"
		+ "UserId"
		+ " FROM tblSolutions where "
		+ "ReportID=" + REPORTID + " order by "
		+ "SolutionId";
	return getquery;
    }

    /**
     * A nonzero count means a contact with this number is already stored.
     */
    public static String getContactCOUNT(String WhereArgs) {
	String COUNT = "Select count(0) from "
		+ "CONTACTS_TABLE where "
		+ "CONTACT_NUMBER='" + escape(WhereArgs) + "'";
	return COUNT;

    }

    public static String getExpertGroupName(String id, String lang) {
	String name = "SELECT groupname FROM tblExpertGroups_ln where groupid='"
		+ escape(id) + "' and lang_id='" + escape(lang) + "'";
	return name;

    }

    public static String getGroupName(String id) {
	String name = "SELECT GroupName FROM tblGroups "
		+ "where GroupID = " + id;
	return name;

    }

    /**
     * The single ? must be bound to the mobile number when the query runs.
     */
    public static String getContactName() {
	String name = "SELECT UserName FROM "
		+ "tblUserDetails where "
		+ "Mobile1 = ?";
	return name;

    }

    /**
     * The inner select takes the report's value for AttributeId 1 and uses it as cropid. When the
     * report has no such row, the comparison with NULL matches nothing and the result is empty.
     */
    public static final String getCropName(String Report_id, String LangID) {

	String Query = "select cropname from "
		+ "tblCrops_ln where "
		+ "lang_id='" + escape(LangID) + "' and "
		+ "cropid=(select "
		+ "AttributeValue from "
		+ "tblReportAttributeDetails where "
		+ "AttributeId='"
		+ "1' and "
		+ "reportid='" + escape(Report_id) + "')";
	return Query;

    }

    /**
     * Two scalar subqueries drive the match. The first finds, through tblAttributeMaster_ln, the
     * LookupType of the attribute on this report; the second takes the stored AttributeValue as
     * the lookupcode. Example: attribute 3 on report 12 with value 2 and type Soil gives the Soil
     * row with code 2 in the requested language.
     */
    public static String getLooKupValue(String langid, String attributeid,
	    String reportid) {

	String getValue = "select lookupvalue from "
		+ "tbllookup_ln where "
		+ "LookupType=" + "(select "
		+ "LookupType from "
		+ "tblAttributeMaster_ln where "
		+ "AttributeId="
		+ "( select AttributeId from "
		+ "tblReportAttributeDetails"
		+ " where AttributeId='"
		+ escape(attributeid) + "' and ReportId"
		+ "='" + escape(reportid) + "')) and "
		+ "lookupcode=(select "
		+ "AttributeValue from "
		+ "tblReportAttributeDetails"
		+ " where AttributeId='"
		+ escape(attributeid) + "' and ReportId"
		+ "='" + escape(reportid) + "') and lang_id='"
		+ escape(langid) + "'";
	return getValue;
    }

    /**
     * Works like getLooKupValue with LookupType fixed to 'Seasons'. The Soil, Severity, Priority
     * and Irrigation methods below follow the same pattern with their own type.
     */
    public static String getSeasonValue(String langid, String attributeid,
	    String reportid) {
	String seasonQuery = "select lookupvalue from "
		+ "tbllookup_ln where "
		+ "LookupType"
		+ "='Seasons' and "
		+ "lookupcode"
		+ "=(Select "
		+ "attributeValue"
		+ " from "
		+ "tblReportAttributeDetails where  "
		+ "AttributeId='" + escape(attributeid)
		+ "' and ReportId='" + escape(reportid)
		+ "') and  lang_id='" + escape(langid) + "'";

	return seasonQuery;
    }

    public static String getSoilValue(String langid, String attributeid,
	    String reportid) {
	String soilQuery = "select lookupvalue from "
		+ "tbllookup_ln where "

		+ "LookupType='Soil' and "
		+ "lookupcode=(Select "
		+ "attributeValue from "
		+ "tblReportAttributeDetails"
		+ " where  AttributeId='"
		+ escape(attributeid) + "' and ReportId"
		+ "='" + escape(reportid) + "') and  lang_id"
		+ "='" + escape(langid) + "'";

	return soilQuery;

    }

    public static String getSeviorityValue(String langid, String attributeid,
	    String reportid) {
	String SeviorityQuery = "select lookupvalue from "
		+ "tbllookup_ln where"

		+ " LookupType='Severity' and "
		+ "lookupcode=(Select "
		+ "attributeValue from "
		+ "tblReportAttributeDetails"
		+ " where  AttributeId='"
		+ escape(attributeid) + "' and ReportId"
		+ "='" + escape(reportid) + "') and  lang_id='"
		+ escape(langid) + "'";
	return SeviorityQuery;

    }

    public static String getPriorityValue(String langid, String attributeid,
	    String reportid) {
	String priorityQuery = "select lookupvalue from "
		+ "tbllookup_ln where "
		+ "LookupType='Priority' and "
		+ "lookupcode=(Select "
		+ "attributeValue from "
		+ "tblReportAttributeDetails"
		+ " where  AttributeId='"
		+ escape(attributeid) + "' and ReportId"
		+ "='" + escape(reportid) + "') and  lang_id='"
		+ escape(langid) + "'";
	return priorityQuery;

    }

    public static String getIrrigationValue(String langid, String attributeid,
	    String reportid) {
	String IrrigationQuery = "select lookupvalue from "
		+ "tbllookup_ln where "

		+ "LookupType='Irrigation' and "
		+ "lookupcode=(Select "
		+ "attributeValue from "
		+ "tblReportAttributeDetails"
		+ " where  AttributeId='"
		+ escape(attributeid) + "' and ReportId"
		+ "='" + escape(reportid) + "') and  lang_id='"
		+ escape(langid) + "'";
	return IrrigationQuery;

    }

    public static String getGroupLang(String id, String lang) {
	String name = "SELECT GroupName FROM tblExpertGroups_ln WHERE GroupId='"
		+ escape(id) + "' and lang_id='" + escape(lang) + "' ";
	return name;

    }

    /**
     * Maps a user type name back to its id, matching across all languages since lang_id is not
     * filtered.
     */
    public static String getExpertGroupFromValue(String UserType) {

	String name = "SELECT UserTypeId FROM tblUserTypes_ln WHERE UserType='"
		+ escape(UserType) + "'";
	return name;
    }

    /**
     * Returns the distinct names of the group's non-admin members; getGroupMembersAdmins returns
     * the admins instead.
     */
    public static String getGroupMembers(String groupID) {
	return "SELECT DISTINCT UserName FROM "
		+ "tblGroupMembers WHERE "
		+ "GroupID = '" + escape(groupID) + "' AND "
		+ "IsGroupAdmin = 0";
    }

    public static String getGroupMembersAdmins(String groupID) {
	return "SELECT DISTINCT UserName FROM "
		+ "tblGroupMembers WHERE "
		+ "GroupID = '" + escape(groupID) + "' AND "
		+ "IsGroupAdmin = 1";
    }

    public static String getGroupMembersInfo(String groupID) {
	return "SELECT DISTINCT UserID, "
		+ "UserName, "
		+ "MOBNumber, "
		+ "IsGroupAdmin FROM "
		+ "tblGroupMembers WHERE "
		+ "GroupID = '" + escape(groupID) + "'";
    }

    /**
     * Same as the one-argument form but leaves out the given user.
     */
    public static String getGroupMembersInfo(String groupID, String userID) {
	return "SELECT DISTINCT UserID, "
		+ "UserName, "
		+ "MOBNumber, "
		+ "IsGroupAdmin FROM "
		+ "tblGroupMembers WHERE "
		+ "GroupID = '" + escape(groupID) + "' AND "
		+ "UserID != '" + escape(userID) + "'";
    }

    /**
     * groupId and shareType go in unquoted, so they must be numeric. Reports shared to that target
     * with that share type come newest first.
     */
    public static String getLensesOfGroupId(String groupId, String shareType) {
	return "select reportid,"
		+ "reportedby,"
		+ "reporteddate,"
		+ "reportcomments,"
		+ "reportaudiopath,"
		+ "createdby,"
		+ "createddate,"
		+ "ReportVedioPath,"
		+ "status from "
		+ "tblreports"
		+ " where reportid IN (SELECT ReportId"
		+ " FROM tblSharedReportDetails WHERE "
		+ "SharedWithID = " + groupId + " AND "
		+ "ShareTypeId = " + shareType
		+ " ) order by reportid DESC";
    }

    /**
     * Selects reports exchanged between the contact and the user in either direction, with the
     * given share type. A share row matches when one side is the recipient and the other created
     * either the report or the share row. With contactId 5 and userID 2, a report created by 5 and
     * shared with 2 matches, as does one shared with 5 whose share row was created by 2.
     */
    public static String getLensesOfContact(String contactId, String shareType,
	    String userID) {
	return "select reportid,"
		+ "reportedby,"
		+ "reporteddate,"
		+ "reportcomments,"
		+ "reportaudiopath,"
		+ "createdby,"
		+ "createddate,"
		+ "ReportVedioPath,"
		+ "status from "
		+ "tblreports"
		+ " where reportid"
		+ " IN (SELECT ReportId FROM "

		+ "tblSharedReportDetails"

		+ " WHERE  "
		+ "(((tblreports.CreatedBy = "
				+ contactId + " AND SharedWithID"
				+ " = " + userID + ")"
				+ " OR "
				+ " ("
				+ "SharedWithID"
				+ " = " + contactId + " AND tblreports.CreatedBy ="
				+ userID + ")) "
				+ " AND "
				+ "ShareTypeId"
				+ " = "
				+ shareType
				+ ") OR "
				+ "(((tblSharedReportDetails"
				+ ".CreatedBy"
				+ " = "
				+ contactId + " AND SharedWithID"
				+ " = " + userID + ")"
				+ " OR "
				+ " ("
				+ "SharedWithID"
				+ " = "
				+ contactId
				+ " AND "
				+ "tblSharedReportDetails"
				+ ".CreatedBy ="
				+ userID
				+ ")) "
				+ " AND "
				+ "ShareTypeId"
				+ " = "
				+ shareType + "))" + " order by reportid" + " DESC";

    }

    /**
     * Returns the UserID of each admin of the group; an empty result means the group has none.
     */
    public static String checkGroupAdmin(String groupId) {

	return "SELECT UserID FROM tblGroupMembers WHERE GroupID = " + groupId
		+ " AND IsGroupAdmin = 1";

    }

    public static String getUserNameQuery(String userId) {

	return "SELECT UserName from tblUserDetails"
		+ " WHERE UserId = " + userId;

    }

    /**
     * Aggregates all reports shared to the target into one row. It holds the distinct total, the
     * watched count for Status 'true', the pending count for Status 'false', and the latest
     * ReportedDate as Maxdate.
     */
    public static String getLastMessageInfo(String groupId, String typeID) {

	return "Select  "

		+ " COUNT(DISTINCT tblreports .reportid) AS totalReportsCount,"
		+ " COUNT(DISTINCT CASE WHEN Status = 'true' THEN tblSharedReportDetails.ReportId  END) AS watchedReportCount, "
		+ " COUNT(DISTINCT CASE WHEN Status = 'false' THEN tblSharedReportDetails.ReportId  END) AS pendingReportCount, "
		+ " MAX(ReportedDate)  AS Maxdate, reportedby,reportcomments,status"
		+ " from tblreports JOIN "
		+ "tblSharedReportDetails"
		+ " ON tblreports .reportid ="
		+ "tblSharedReportDetails"
		+ ".reportid "
		+ " where SharedWithID = "
		+ groupId
		+ " AND ShareTypeId = "
		+ typeID + " order  by Maxdate";

    }

    /**
     * Same aggregates as getLastMessageInfo, limited to reports created by one of the pair and
     * shared with the other.
     */
    public static String getContactLastMessageInfo(String contactId, String userID,
	    String shareType) {

	return "Select  "

		+ " COUNT(DISTINCT tblreports .reportid) AS totalReportsCount,"
		+ " COUNT(DISTINCT CASE WHEN Status = 'true' THEN tblSharedReportDetails.ReportId  END) AS watchedReportCount, "
		+ " COUNT(DISTINCT CASE WHEN Status = 'false' THEN tblSharedReportDetails.ReportId  END) AS pendingReportCount, "
		+ " MAX(ReportedDate)  AS Maxdate, reportedby,reportcomments,status"
		+ " from tblreports JOIN "
		+ "tblSharedReportDetails"
		+ " ON tblreports .reportid ="
		+ "tblSharedReportDetails"
		+ ".reportid where  "
		+ "(((tblReports.CreatedBy = "
				+ contactId + " AND SharedWithID"
				+ " = " + userID + ")"
				+ " OR "
				+ " ("
				+ "SharedWithID"
				+ " = " + contactId + " AND tblReports.CreatedBy ="
				+ userID + ")) "
				+ " AND "
				+ "ShareTypeId"
				+ " = "
				+ shareType + ")" + " order  by Maxdate";

    }

    /**
     * Returns a group's messages, each with the report id it follows; groupId is unquoted.
     */
    public static String getMessagesQuery(String groupId) {

	return "SELECT groupId,"
		+ "after_reportId,"
		+ "message FROM "
		+ "tbl_Messages WHERE "
		+ "groupId =" + groupId;

    }

    /**
     * Doubles each single quote so the value stays one SQL string literal; for example, it's
     * becomes it''s. A null value is returned as null.
     */
    private static String escape(String value) {
	return value == null ? null : value.replace("'", "''");
    }

}
