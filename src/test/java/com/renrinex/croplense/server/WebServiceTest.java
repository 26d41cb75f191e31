/*
 * Exercises WebService's request forms against the server named by the croplens.base_url system
 * property. These are a multipart POST for registration and lens upload, a GET with a query
 * string, a PUT and a DELETE with multipart bodies for groups, a file download, and the values
 * returned on failure. The register helper is the shared first step, because the group and lens
 * tests need a UserID from it before anything else. Replies are parsed with org.json, so a reply
 * that is not JSON fails the test at parsing.
 */
package com.renrinex.croplense.server;

import com.renrinex.croplense.TestSupport;
import com.renrinex.croplense.groups.GroupModel;
import com.renrinex.croplense.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WebService against the stand-in server, reached through the croplens.base_url setting: one test
 * per request form the app's jobs rest on, and the failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest extends TestSupport {

	/** Registers a number as NewHomeActivity does and returns the reply. */
	private static JSONObject register(String mobile) throws Exception {
		// Sends the number and an IMEI as multipart string parts to the user-creation URL and
		// parses the reply as a JSON object.
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("Mobilenumber", new StringBody(mobile));
		entity.addPart("IMEI", new StringBody("358240051111110"));
		return new JSONObject(WebService.getInstance().sendRequest(entity, Util.URL_USER_CREATION));
	}

	@Test
	public void registrationPostGivesUserIdAndThePrintedCode() throws Exception {
		// The URL constants must already be built from the configured base, or the requests would
		// go to some other host.
		assertTrue(Util.URL_USER_CREATION.startsWith(System.getProperty("croplens.base_url")));
		// System.out is swapped for a buffer while registering because the verification code is
		// printed there; the finally block restores the console even if the request throws.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		JSONObject reply;
		try {
			reply = register("9848022338");
		} finally {
			System.setOut(console);
		}
		assertEquals("1", reply.getString("Status"));
		// UserID is trimmed before parsing, and an id that is not numeric throws and fails the
		// test.
		assertTrue(Integer.parseInt(reply.getString("UserID").trim()) > 0);
		String code = reply.getString("VCode");
		// The code must be exactly four digits, and the printed line, e.g. "9848022338 (user 7):
		// 1234", must carry the same number, id and code.
		assertTrue(code.matches("[0-9]{4}"));
		assertTrue(printed.toString().contains("9848022338 (user " + reply.getString("UserID") + "): " + code));
		assertEquals("null", reply.getString("Name"));
	}

	@Test
	public void groupIsCreatedReadByQueryEditedByPutAndDeleted() throws Exception {
		String admin = register("9000000001").getString("UserID");
		String member = register("9000000002").getString("UserID");
		// The admin's id is committed synchronously to the croplens prefs before the call that is
		// given the application context.
		RuntimeEnvironment.getApplication().getSharedPreferences("croplens", 0).edit().putString("UserID", admin)
				.commit();
		GroupModel model = new GroupModel("", "Paddy growers", "Kharif paddy", "", false, "9000000001,9000000002");
		// Admin flags follow the contact list in order, so 1,0 makes the first number an admin and
		// the second a plain member, which the IsGroupAdmin check reads back.
		model.setAdminContacts("1,0");
		model.setGroupCreatedBy(admin);
		JSONObject created = new JSONObject(
				WebService.getInstance().createAGroup(model, "9000000001", RuntimeEnvironment.getApplication()));
		assertEquals("Success", created.getString("Status"));
		String groupId = created.getString("GroupId");

		// GET with a query: the member's groups the device does not hold yet.
		JSONObject groups = new JSONObject(
				WebService.getInstance().sendGetRequest(Util.GROUP_DETAILS + "?id=" + member + "&no=0"));
		JSONObject group = groups.getJSONArray("GroupDetailList").getJSONObject(0);
		// GroupId comes back as a string from creation but as a number in the list, hence the
		// parse.
		assertEquals(Integer.parseInt(groupId), group.getInt("GroupId"));
		assertEquals(2, group.getJSONArray("MemberList").length());
		assertTrue(group.getJSONArray("MemberList").getJSONObject(0).getBoolean("IsGroupAdmin"));

		// PUT: the admin adds a number, as GroupAdminEdit does.
		MultipartEntity put = new MultipartEntity();
		put.addPart("GroupId", new StringBody(groupId));
		put.addPart("AdminId", new StringBody(admin));
		// The added numbers are sent with a trailing comma; the reply lists them without it.
		put.addPart("AddUserIds", new StringBody("9000000003,"));
		put.addPart("RemoveUserIds", new StringBody(""));
		JSONObject added = new JSONObject(WebService.getInstance().sendPutRequest(put, Util.CREATE_GROUP));
		assertEquals("9000000003", added.getString("AddMobiles"));

		// DELETE with a body, as DeleteGroupTask sends it.
		MultipartEntity delete = new MultipartEntity();
		delete.addPart("UserId", new StringBody(admin));
		delete.addPart("GroupId", new StringBody(groupId));
		JSONObject deleted = new JSONObject(WebService.getInstance().sendDeleteRequest(delete,
				Util.DELETE_GROUP_DETAILS + "?id=" + admin + "&no=" + groupId));
		assertEquals("Success", deleted.getString("Status"));
		// After the delete, the member's group list is fetched again and must be empty.
		assertEquals(0, new JSONObject(WebService.getInstance().sendGetRequest(Util.GROUP_DETAILS + member))
				.getJSONArray("GroupDetailList").length());
	}

	@Test
	public void lensVoiceNoteIsDownloadedToAFile() throws Exception {
		String user = register("9000000011").getString("UserID");
		byte[] voice = "voice note bytes".getBytes("UTF-8");
		// The voice note is zipped as 12345.mp3 inside 12345.zip in the test's state folder and
		// uploaded as the image1 part of a lens.
		File zip = new File(state, "12345.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("12345.mp3"));
			out.write(voice);
			out.closeEntry();
		}
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("image1", new FileBody(zip));
		entity.addPart("Description", new StringBody("Leaf spots"));
		entity.addPart("UserId", new StringBody(user));
		// The upload's reply is a JSON array, and its first entry holds the Audio URL that is
		// downloaded back.
		JSONArray lens = new JSONArray(WebService.getInstance().sendRequest(entity, Util.URL_POST_LENSE));
		String audioUrl = lens.getJSONObject(0).getString("Audio");

		// A fresh temp directory means the download can't find an earlier file of the same name.
		File dir = Files.createTempDirectory("compress").toFile();
		// downloadAudioFile returns the absolute path of the file it wrote, and that file's bytes
		// must equal the zipped ones.
		String path = WebService.getInstance().downloadAudioFile(dir.getPath(), "12345.mp3", audioUrl);
		assertEquals(new File(dir, "12345.mp3").getAbsolutePath(), path);
		assertArrayEquals(voice, Files.readAllBytes(new File(path).toPath()));
		// A URL the server doesn't serve gives null instead of a path.
		assertNull(WebService.getInstance().downloadAudioFile(dir.getPath(), "x.mp3", audioUrl + "-missing"));
	}

	@Test
	public void failedRequestsGiveInvalidOrNull() throws Exception {
		// An endpoint the server doesn't know yields the string Invalid, while the requests below,
		// sent to a port with nothing listening, return null.
		assertEquals("Invalid", WebService.getInstance().sendGetRequest(Util.BASE_URL + "api/NoSuchEndpoint"));
		String down;
		// A free port is bound and released at once, so nothing listens on it when the requests
		// run.
		try (ServerSocket s = new ServerSocket(0)) {
			down = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("UserId", new StringBody("1"));
		assertNull(WebService.getInstance().sendRequest(entity, down + "api/PatchUpdate"));
		assertNull(WebService.getInstance().sendGetRequest(down + "api/Notification?id=1"));
		assertNull(WebService.getInstance().downloadAudioFile(state.getPath(), "a.mp3", down + "files/a.mp3"));
	}
}
