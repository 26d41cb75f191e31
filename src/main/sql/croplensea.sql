-- Schema and seed rows of assets/croplensea.sqlite, the prebuilt database that
-- DataBaseHandler copies byte for byte on first start. The build makes the asset with
--   sqlite3 <asset> < src/main/sql/croplensea.sql
-- Id columns are INTEGER so that both quoted ('7') and bare (7) ids compare equal.
-- Master tables (*_ln) carry one row per language and a primary key, so that api/MasterSync's
-- "insert or replace" updates rows in place. Later rows come from api/MasterSync and api/PatchUpdate.

BEGIN TRANSACTION;

-- ---------------------------------------------------------------- master tables

CREATE TABLE IF NOT EXISTS tblLanguage (LangId INTEGER PRIMARY KEY NOT NULL, LangName VARCHAR, LanguageCode VARCHAR,
	CreatedBy INTEGER, CreatedDate DATETIME, UpdatedBy INTEGER, UpdatedDate DATETIME);

CREATE TABLE IF NOT EXISTS tblUserTypes_ln (UserTypeId INTEGER NOT NULL, UserType TEXT, Lang_Id INTEGER NOT NULL,
	PRIMARY KEY (UserTypeId, Lang_Id));

CREATE TABLE IF NOT EXISTS tblExpertGroups_ln (GroupId INTEGER NOT NULL, GroupName TEXT, Lang_Id INTEGER NOT NULL,
	PRIMARY KEY (GroupId, Lang_Id));

CREATE TABLE IF NOT EXISTS tblCrops_ln (CropId INTEGER NOT NULL, CropName TEXT, Lang_Id INTEGER NOT NULL,
	PRIMARY KEY (CropId, Lang_Id));

-- LookupType is one of 'Soil', 'Seasons', 'Irrigation', 'Severity', 'Priority' (exact case).
CREATE TABLE IF NOT EXISTS tblLookup_ln (LookupType TEXT NOT NULL, LookupCode INTEGER NOT NULL, LookupValue TEXT,
	Lang_Id INTEGER NOT NULL, PRIMARY KEY (LookupType, LookupCode, Lang_Id));

-- Report attribute ids (tblReportAttributeDetails.AttributeId) and the lookup list of each.
CREATE TABLE IF NOT EXISTS tblAttributeMaster_ln (AttributeId INTEGER NOT NULL, AttributeName TEXT, LookupType TEXT,
	Lang_Id INTEGER NOT NULL, PRIMARY KEY (AttributeId, Lang_Id));

CREATE TABLE IF NOT EXISTS tblLookup (LookupType TEXT, LookupValue TEXT);

CREATE TABLE IF NOT EXISTS tblMasterVersionTrackingSystem (TableName TEXT PRIMARY KEY NOT NULL, UpdatedOn TEXT);

CREATE TABLE IF NOT EXISTS tblversion (dbversion INTEGER);

-- ---------------------------------------------------------------- logs

CREATE TABLE IF NOT EXISTS log4net (date TEXT, thread TEXT, level TEXT, logger TEXT, message TEXT, exception TEXT,
	userid TEXT, exceptionat TEXT);

-- ---------------------------------------------------------------- contacts and users

-- CONTACT_GROUPID 0 is a phone contact, > 0 an expert group id (api/GetGroupType's GroupTypeID).
CREATE TABLE IF NOT EXISTS CONTACTS_TABLE (CONTACT_NAME TEXT, CONTACT_NUMBER TEXT, CONTACT_GROUPID INTEGER DEFAULT 0);

CREATE TABLE IF NOT EXISTS tblUserDetails (UserId INTEGER, FirstName TEXT, UserName TEXT, Mobile1 TEXT);

-- ---------------------------------------------------------------- lenses (reports)

-- WITHOUT ROWID: the order-by subqueries of the group and contact lists say a bare "rowid" over
-- tblreports JOIN tblSharedReportDetails; with only one of the two tables having a rowid, SQLite
-- resolves it (to the share row, which is never NULL, so the count is that of the joined rows).
CREATE TABLE IF NOT EXISTS tblReports (ReportId INTEGER PRIMARY KEY NOT NULL, ReportedBy TEXT, ReportedDate TEXT,
	ReportComments TEXT, ReportAudioPath TEXT, ReportVedioPath TEXT, isPublic TEXT, CreatedBy INTEGER,
	CreatedDate TEXT, Status TEXT) WITHOUT ROWID;

-- AttributeId: 1 crop, 2 soil, 4 irrigation, 5 season, 6 severity, 7 priority; AttributeValue is the code.
CREATE TABLE IF NOT EXISTS tblReportAttributeDetails (ReportAttributeId INTEGER PRIMARY KEY, ReportId INTEGER,
	AttributeId INTEGER, AttributeValue TEXT);

CREATE TABLE IF NOT EXISTS tblReportDetails (ReportId INTEGER, ReportImagePath TEXT);

-- ShareTypeId: 1 group, 2 contact, 3 public (SharedWithID 1).
CREATE TABLE IF NOT EXISTS tblSharedReportDetails (ReportId INTEGER, SharedWithID INTEGER, ShareTypeId INTEGER,
	CreatedBy INTEGER);

-- A solution is stored once (the whole thread comes again on every fetch); its SolutionStatus changes by update.
CREATE TABLE IF NOT EXISTS tblSolutions (SolutionId INTEGER UNIQUE ON CONFLICT IGNORE, ReportID INTEGER, ReportedBy TEXT, GroupId INTEGER,
	SolutionReportedTo INTEGER, Solution TEXT, SolvedDate TEXT, SolvedTime TEXT, SolutionAudioPath TEXT,
	SolutionVideoPath TEXT, PDAUpdatedStatus TEXT, SolutionStatus TEXT, UserId TEXT);

-- ---------------------------------------------------------------- groups

-- GroupType 1 public, 0 private. GroupID > 999999999 is a group made offline, not yet sent.
CREATE TABLE IF NOT EXISTS tblGroups (GroupID INTEGER, GroupName TEXT, GroupDescription TEXT, GroupLogo TEXT,
	LogoThumb TEXT, GroupType INTEGER, GroupCreatedBy INTEGER, CreatedBy INTEGER, CreatedDate TEXT);

CREATE TABLE IF NOT EXISTS tblGroupMembers (GroupID INTEGER, UserID INTEGER, IsGroupAdmin INTEGER,
	GroupJoinedDate TEXT, GroupExitDate TEXT, UserName TEXT, MOBNumber TEXT);

CREATE TABLE IF NOT EXISTS tbl_Messages (groupId INTEGER, after_reportId INTEGER, message TEXT);

CREATE TABLE IF NOT EXISTS tbl_GroupJoinRequests (Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId INTEGER, UserName TEXT,
	UserMobile TEXT, groupId INTEGER, profId TEXT, Reason TEXT);

-- ---------------------------------------------------------------- statistics (as DataBaseHandler creates them, plus one row per key, so a fetch again replaces rows instead of adding them)

CREATE TABLE IF NOT EXISTS  "Statistics" ("id" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "GID" INTEGER, "UID" INTEGER, "DateOfCount" DATETIME, "Count" INTEGER, UNIQUE ("GID", "UID", "DateOfCount") ON CONFLICT REPLACE);
CREATE TABLE IF NOT EXISTS  "HierarchyTable" ("id" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "UID" INTEGER, "MID" INTEGER, "UserName" TEXT, "PhoneNo" TEXT, UNIQUE ("UID", "MID") ON CONFLICT REPLACE);
CREATE TABLE IF NOT EXISTS  "GroupNames" ("id" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "GID" INTEGER, "GroupName" TEXT, UNIQUE ("GID") ON CONFLICT REPLACE);

-- ================================================================ seeds

-- Languages. LangId 1 is the default everywhere (pref LANG_ID "1"); LanguageCode is the Locale,
-- and res/values-te/ holds the Telugu strings.
INSERT OR REPLACE INTO tblLanguage (LangId, LangName, LanguageCode, CreatedBy, CreatedDate) VALUES (1, 'English', 'en', 1, '2017-01-01 00:00:00');
INSERT OR REPLACE INTO tblLanguage (LangId, LangName, LanguageCode, CreatedBy, CreatedDate) VALUES (2, 'తెలుగు', 'te', 1, '2017-01-01 00:00:00');

-- User types. UserTypeId 1 (scientist) must choose expert groups at registration.
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (1, 'Scientist', 1);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (2, 'Farmer', 1);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (3, 'Extension Officer', 1);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (4, 'Input Dealer', 1);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (5, 'Student', 1);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (1, 'శాస్త్రవేత్త', 2);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (2, 'రైతు', 2);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (3, 'విస్తరణ అధికారి', 2);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (4, 'ఎరువులు పురుగుమందుల డీలర్', 2);
INSERT OR REPLACE INTO tblUserTypes_ln (UserTypeId, UserType, Lang_Id) VALUES (5, 'విద్యార్థి', 2);

-- Expert groups, GroupId 2..7; none takes 1, the public list's id among the type 3 shares. The
-- stand-in server's api/GetGroupType answers these same ids (GroupTypeID) and English names (GroupType1):
--   7 Agronomy
--   2 Entomology
--   3 Plant Pathology
--   4 Soil Science
--   5 Administration   (hidden from the registration list)
--   6 Horticulture
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (7, 'Agronomy', 1);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (2, 'Entomology', 1);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (3, 'Plant Pathology', 1);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (4, 'Soil Science', 1);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (5, 'Administration', 1);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (6, 'Horticulture', 1);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (7, 'సస్య శాస్త్రం', 2);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (2, 'కీటక శాస్త్రం', 2);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (3, 'మొక్కల తెగుళ్ల శాస్త్రం', 2);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (4, 'నేల శాస్త్రం', 2);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (5, 'నిర్వహణ', 2);
INSERT OR REPLACE INTO tblExpertGroups_ln (GroupId, GroupName, Lang_Id) VALUES (6, 'ఉద్యాన శాస్త్రం', 2);

-- Crops.
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (1, 'Paddy', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (2, 'Cotton', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (3, 'Maize', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (4, 'Chilli', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (5, 'Groundnut', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (6, 'Red Gram', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (7, 'Tomato', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (8, 'Sugarcane', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (9, 'Turmeric', 1);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (1, 'వరి', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (2, 'పత్తి', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (3, 'మొక్కజొన్న', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (4, 'మిరప', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (5, 'వేరుశనగ', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (6, 'కంది', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (7, 'టమాటా', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (8, 'చెరకు', 2);
INSERT OR REPLACE INTO tblCrops_ln (CropId, CropName, Lang_Id) VALUES (9, 'పసుపు', 2);

-- Lookups.
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 1, 'Black Soil', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 2, 'Red Soil', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 3, 'Sandy Soil', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 4, 'Alluvial Soil', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 5, 'Clay Soil', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Seasons', 1, 'Kharif', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Seasons', 2, 'Rabi', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Seasons', 3, 'Summer', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 1, 'Rainfed', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 2, 'Canal', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 3, 'Borewell', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 4, 'Drip', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 5, 'Sprinkler', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Severity', 1, 'Low', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Severity', 2, 'Medium', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Severity', 3, 'High', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Priority', 1, 'Low', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Priority', 2, 'Normal', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Priority', 3, 'Urgent', 1);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 1, 'నల్ల నేల', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 2, 'ఎర్ర నేల', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 3, 'ఇసుక నేల', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 4, 'ఒండ్రు నేల', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Soil', 5, 'బంక నేల', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Seasons', 1, 'ఖరీఫ్', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Seasons', 2, 'రబీ', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Seasons', 3, 'వేసవి', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 1, 'వర్షాధారం', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 2, 'కాలువ', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 3, 'బోరుబావి', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 4, 'బిందు సేద్యం', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Irrigation', 5, 'తుంపర సేద్యం', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Severity', 1, 'తక్కువ', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Severity', 2, 'మధ్యస్థం', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Severity', 3, 'ఎక్కువ', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Priority', 1, 'తక్కువ', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Priority', 2, 'సాధారణం', 2);
INSERT OR REPLACE INTO tblLookup_ln (LookupType, LookupCode, LookupValue, Lang_Id) VALUES ('Priority', 3, 'అత్యవసరం', 2);

-- Report attributes and the lookup list each one draws from.
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (1, 'Crop', 'Crop', 1);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (2, 'Soil', 'Soil', 1);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (4, 'Irrigation', 'Irrigation', 1);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (5, 'Season', 'Seasons', 1);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (6, 'Severity', 'Severity', 1);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (7, 'Priority', 'Priority', 1);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (1, 'పంట', 'Crop', 2);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (2, 'నేల', 'Soil', 2);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (4, 'నీటి పారుదల', 'Irrigation', 2);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (5, 'కాలం', 'Seasons', 2);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (6, 'తీవ్రత', 'Severity', 2);
INSERT OR REPLACE INTO tblAttributeMaster_ln (AttributeId, AttributeName, LookupType, Lang_Id) VALUES (7, 'ప్రాధాన్యత', 'Priority', 2);

-- When each master table was last updated (sent to api/MasterSync).
INSERT OR REPLACE INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn) VALUES ('tblLanguage', '2017-01-01 00:00:00');
INSERT OR REPLACE INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn) VALUES ('tblUserTypes_ln', '2017-01-01 00:00:00');
INSERT OR REPLACE INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn) VALUES ('tblExpertGroups_ln', '2017-01-01 00:00:00');
INSERT OR REPLACE INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn) VALUES ('tblCrops_ln', '2017-01-01 00:00:00');
INSERT OR REPLACE INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn) VALUES ('tblLookup_ln', '2017-01-01 00:00:00');
INSERT OR REPLACE INTO tblMasterVersionTrackingSystem (TableName, UpdatedOn) VALUES ('tblAttributeMaster_ln', '2017-01-01 00:00:00');

DELETE FROM tblversion;
INSERT INTO tblversion (dbversion) VALUES (1);

COMMIT;
